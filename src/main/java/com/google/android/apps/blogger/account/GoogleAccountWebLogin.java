package com.google.android.apps.blogger.account;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.apps.blogger.R;
import com.google.android.apps.blogger.utils.Preferences;
import com.google.android.plus1.util.BrowserAuthenticationHelper;
import com.google.android.plus1.util.WebloginAuthenticationHelper;

/**
 * Signs the application's web views in to the Google account: the account
 * manager's "weblogin:" token is a URL that sets the account's cookies when
 * it is loaded.
 */
public class GoogleAccountWebLogin {

  // The web sign-in is tried at most once in this interval.
  private static final long AUTO_LOGIN_INTERVAL_MILLIS = 30 * 60 * 1000;

  /**
   * Signs the web views in to the account unless that was tried recently, then
   * runs onFinished.
   */
  public static void startLoginIfNeeded(final Activity activity, final Runnable onFinished,
      String account) {
    long now = System.currentTimeMillis();
    long lastLogin = Preferences.getLastAutoLoginTime(activity);
    if (lastLogin > 0 && now - lastLogin < AUTO_LOGIN_INTERVAL_MILLIS) {
      onFinished.run();
      return;
    }
    Preferences.setLastAutoLoginTime(activity, now);
    String tokenType = WebloginAuthenticationHelper.makeWebloginTokenType("blogger",
        activity.getString(R.string.blogger_url));
    new WebloginAuthenticationHelper(new BrowserAuthenticationHelper.Client() {
      @Override
      public void finished(Uri url, Exception e) {
        if (url == null) {
          onFinished.run();
          return;
        }
        WebView loginView = new WebView(activity);
        loginView.setWebViewClient(new WebViewClient() {
          private boolean mFinished;

          @Override
          public void onPageFinished(WebView view, String loadedUrl) {
            if (!mFinished) {
              mFinished = true;
              onFinished.run();
            }
          }
        });
        loginView.loadUrl(url.toString());
      }

      @Override
      public Activity getActivity() {
        return activity;
      }
    }, account, tokenType);
  }
}
