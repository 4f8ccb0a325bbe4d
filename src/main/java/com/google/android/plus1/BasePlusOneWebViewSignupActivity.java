/*
 * Runs a signup flow inside a WebView and turns the page's final redirect into a signup result.
 * onCreate builds a main-thread Handler and a one-shot runnable that hides the progress dialog and
 * reveals the WebView. onPostCreate configures the WebView, clears cookies and restarts signup if
 * the saved state says it had begun. Each page start cancels the pending reveal and each page
 * finish reschedules it, so the view appears only once loading has been quiet for the delay. A
 * redirect to the continue URL ends the flow, and a load error shows a toast and finishes the
 * activity.
 */
package com.google.android.plus1;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

/**
 * Base class for activities that perform the +1 signup flow using a web view.
 */
public abstract class BasePlusOneWebViewSignupActivity extends BasePlusOneWebSignupActivity {

  private static final String CONTINUE_URL = "plusone://continue";
  private static final String TOKEN_TYPE = makeTokenType(CONTINUE_URL);
  private static final String KEY_SIGNUP_STARTED = "signupStarted";
  /**
   * Delay in milliseconds. Example: page A finishes at t=0 and schedules a reveal for t=2000; B
   * starts at t=500 and cancels it; B finishes at t=900 and reschedules it for t=2900.
   */
  private static final long SHOW_WEBVIEW_DELAY = 2000L;

  /**
   * Written out in onSaveInstanceState so that a recreated activity can restart the flow.
   */
  private boolean mSignupStarted;
  /**
   * Keeps showWebView to at most one call per activity instance, even when later pages finish.
   */
  private boolean mWebViewShown;
  private Handler mHandler;
  private Runnable mShowWebViewRunnable;

  @Override
  protected void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    // Bound to the main looper so the reveal runnable runs on the UI thread, where it touches the
    // dialog and views.
    mHandler = new Handler(getMainLooper());
    mShowWebViewRunnable = new Runnable() {
      @Override
      public void run() {
        if (!mWebViewShown) {
          mWebViewShown = true;
          dismissProgressDialog();
          showWebView();
        }
      }
    };
  }

  @Override
  protected void onPostCreate(Bundle bundle) {
    super.onPostCreate(bundle);
    final WebView webView = getWebView();
    WebSettings settings = webView.getSettings();
    settings.setJavaScriptEnabled(true);
    settings.setSupportMultipleWindows(true);
    webView.setWebViewClient(new MyWebViewClient());
    webView.setWebChromeClient(new MyWebChromeClient());
    // Requests focus on down and up events so that fields in the page can take keyboard input.
    // Returning false lets the WebView still handle the touch.
    webView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN:
          case MotionEvent.ACTION_UP:
            if (!view.hasFocus()) {
              view.requestFocus();
            }
            break;
        }
        return false;
      }
    });
    // Clear all cookies.
    CookieSyncManager.createInstance(this);
    CookieManager.getInstance().removeAllCookie();
    // A null bundle means a fresh start. This class does not save the loaded page, so a saved true
    // flag re-runs the flow through onSignupClicked.
    boolean signupAlreadyStarted = bundle == null ? false : bundle.getBoolean(KEY_SIGNUP_STARTED);
    if (signupAlreadyStarted) {
      if (PlusOneLog.isLoggable(TAG, Log.DEBUG)) {
        Log.d(TAG, "Activity restarted; restarting signup process");
      }
      onSignupClicked();
    }
  }

  @Override
  protected void onDestroy() {
    // Drops any pending reveal so that showWebView is not called after the activity is destroyed.
    mHandler.removeCallbacks(mShowWebViewRunnable);
    super.onDestroy();
  }

  @Override
  protected void onSaveInstanceState(Bundle bundle) {
    super.onSaveInstanceState(bundle);
    bundle.putBoolean(KEY_SIGNUP_STARTED, mSignupStarted);
  }

  @Override
  protected final String getTokenType() {
    return TOKEN_TYPE;
  }

  @Override
  protected void startSignup(Uri uri) {
    // The flag is set before loading begins, so state saved during the load still records that
    // signup started.
    mSignupStarted = true;
    getWebView().loadUrl(uri.toString());
  }

  /**
   * A null message skips the toast, but the activity finishes either way.
   */
  protected void displayErrorAndFinish(int errorCode, String description, String failingUrl) {
    CharSequence message = getErrorMessage(errorCode, description, failingUrl);
    if (message != null) {
      Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
    finish();
  }

  /**
   * @return a WebView to load the signup page into.
   */
  protected abstract WebView getWebView();

  /**
   * Shows the WebView (or window containing the WebView). Called a short delay after a page in
   * the WebView has finished loading.
   */
  protected abstract void showWebView();

  /**
   * Returns a localized error message to display if the load of the signup page fails.
   */
  protected abstract CharSequence getErrorMessage(int errorCode, String description,
      String failingUrl);

  /**
   * Intercepts loading of URIs.
   */
  private class MyWebViewClient extends WebViewClient {
    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
      if (PlusOneLog.isLoggable(TAG, Log.DEBUG)) {
        Log.d(TAG, "WebView loading " + url);
      }
      mHandler.removeCallbacks(mShowWebViewRunnable);
      super.onPageStarted(webView, url, favicon);
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
      // Clears any earlier post so that only one reveal is ever pending.
      mHandler.removeCallbacks(mShowWebViewRunnable);

      // Show the web view unless another page starts loading before the delay has passed.
      mHandler.postDelayed(mShowWebViewRunnable, SHOW_WEBVIEW_DELAY);
      super.onPageFinished(webView, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
      if (PlusOneLog.isLoggable(TAG, Log.ERROR)) {
        Log.e(TAG, "SignupActivity received an error when opening " + failingUrl
            + ": [" + errorCode + "] " + description);
      }

      displayErrorAndFinish(errorCode, description, failingUrl);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
      // A prefix match, so the continue URL still matches when it carries a query with the result.
      // Returning true stops the WebView from loading the custom scheme.
      if (url.startsWith(CONTINUE_URL)) {
        processSignupResultUriAndFinish(Uri.parse(url));
        return true;
      }
      return false;
    }
  }

  /**
   * Handles new window requests from the WebView to open external links in a separate activity.
   */
  private class MyWebChromeClient extends WebChromeClient {
    @Override
    public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture,
        Message resultMsg) {
      // Read the click URL form the WebView's hit test.
      WebView.HitTestResult result = userGesture ? view.getHitTestResult() : null;
      String url = (result == null) ? null : result.getExtra();
      if (url != null) {
        try {
          startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (RuntimeException e) {
          if (PlusOneLog.isLoggable(TAG, Log.ERROR)) {
            Log.e(TAG, "Error starting browser for URL: " + url, e);
          }
        }
      }
      // False tells the WebView that no new window was created, so resultMsg is never sent.
      return false;
    }
  }
}
