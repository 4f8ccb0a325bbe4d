/*
 * Makes a WebView report itself as a text editor so an input method can attach. When inflated from
 * XML, it also consumes every link load so links cannot navigate away from the content.
 */
package com.google.android.apps.blogger.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class EditableWebView extends WebView {

  public EditableWebView(Context context) {
    super(context);
  }

  public EditableWebView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public boolean onCheckIsTextEditor() {
    return true;
  }

  /**
   * Default post should not be clickable as it is editable.
   */
  private class NonClickableWebClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      // Returning true stops the WebView from loading the URL, so tapped links do nothing.
      return true;
    }
  }

  /**
   * Runs only for XML inflation, so instances built in code keep the default client.
   */
  @Override
  protected void onFinishInflate() {
    setWebViewClient(new NonClickableWebClient());
    super.onFinishInflate();
  }
}
