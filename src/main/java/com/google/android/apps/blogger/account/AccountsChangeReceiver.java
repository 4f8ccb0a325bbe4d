/*
 * Reacts to the system broadcast sent when login accounts change. If an account name is saved in
 * preferences but is no longer among the Blogger accounts the helper reports, it clears all web
 * cookies, forgets the saved name and resets the last auto-login time to -1. Nothing happens when
 * no account name was saved.
 */
package com.google.android.apps.blogger.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.google.android.apps.blogger.utils.ArrayUtil;
import com.google.android.apps.blogger.utils.Preferences;

/**
 * {@link BroadcastReceiver} class that watches for changes on
 * accounts in the system.
 */
public class AccountsChangeReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    if (intent.getAction().equals("android.accounts.LOGIN_ACCOUNTS_CHANGED")) {
      String account = Preferences.getAccountName(context);
      if (!TextUtils.isEmpty(account)) {
        AuthenticationHelper bloggerAuthHelper =
          AuthenticationHelper.getInstance(AuthenticationHelper.Service.BLOGGER, context);
        String[] accounts = bloggerAuthHelper.getAccounts();
        // A null or empty list counts as the saved account being gone, the same as a search result
        // of -1.
        if (accounts == null || accounts.length == 0 || ArrayUtil.search(accounts, account) == -1) {
          logOutFromWeb(context);
          Preferences.setAccountName(context, null);
          Preferences.setLastAutoLoginTime(context, -1);
        }
      }
    }
  }
  
  private void logOutFromWeb(Context context) {
    @SuppressWarnings("unused")
    WebView webView = new WebView(context);
    CookieSyncManager.createInstance(context);
    CookieManager cookieManager = CookieManager.getInstance();
    // Removal is skipped when no cookie manager is returned or no cookies are stored.
    if (cookieManager != null && cookieManager.hasCookies()) {
      cookieManager.removeAllCookie();
    }
  }
  

}
