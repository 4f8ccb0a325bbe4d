package com.google.android.apps.blogger.account;

import android.app.Activity;
import android.content.Context;

/**
 * A helper for account authentication.
 */
public abstract class AuthenticationHelper {

  public enum Service {
    BLOGGER("blogger"), PICASA("lh2");

    private String name;

    Service(String name) {
      this.name = name;
    }

    public String getName() {
      return this.name;
    }
  }

  protected final Context mContext;

  public AuthenticationHelper(Context context) {
    mContext = context;
  }

  public static AuthenticationHelper getInstance(Service service, Context context) {
    boolean runningInUnitTest = "TRUE".equals(System.getProperty("MOCK", "FALSE"));
    if (runningInUnitTest) {
      return new MockAccountManager(context, service.getName());
    } else {
      return new AmAccountManager(context, service.getName());
    }

  }

  /**
   * Fetch the list of registered accounts from the Android system.
   */
  public abstract String[] getAccounts();

  /**
   * Authenticate an account.
   * 
   * @param account If not empty, this account is authenticated. Otherwise the preferred
   *     account is authenticated.
   * @return Authentication token
   * 
   * @throws AccountAuthenticationException if the token request is canceled,
   *     if unable to obtain the token, or if there was an error during the
   *     authentication process
   */
  public abstract String getAuthToken(String account) throws AccountAuthenticationException;

  public abstract String getAuthToken(String account, Activity callerActivity) 
      throws AccountAuthenticationException;
  
  /**
   * Invalidate an authentication token.
   */
  public abstract void invalidateAuthToken(String token);

  /**
   * Returns the service name used with the {@link AuthenticationHelper}.
   * @return the service name
   */
  protected abstract String getServiceType();
  
  /**
   * Invalidates the given token and returns a new authToken.
   */
  public abstract String getNewAuthToken(String account, String token) throws AccountAuthenticationException;
}
