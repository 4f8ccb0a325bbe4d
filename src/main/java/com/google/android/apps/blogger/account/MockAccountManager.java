/*
 * Supplies accounts and tokens without reaching any real account service. Accounts come from the
 * static MockBloggerService.mockAccounts array. A token is the service type and the account name
 * joined by a colon. Every token method ends in getAuthToken(String), so a new token always equals
 * the old one.
 */
package com.google.android.apps.blogger.account;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.android.apps.blogger.service.MockBloggerService;
import com.google.android.apps.blogger.utils.Preferences;

/**
 * The account manager of the offline mode (system property MOCK=TRUE): its accounts are
 * {@link MockBloggerService#mockAccounts} and its tokens are made locally.
 */
public class MockAccountManager extends AuthenticationHelper {

  private final String mServiceType;

  public MockAccountManager(Context context, String serviceName) {
    super(context);
    mServiceType = serviceName;
  }

  @Override
  public String[] getAccounts() {
    // A null array becomes an empty one, so callers never receive null.
    return MockBloggerService.mockAccounts == null ? new String[0]
        : MockBloggerService.mockAccounts;
  }

  @Override
  public String getAuthToken(String account) throws AccountAuthenticationException {
    if (TextUtils.isEmpty(account)) {
      // An empty account name falls back to the saved account.
      account = Preferences.getAccountName(mContext);
    }
    // Null when no account is known at all. For example, service blogger and account user1 give
    // blogger:user1.
    return account == null ? null : getServiceType() + ":" + account;
  }

  @Override
  public String getAuthToken(String account, Activity callerActivity)
      throws AccountAuthenticationException {
    // The caller activity is ignored, since no prompt is ever needed.
    return getAuthToken(account);
  }

  @Override
  public void invalidateAuthToken(String token) {
  }

  @Override
  protected String getServiceType() {
    return mServiceType;
  }

  @Override
  public String getNewAuthToken(String account, String token)
      throws AccountAuthenticationException {
    return getAuthToken(account);
  }
}
