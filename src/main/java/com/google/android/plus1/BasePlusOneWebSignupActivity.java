package com.google.android.plus1;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.plus1.util.BrowserAuthenticationHelper;
import com.google.android.plus1.util.WebloginAuthenticationHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public abstract class BasePlusOneWebSignupActivity extends BasePlusOneSignupActivity {
  /**
   * The key used to get the result from the signup intent.
   */
  public static final String SIGNUP_RESULT_KEY = "state";

  /**
   * The value returned with {@link #SIGNUP_RESULT_KEY} when signup has been cancelled
   */
  public static final String SIGNUP_CANCELED = "canceled";

  /**
   * The value returned with {@link #SIGNUP_RESULT_KEY} when signup has been successful
   */
  public static final String SIGNUP_CONFIRMED = "confirmed";

  /**
   * ID of the web login service for opt-in.
   */
  private static final String PLUS_ONE_SERVICE= "oz";

  // - Values for dialogs -----------------------
  protected static final int DIALOG_PROGRESS = DIALOG_SIGNUP_PROMPT+1;

  /**
   * The fixed prefix for the opt-in landing URI.
   */
  private static final String OPT_IN_URI_PREFIX =
      "https://m.google.com/app/plus/oob/?type=2&continue=";

  protected abstract String getTokenType();

  protected abstract void startSignup(Uri uri);

  protected abstract CharSequence getProgressText();

  public static String makeTokenType(String continueUri) {
    // Add suitable prefix and encode all together
    try {
     return WebloginAuthenticationHelper.makeWebloginTokenType(PLUS_ONE_SERVICE,
         OPT_IN_URI_PREFIX + URLEncoder.encode(continueUri, "UTF-8"));
    } catch (UnsupportedEncodingException e) {
      // Should never happen: UTF-8 is always available
      throw new IllegalStateException("UTF-8 encoding must be supported");
    }
  }

  /**
   * State that needs to be saved across activity restarts.  Only this
   * class accesses this state.
   */
  private static class NonConfigurationState {
    WebloginAuthenticationHelper browserHelper;      // Reauth/signup process helper
  }

  /**
   * Used to hold onto state that needs to survive activity restarts.
   */
  private NonConfigurationState mNonConfigurationState;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mNonConfigurationState = (NonConfigurationState) getLastNonConfigurationInstance();
    if (mNonConfigurationState != null) {
      mNonConfigurationState.browserHelper.setClient(new AuthHelperClient());
    }
  }

  /**
   * Start the web sign-up process.
   */
  @Override
  protected void onSignupClicked() {
    showProgressDialog();

    // And start a new sign up/reauth process.
    getNonConfigurationInstance().browserHelper = new WebloginAuthenticationHelper(
        new AuthHelperClient(), getAccount(), getTokenType());
  }

  protected void showProgressDialog() {
    showDialog(DIALOG_PROGRESS);
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog;
    switch (id) {
      case DIALOG_PROGRESS:
        ProgressDialog progressDialog = new ProgressDialog(this);
        dialog = progressDialog;
        progressDialog.setMessage(getProgressText());
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
          // When the user presses the Back button, cancel the process instead of just
          // closing the dialog and leaving the process hanging without feedback for the user.
          @Override
          public void onCancel(DialogInterface dialog) {
            onCancelClicked();
          }
        });
        break;
      default:
        dialog = super.onCreateDialog(id);
    }
    return dialog;
  }

  /**
   * Dismisses the progress dialog; does nothing if it was never shown.
   */
  protected void dismissProgressDialog() {
    try {
      dismissDialog(DIALOG_PROGRESS);
    } catch (IllegalArgumentException e) {
      // This happens if there never was a progress dialog: ignore
    }
  }

  // Access only non-persisted state via this helper, guaranteeing we've instantiated it.
  private NonConfigurationState getNonConfigurationInstance() {
    if (mNonConfigurationState == null) {
      mNonConfigurationState = new NonConfigurationState();
    }
    return mNonConfigurationState;
  }

  @Override
  public Object onRetainNonConfigurationInstance() {
    return mNonConfigurationState;
  }

  /**
   * Implementation of the callback for the sign-up process.
   */
  private class AuthHelperClient implements BrowserAuthenticationHelper.Client {
    @Override
    public Activity getActivity() {
      return BasePlusOneWebSignupActivity.this;
    }

    @Override
    public void finished(Uri uri, Exception e) {
      // No longer need it.
      mNonConfigurationState = null;
      if (uri != null) {
        startSignup(uri);
      } else if (e != null) {
        // Just exit: returning to the button without an error will let the user retry...
        dismissProgressDialog();

        finish();
      }
    }
  }

  protected final void processSignupResultUriAndFinish(Uri result) {
    if (result != null && SIGNUP_CONFIRMED.equals(result.getQueryParameter(SIGNUP_RESULT_KEY))) {
      // Only do a +1 if the signup was confirmed.
      performFirstPlusOne();
    }
    // Whether the sign-up was confirmed, cancelled, etc. there's not much the signup activity
    // can do about it here; finish this activity and just return to the button as-is.
    finish();
  }
}
