/*
 * Backs the authentication helper with the platform AccountManager and uses only Google-type
 * accounts. getAccounts turns those accounts into a list of names. Both getAuthToken variants
 * resolve the account, falling back to the name saved in preferences when given null or empty.
 * They then request a token for the configured service type and block for up to 60 seconds.
 * Cancellation, authenticator and I/O failures are rethrown as AccountAuthenticationException with
 * a reason code. getNewAuthToken invalidates a stale token before fetching again, so the platform
 * cannot return the cached one.
 */
package com.google.android.apps.blogger.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.apps.blogger.utils.Preferences;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class AmAccountManager extends AuthenticationHelper{

  public static final String ACCOUNT_TYPE = "com.google";
  /**
   * In milliseconds: each token request waits at most 60 seconds on the future before getResult
   * gives up.
   */
  private static final long TIMEOUT = 60000;
  /**
   * Auth token type passed to AccountManager.getAuthToken; fixed at construction and returned by
   * getServiceType.
   */
  private final String mServiceType;
  
  public AmAccountManager(Context context, String serviceName) {
    super(context);
    mServiceType = serviceName;
  }
  
  @Override
  public String[] getAccounts() {
    AccountManager accountManager = AccountManager.get(mContext);
    Account[] amAccounts = accountManager.getAccountsByType(ACCOUNT_TYPE);
    // Holds one name per account and is empty, not null, when the device has none.
    String[] accounts = new String[amAccounts.length];
    for (int i = 0; i < amAccounts.length; i++) {
      accounts[i] = amAccounts[i].name;
    }
    return accounts;
  }

  @Override
  public String getAuthToken(String account) throws AccountAuthenticationException {
    String authToken = null;
    // If the saved preference is also null, no request is made and null is returned.
    if (TextUtils.isEmpty(account)) {
      account = Preferences.getAccountName(mContext);
    }
    if (account != null) {
      Account accountInfo = new Account(account, ACCOUNT_TYPE);
      AccountManager accountManager = AccountManager.get(mContext);
      // The true flag makes the platform post a notification instead of prompting when user input
      // is needed; the bundle then holds no token, so null is returned.
      AccountManagerFuture<Bundle> amfAuthToken = accountManager.getAuthToken(accountInfo,
          getServiceType(), true, null, null);
      Bundle bundle;
      try {
        // Blocks the calling thread, so this must not run on the main thread.
        bundle = amfAuthToken.getResult(TIMEOUT, TimeUnit.MILLISECONDS);
        authToken = bundle.getString(AccountManager.KEY_AUTHTOKEN);
      } catch (OperationCanceledException ocExc) {
        throw new AccountAuthenticationException(ocExc,
            AccountAuthenticationException.ERROR_REQUEST_CANCELED);
      } catch (AuthenticatorException authExc) {
        throw new AccountAuthenticationException(authExc,
            AccountAuthenticationException.ERROR_VERIFICATION_FAILED);
      } catch (IOException ioExc) {
        throw new AccountAuthenticationException(ioExc,
            AccountAuthenticationException.ERROR_VERIFICATION_FAILED);
      }
    }
    return authToken;
  }

  @Override
  public String getAuthToken(String account, Activity activity) throws AccountAuthenticationException {
    String authToken = null;
    if (TextUtils.isEmpty(account)) {
      account = Preferences.getAccountName(mContext);
    }
    if (account != null) {
      Account accountInfo = new Account(account, ACCOUNT_TYPE);
      AccountManager accountManager = AccountManager.get(mContext);
      // Passing the activity lets the platform open any sign-in or permission screen itself, so
      // the result can carry a token once the user responds.
      AccountManagerFuture<Bundle> amfAuthToken = accountManager.getAuthToken(accountInfo,
          getServiceType(), null, activity, null, null);
      Bundle bundle;
      try {
        // Same 60-second limit and same mapping of failures to reason codes as the notification
        // variant.
        bundle = amfAuthToken.getResult(TIMEOUT, TimeUnit.MILLISECONDS);
        authToken = bundle.getString(AccountManager.KEY_AUTHTOKEN);
      } catch (OperationCanceledException ocExc) {
        throw new AccountAuthenticationException(ocExc,
            AccountAuthenticationException.ERROR_REQUEST_CANCELED);
      } catch (AuthenticatorException authExc) {
        throw new AccountAuthenticationException(authExc,
            AccountAuthenticationException.ERROR_VERIFICATION_FAILED);
      } catch (IOException ioExc) {
        throw new AccountAuthenticationException(ioExc,
            AccountAuthenticationException.ERROR_VERIFICATION_FAILED);
      }
    }
    return authToken;
  }

  @Override
  public void invalidateAuthToken(String token) {
    AccountManager accountManager = AccountManager.get(mContext);
    // Removes the token from the platform's cache for Google accounts, so later requests cannot
    // return it.
    accountManager.invalidateAuthToken(ACCOUNT_TYPE, token);
  }

  @Override
  protected String getServiceType() {
    return mServiceType;
  }
  
  @Override
  public String getNewAuthToken(String account, String token) throws AccountAuthenticationException {
    // Order matters: invalidating first forces getAuthToken to fetch a fresh token. The retry uses
    // the notification variant, not an activity.
    invalidateAuthToken(token);
    return getAuthToken(account);
  }
  
}
