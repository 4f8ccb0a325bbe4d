package com.google.android.plus1.util;

import android.app.Activity;
import android.net.Uri;

import com.google.common.base.Preconditions;

/**
 * Abstract base class for defining common methods and types needed by all of our
 * browser-based authentication helpers.
 */
public abstract class BrowserAuthenticationHelper<T extends BrowserAuthenticationHelper.Client> {

  /**
   * A minimal interface that client Activities or classes must implement to
   * accept the results of {@link BrowserAuthenticationHelper} operations.
   */
  public interface Client{

    /**
     * Finishes the browser authentication process.
     *
     * @param url the url acquired from the account manager, or null on failure.
     * @param e the exception that should be set if there is any
     *        failure while attempting to acquire a token.
     */
    void finished(Uri url, Exception e);

    /**
     * Gets the activity that the application wants to interface with.
     *
     * @return the activity that the account manager can call getAuthToken() on.
     */
    Activity getActivity();
  }

  // The client object we're using to communicate results.
  protected T mClient;

  public BrowserAuthenticationHelper(T client) {
    mClient = Preconditions.checkNotNull(client, "missing client");
  }

  public void setClient(T client) {
    mClient = client;
  }
}
