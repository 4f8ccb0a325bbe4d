package com.google.android.plus1;

import android.app.Activity;

/**
 * Provides access to one click PlusOnes. This object keeps track of the account to use for making plus
 * ones and provides PlusOneController objects which let you make PlusOnes.
 *
 * <p>
 * Use {@link #chooseAccount} to prompt the user to choose an account. Use {@link #peekAccount(AccountCallback)}
 * to acquire the already chosen account without prompting the user. Use {@link #getAccount} to read the
 * account that is set.
 */
public interface PlusOneClient {
  /**
   * Callback for the account chooser.
   */
  public interface AccountCallback {

    /**
     * Notifies the caller that the account chooser encountered an error.
     * @param e exception indicating why the account is not chosen.
     */
    public void onAccountChoosingError(Exception e);

    /**
     * Notifies the caller which account was chosen.
     *
     * @param accountName The account that was chosen.
     */
    public void onAccountChosen(String accountName);

    /**
     * Notifies the caller that no account has been chosen.
     */
    public void onAccountNotChosen();
  }

  /**
   * Sets the account that will be used to make plus ones.
   *
   * @param account The account name that you'd like to use.
   */
  public void setAccount(String account);

  /**
   * Returns the account that is set.
   *
   * @return The name of the account that is being used for plus one operations.
   */
  public String getAccount();

  /**
   * Returns a {@link PlusOneController} for the given account.
   *
   * @return The PlusOneController.
   */
  public PlusOneController getPlusOneController(String accountName);

  /**
   * Prompts the user to choose an account.
   *
   * @param activity The activity that wants to receive a result.
   * @param accountCallback The callback to be executed once the user has chosen an account.
   */
  public void chooseAccount(Activity activity, AccountCallback accountCallback);

  /**
   * Looks up the account that has already been chosen, without prompting the user.
   *
   * @param accountCallback The callback to be notified of the result.
   */
  public void peekAccount(AccountCallback accountCallback);

  /**
   * Signs out this app session on the device.
   */
  public void signOut();

  /**
   * Provider for a plus one client.
   */
  interface Provider {
    /**
     * Returns an instance of PlusOneClient.
     */
    PlusOneClient getPlusOneClient();
  }
}
