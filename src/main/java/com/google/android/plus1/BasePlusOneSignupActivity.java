/*
 * An abstract activity that asks the user to sign up for +1 and can then record a first +1 for
 * them. On a fresh launch onCreate shows the signup dialog. Its positive button hands off to the
 * subclass's onSignupClicked, while its negative button or a cancel finishes the activity.
 * makeIntent stores the account name, an optional URI and an optional abuse token as extras, and
 * the protected getters read them back from the launching intent. performFirstPlusOne uses those
 * extras to get a controller, refresh the account status and set a +1 on the URI.
 */
package com.google.android.plus1;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.common.base.Preconditions;

import java.io.IOException;

public abstract class BasePlusOneSignupActivity extends Activity {
  public static final String KEY_USER_NAME = "plusOneUsername";
  public static final String KEY_URI = "plusOneUri";
  public static final String KEY_ABUSE_TOKEN = "abuseToken";

  protected static final int DIALOG_SIGNUP_PROMPT = 1;
  protected static final String TAG = "PlusOneActivity";

  /**
   * Called from performFirstPlusOne with the account name from the intent; a null return makes
   * that method do nothing.
   */
  protected abstract PlusOneController getPlusOneController(String userName);

  protected abstract CharSequence getSignupPromptTitle();

  protected abstract CharSequence getSignupPromptText();

  protected abstract void onSignupClicked();

  /**
   * Labels default to the platform's OK and Cancel strings; subclasses may override either one.
   */
  protected CharSequence getSignupButtonText() {
    return getText(android.R.string.ok);
  }

  protected CharSequence getCancelButtonText() {
    return getText(android.R.string.cancel);
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog;
    // Only the signup prompt is built here; any other id falls back to Activity's default
    // handling.
    switch (id) {
      case DIALOG_SIGNUP_PROMPT:
        dialog = new AlertDialog.Builder(this)
          .setTitle(getSignupPromptTitle())
          .setMessage(getSignupPromptText())
          .setPositiveButton(getSignupButtonText(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              onSignupClicked();
            }
          })
          .setNegativeButton(getCancelButtonText(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              onCancelClicked();
            }
          })
          .setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
              onCancelClicked();
            }
          })
          .create();
        break;
      default:
        dialog = super.onCreateDialog(id);
    }
    return dialog;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (savedInstanceState == null) {
      // Only show the sign up prompt dialog if there is no saved instance state, otherwise
      // the user is already in the process of signing up and the dialog will be redrawn by
      // the system.
      showDialog(DIALOG_SIGNUP_PROMPT);
    }
  }

  protected void onCancelClicked() {
    finish();
  }

  /**
   * Passes a null abuse token, so the resulting intent has no KEY_ABUSE_TOKEN extra.
   */
  @Deprecated
  public static final Intent makeIntent(Context context,
      Class<? extends BasePlusOneSignupActivity> signupActivity, String accountName,
      Uri plusOneUri) {
    return makeIntent(context, signupActivity, accountName, plusOneUri, null);
  }

  public static final Intent makeIntent(Context context,
      Class<? extends BasePlusOneSignupActivity> signupActivity, String accountName,
      Uri plusOneUri, String abuseToken) {
    // A null account name throws a NullPointerException here, before any intent is built.
    Preconditions.checkNotNull(accountName, "accountName cannot be null");

    Intent result = new Intent(context, signupActivity);
    result.putExtra(KEY_USER_NAME, accountName);
    // Null optional values are left out, so getAbuseToken and getPlusOneUri return null for them.
    if (abuseToken != null) {
      result.putExtra(KEY_ABUSE_TOKEN, abuseToken);
    }
    if (plusOneUri != null) {
      result.putExtra(KEY_URI, plusOneUri);
    }
    return result;
  }

  protected String getAccount() {
    return getIntent().getStringExtra(KEY_USER_NAME);
  }

  protected Uri getPlusOneUri() {
    return (Uri) getIntent().getParcelableExtra(KEY_URI);
  }

  protected String getAbuseToken() {
    return getIntent().getStringExtra(KEY_ABUSE_TOKEN);
  }

  protected final void performFirstPlusOne() {
    // Set the plus one to the desired value
    if (PlusOneLog.isLoggable(TAG, Log.DEBUG)) {
      Log.d(TAG, "Creating first +1");
    }
    PlusOneController controller = getPlusOneController(getAccount());
    if (controller != null) {
      // Hit the backend to make sure the sign up happened
      controller.refreshAccountStatus();
      Uri plusOneUri = getPlusOneUri();
      if (plusOneUri != null) {
        try {
          // Failures are only logged, not rethrown, so the caller cannot tell whether the +1 was
          // stored.
          controller.edit().setPlusOne(plusOneUri, true, getAbuseToken());
        } catch (IOException e) {
          if (PlusOneLog.isLoggable(TAG, Log.ERROR)) {
            Log.e(TAG, "Error setting +1", e);
          }
        } catch (PlusOneReader.PlusOneException e) {
          if (PlusOneLog.isLoggable(TAG, Log.ERROR)) {
            Log.e(TAG, "Error setting +1", e);
          }
        }
      }
    }
  }
}
