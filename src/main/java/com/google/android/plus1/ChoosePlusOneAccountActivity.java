/*
 * Shows the account-choice dialog as soon as the activity is created. The client comes from the
 * application, which must implement PlusOneClient.Provider and return a DefaultPlusOneClient; if
 * either check fails, onCreate throws IllegalStateException.
 */
package com.google.android.plus1;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;

import com.google.common.base.Preconditions;

/**
 * An activity to display a dialog for choosing the Google account to use for +1.
 */
public class ChoosePlusOneAccountActivity extends Activity {

  DefaultPlusOneClient plusOneClient;

  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);

    Application application = getApplication();
    Preconditions.checkState(application instanceof PlusOneClient.Provider,
        "ChoosePlusOneAccountActivity has no way to get a PlusOneClient");
    PlusOneClient client = ((PlusOneClient.Provider) application).getPlusOneClient();
    Preconditions.checkState(client instanceof DefaultPlusOneClient,
        "ChoosePlusOneAccountActivity must be used with DefaultPlusOneClient");

    this.plusOneClient = (DefaultPlusOneClient) client;
    showDialog(DefaultPlusOneAccountManager.CHOOSE_ACCOUNT_DIALOG_ID);
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    // Returns no dialog while finishing or for any other id, so only the CHOOSE_ACCOUNT_DIALOG_ID
    // request made in onCreate builds a dialog from the client.
    if (isFinishing() || id != DefaultPlusOneAccountManager.CHOOSE_ACCOUNT_DIALOG_ID) {
      return null;
    }
    return plusOneClient.createChooseAccountDialog(this);
  }
}
