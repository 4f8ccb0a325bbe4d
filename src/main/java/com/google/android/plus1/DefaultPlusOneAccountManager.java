/*
 * Holds the chosen Google account name in memory and saves it in SharedPreferences under
 * plusone_account_name on a background AsyncTask. chooseAccount queues callbacks while no name is
 * set. The first queued callback either restores the saved account, if it is still on the device,
 * or starts ChoosePlusOneAccountActivity, whose dialog comes from onCreateDialog. A pick, an added
 * account, a cancel or an add error then reaches every queued callback through the notify methods,
 * which empty the queue. peekAccount answers at once without any UI, and signOut forgets the name
 * in memory and in storage.
 */
package com.google.android.plus1;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Keeps track of the currently selected account.
 */
class DefaultPlusOneAccountManager {

  private static final String ACCOUNT_TYPE = "com.google";
  private static final String TAG = PlusOneButton.TAG;
  /**
   * Shared with ChoosePlusOneAccountActivity so that its showDialog and onCreateDialog agree on
   * which dialog to build.
   */
  static final int CHOOSE_ACCOUNT_DIALOG_ID = 1;
  private static final String ACCOUNT_NAME_KEY = "plusone_account_name";

  private final AccountManager accountManager;
  private final SharedPreferences preferences;
  /**
   * Null until an account is chosen, restored or peeked; chooseAccount queues callers only while
   * it is null.
   */
  private String accountName;
  /**
   * Callbacks waiting for the outcome of one pending selection; each notify method calls them in
   * order and then clears the list.
   */
  private final List<PlusOneClient.AccountCallback> callbacks;

  DefaultPlusOneAccountManager(AccountManager accountManager, SharedPreferences preferences) {
    this.accountManager = Preconditions.checkNotNull(accountManager);
    this.preferences = Preconditions.checkNotNull(preferences);
    this.callbacks = new LinkedList<PlusOneClient.AccountCallback>();
  }

  String getAccount() {
    return accountName;
  }

  synchronized void setAccount(String newAccountName) {
    accountName = newAccountName;
    notifyAccountChosen(newAccountName);
  }

  synchronized void chooseAccount(Activity activity, PlusOneClient.AccountCallback callback) {
    if (accountName == null) {
      callbacks.add(callback);
      // Later callers arriving before the result only join the list, so one pending selection
      // starts at most one chooser activity.
      if (callbacks.size() == 1) {
        // The first callback in triggers the selection of an account.
        Account account = getAccount(preferences.getString(ACCOUNT_NAME_KEY, null));
        if (account != null) {
          // Use the previously saved account
          notifyAccountChosen(account.name);
        } else {
          // No account: trigger an activity to choose one
          activity.startActivity(new Intent(activity, ChoosePlusOneAccountActivity.class));
        }
      }
    } else {
      // The user has already chosen an account
      callback.onAccountChosen(accountName);
    }
  }

  synchronized void peekAccount(PlusOneClient.AccountCallback callback) {
    if (accountName != null) {
      callback.onAccountChosen(accountName);
    } else {
      String name = preferences.getString(ACCOUNT_NAME_KEY, null);
      // A matching name is cached in accountName but, unlike notifyAccountChosen, it is not saved
      // again and queued callbacks are not called.
      if (getAccount(name) == null) {
        // No saved account, or the saved account is not on this device
        callback.onAccountNotChosen();
      } else {
        accountName = name;
        callback.onAccountChosen(name);
      }
    }
  }

  synchronized void signOut() {
    if (accountName != null) {
      if (PlusOneLog.isLoggable(TAG, Log.VERBOSE)) {
        Log.d(TAG, "Forgetting +1 account " + accountName);
      }
      // Cleared at once on the calling thread, so later calls see no account even before the
      // background removal from preferences commits.
      accountName = null;
      new AsyncTask<Void, Void, Void>() {
        @Override
        protected Void doInBackground(Void... unused) {
          preferences.edit().remove(ACCOUNT_NAME_KEY).commit();
          return null;
        }
      }.execute();
    }
  }

  Dialog onCreateDialog(final Activity activity) {
    final List<Account> googleAccounts = Arrays.asList(
        accountManager.getAccountsByType(ACCOUNT_TYPE));
    // One extra slot holds the add-account entry: with two accounts the items are first, second,
    // add account, and which == 2 selects adding.
    String[] accountStrings = new String[googleAccounts.size() + 1];
    for (int i = 0; i < googleAccounts.size(); i++) {
      accountStrings[i] = googleAccounts.get(i).name;
    }
    accountStrings[googleAccounts.size()] = activity.getString(R.string.add_account);

    return new AlertDialog.Builder(activity)
        .setTitle(R.string.accounts_title)
        .setItems(accountStrings, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // Removing rather than dismissing the dialog makes the activity build a fresh account
            // list the next time the dialog is shown.
            activity.removeDialog(CHOOSE_ACCOUNT_DIALOG_ID);
            if (which < googleAccounts.size()) {
              setAccount(googleAccounts.get(which).name);
            } else {
              addAccount(activity);
            }
            // Finishes even when adding an account; the add callback reports that outcome to the
            // queue later.
            activity.finish();
          }
        })
        .setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {
            if (PlusOneLog.isLoggable(TAG, Log.VERBOSE)) {
              Log.d(TAG, "account selectiong canceled");
            }
            activity.removeDialog(CHOOSE_ACCOUNT_DIALOG_ID);
            // Queued callbacks learn that no account was chosen, while accountName keeps whatever
            // value it had.
            notifyAccountNotChosen();
            activity.finish();
          }
        })
        .create();
  }

  private void addAccount(Activity activity) {
    if (PlusOneLog.isLoggable(TAG, Log.VERBOSE)) {
      Log.d(TAG, "Adding account");
    }
    // Passing the activity lets the account manager start its add-account screens; the null
    // handler makes the callback run on the main thread.
    accountManager.addAccount(ACCOUNT_TYPE, null, null, null, activity,
        new AccountManagerCallback<Bundle>() {
          @Override
          public void run(AccountManagerFuture<Bundle> future) {
            try {
              Bundle bundle = future.getResult();
              String accountName = bundle.getString(AccountManager.KEY_ACCOUNT_NAME);
              // The returned name is looked up again among the device's Google accounts, so a name
              // not in that list is treated as not created.
              Account account = getAccount(accountName);
              if (account != null) {
                if (PlusOneLog.isLoggable(TAG, Log.VERBOSE)) {
                  Log.d(TAG, "Added account " + account.name);
                }
                setAccount(account.name);
              } else {
                Log.w(TAG, "Account with name " + accountName + " not created");
                notifyAccountNotChosen();
              }
            } catch (OperationCanceledException e) {
              if (PlusOneLog.isLoggable(TAG, Log.VERBOSE)) {
                Log.d(TAG, "Added account canceled");
              }
              notifyAccountNotChosen();
            } catch (IOException e) {
              Log.e(TAG, "Added account IOException");
              notifyAccountChoosingError(e);
            } catch (AuthenticatorException e) {
              Log.e(TAG, "Added account AuthenticatorException");
              notifyAccountChoosingError(e);
            }
          }
        }, null);
  }

  private synchronized void notifyAccountChosen(final String accountName) {
    // The name is set before the callbacks run so that any callback calling getAccount sees it;
    // the background commit means the saved value can lag the in-memory one.
    this.accountName = accountName;
    for (PlusOneClient.AccountCallback callback : callbacks) {
      callback.onAccountChosen(accountName);
    }
    callbacks.clear();
    new AsyncTask<Void, Void, Void>() {
      @Override
      protected Void doInBackground(Void... unused) {
        preferences.edit().putString(ACCOUNT_NAME_KEY, accountName).commit();
        return null;
      }
    }.execute();
  }

  private synchronized void notifyAccountNotChosen() {
    for (PlusOneClient.AccountCallback callback : callbacks) {
      callback.onAccountNotChosen();
    }
    callbacks.clear();
  }

  private synchronized void notifyAccountChoosingError(Exception e) {
    // An add error also clears any current name, unlike notifyAccountNotChosen, which leaves it
    // untouched.
    accountName = null;
    for (PlusOneClient.AccountCallback callback : callbacks) {
      callback.onAccountChoosingError(e);
    }
    callbacks.clear();
  }

  /**
   * Returns the device's Google account whose name equals the argument, or null for a null name or
   * no match, reading the account list on each call.
   */
  Account getAccount(String accountName) {
    if (accountName != null) {
      for (Account account : accountManager.getAccountsByType(ACCOUNT_TYPE)) {
        if (accountName.equals(account.name)) {
          return account;
        }
      }
    }
    return null;
  }
}
