/*
 * Carries an integer reason code along with the usual message and cause, so callers can tell a
 * cancelled request from a failed verification or a missing account.
 */
package com.google.android.apps.blogger.account;

/**
 * Exception thrown when Account authentication fails.
 */
public class AccountAuthenticationException extends Exception {
  
  /**
   * Reason codes kept in errorCode; callers compare against these four distinct values, 0 to 3.
   */
  public static final int ERROR_GLS_NOT_FOUND = 0;
  public static final int ERROR_VERIFICATION_FAILED = 1;
  public static final int ERROR_REQUEST_CANCELED = 2;
  public static final int ERROR_NO_ACCOUNTS = 3;
  
  /**
   * Error code represents why the Account authentication failed.
   */
  public final int errorCode;
  
  public AccountAuthenticationException(String message, Exception exception, int errorCode) {
    super(message, exception);
    this.errorCode = errorCode;
  }
  
  public AccountAuthenticationException(String message, int errorCode) {
    super(message);
    this.errorCode = errorCode;
  }
  
  public AccountAuthenticationException(Exception exception, int errorCode) {
    super(exception);
    this.errorCode = errorCode;
  }

  /**
   * Leaves message and cause null, so the code alone describes the failure.
   */
  public AccountAuthenticationException(int errorCode) {
    this.errorCode = errorCode;
  }
  
}
