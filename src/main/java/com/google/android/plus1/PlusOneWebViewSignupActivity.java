/*
 * Fills the hooks of BasePlusOneWebViewSignupActivity with a WebView inflated from the layout and
 * fixed string resources for progress, prompt and error text.
 */
package com.google.android.plus1;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

/**
 * A {@link BasePlusOneWebViewSignupActivity} that shows the signup page in a WebView.
 */
public abstract class PlusOneWebViewSignupActivity extends BasePlusOneWebViewSignupActivity {
  /** The main WebView used to display the signup page. */
  private WebView mWebView;

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.plus1_signup_webview);
    // mWebView stays null until this runs, so showWebView and getWebView depend on onCreate having
    // been called first.
    mWebView = (WebView) findViewById(R.id.plus1_signup_webview);
  }

  @Override
  protected void showWebView() {
    mWebView.setVisibility(View.VISIBLE);
  }

  @Override
  protected WebView getWebView() {
    return mWebView;
  }

  @Override
  protected CharSequence getErrorMessage(final int errorCode, final String description,
      final String failingUrl) {
    // The error code, description and failing URL are ignored, so every load failure shows the
    // same message.
    return getText(R.string.webview_signup_error_message);
  }

  @Override
  protected CharSequence getProgressText() {
    return getText(R.string.web_signup_progress);
  }

  @Override
  protected CharSequence getSignupPromptText() {
    return getText(R.string.webview_signup_message);
  }

  @Override
  protected CharSequence getSignupPromptTitle() {
    return getText(R.string.sign_up_prompt_title);
  }
}
