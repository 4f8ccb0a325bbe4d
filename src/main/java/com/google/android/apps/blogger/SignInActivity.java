/*
 * Runs sign-in every time the screen starts: it loads the device accounts, checks the account name
 * stored in Preferences, and then either starts authentication or shows the account chooser, the
 * no-accounts dialog or the no-connectivity dialog. Authentication chains two AuthTask runs. The
 * Blogger token comes first, its onPostExecute starts the Picasa task, and only after Picasa
 * succeeds does onAuthenticated finish this screen and open PostNavActivity. Both tokens are
 * cached in fields, and shouldAuthenticate skips the tasks while both are set. A failed token
 * request clears the stored account and tokens, then falls back to the chooser or the connectivity
 * dialog.
 */
package com.google.android.apps.blogger;

import android.accounts.Account;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.Toast;

import com.google.android.apps.blogger.account.AccountAuthenticationException;
import com.google.android.apps.blogger.account.AmAccountManager;
import com.google.android.apps.blogger.account.AuthenticationHelper;
import com.google.android.apps.blogger.utils.ArrayUtil;
import com.google.android.apps.blogger.utils.Preconditions;
import com.google.android.apps.blogger.utils.Preferences;

public class SignInActivity extends BloggerActivity {
    
  /**
   * The chooser currently built, kept so onStop can dismiss it; it is only assigned when the
   * activity was not finishing at build time.
   */
  private AlertDialog mSignInDialog;

  /**
   * Each service has its own task object because an AsyncTask instance executes once; a FINISHED
   * one is replaced before the next run.
   */
  private AuthTask mBloggerAuthTask;
  private AuthTask mPicasaAuthTask;
  /**
   * Filled by fetchAccounts or the protected overload; chooser positions index straight into this
   * array, so it must not change while the chooser is open.
   */
  protected String[] mAccounts = null;
  
  /**
   * Null means the token was never obtained or was cleared by clearAccount after a failure.
   */
  private String mBloggerAuthtoken = null;
  private String mPicasaAuthtoken = null;

  @Override
  public synchronized void showProgress(String message, boolean show) {
    if (isFinishing()) {
      // Callbacks from the async tasks may arrive while this activity is finishing; ignore them.
      return;
    }
    super.showProgress(message, show);
    if (show) {
      // Made non-cancelable only when shown, so back cannot hide it while a token request is
      // pending.
      mProgressDialog.setCancelable(false);
    }
  }
  
  @Override
  protected void onStart() {
    super.onStart();
    // Sign-in reruns on each start, so returning from the settings screen reached through the
    // add-account entry rechecks the accounts.
    doSignIn();
  }
  
  @Override
  protected void onStop() {
    // Dismissed here so the next onStart builds a fresh chooser instead of leaving the old one
    // showing alongside it.
    dismissSignInDialog();
    super.onStop();
  }
  
  /**
   * Log out from Blogger and accounts, then authenticate the newly selected account.
   * @param accounts Accounts available in the device
   * @param nextAccount The account selected by the user to use from now on
   */
  private void logoutAndAuthenticateNewAccount(String[] accounts, String nextAccount) {
    // Clear the primary selected account and stop syncing.
    if (mAccount != null) {
      // With a known current account only that one is switched off; otherwise every device account
      // gets toggleAutoSync with false, since the previous one is unknown.
      toggleAutoSync(new Account(mAccount, AmAccountManager.ACCOUNT_TYPE), false);
    } else {
      for (String account : accounts) {
        toggleAutoSync(new Account(account, AmAccountManager.ACCOUNT_TYPE), false);
      }
    }
    logOutFromWeb();
    Preferences.setAccountName(getApplicationContext(), nextAccount);
    // The blog id and last auto-login time are reset along with the new account name.
    Preferences.setBlogId(getApplicationContext(), null);
    Preferences.setLastAutoLoginTime(getApplicationContext(), -1);
    mAccount = nextAccount;
    if (shouldAuthenticate()) {
      authenticateBloggerAccount();
    } else {
      onAuthenticated();
    }
  }
  

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
  }

  private void dismissSignInDialog() {
    if (mSignInDialog != null && mSignInDialog.isShowing()) {
      mSignInDialog.dismiss();
      mSignInDialog = null;
    }
  }
  
  protected void doSignIn() {
    String account = Preferences.getAccountName(getApplicationContext());
    boolean hasAccounts; // accounts exist?
    try {
      // Check available accounts
      hasAccounts = fetchAccounts();
      if (!hasAccounts) {
        // We don't have account set on the device.
        showNoAccountsDialog();
        return;
      }
      // A account name is set in Preferences, but the account might
      // not be on the device anymore. Verify that the preference is still valid.
      if (!TextUtils.isEmpty(account)) {
        // A non-negative search result is treated as the stored name still being on the device.
        if (ArrayUtil.search(mAccounts, account) >= 0) {
          mAccount = account;

          if (shouldAuthenticate()) {
            authenticateBloggerAccount();
          } else {
            onAuthenticated();
          }
        } else {
          // The stored name is gone from the device, so the user must pick again if the network
          // allows it.
          if (Preconditions.isNetworkAvailable(this)) {
            showAccountsDialogOrAdd();
          } else {
            showNoConnectivityDialog();
          }
        }
      } else {
        if (Preconditions.isNetworkAvailable(this)) {
          showAccountsDialogOrAdd();
        } else {
          showNoConnectivityDialog();
        }
      }
    } catch (AccountAuthenticationException e) {
      e.printStackTrace();
      // Account lookup failures take the same path as a failed token request.
      onAuthenticationFailed(e.errorCode, e.getMessage());
    }
  }
  
  private boolean shouldAuthenticate() {
    // Either token missing triggers both tasks again; a cached Blogger token alone does not skip
    // the Blogger request.
    return TextUtils.isEmpty(mBloggerAuthtoken) || TextUtils.isEmpty(mPicasaAuthtoken);
  }

  private void showAccountsDialogOrAdd() {
    if (mAccounts != null && mAccounts.length > 0) {
      // With -1 no row is checked in the single-choice list, which happens when no name is stored
      // or it matches no device account.
      int prevSelectedIndex = -1;
      // Re-read from Preferences, so a name cleared by clearAccount counts as no previous
      // selection.
      mAccount = Preferences.getAccountName(getApplicationContext());
      if (!TextUtils.isEmpty(mAccount)) {
        int i = 0;
        for (String account : mAccounts) {
          if (mAccount.equals(account)) {
            prevSelectedIndex = i;
          }
          i++;
        }
      }
      // Example: with two accounts the list has three rows and row 2 is the add entry, which is
      // why the click handler compares which with mAccounts.length.
      String[] accountsAndAdd = new String[mAccounts.length + 1];
      System.arraycopy(mAccounts, 0, accountsAndAdd, 0, mAccounts.length);
      accountsAndAdd[mAccounts.length] = getString(R.string.dialog_account_add);
      AlertDialog.Builder builder = new AlertDialog.Builder(this)
          .setTitle(R.string.dialog_accounts_title)
          .setSingleChoiceItems(accountsAndAdd, prevSelectedIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              if (which == mAccounts.length) {
                // Add account
                dialog.dismiss();
                // Start Settings activity
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                  startActivity(new Intent(android.provider.Settings.ACTION_ADD_ACCOUNT));
                } else {
                  startActivity(new Intent(android.provider.Settings.ACTION_SYNC_SETTINGS));
                }
              } else if (mAccounts[which].equals(mAccount)) {
                // User clicked the selected account; simply dismiss the dialog.
                dialog.dismiss();
              } else {
                dialog.dismiss();
                // A different account was picked, so the current one is logged out before the new
                // one is authenticated.
                logoutAndAuthenticateNewAccount(mAccounts, mAccounts[which]);
              }
            }
          })
          .setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
              // Cancelling the chooser closes the sign-in screen rather than leaving it empty.
              finish();
            }
          });
      
      // No dialog is created for a finishing activity, so mSignInDialog then keeps whatever it
      // held before.
      if (!isFinishing()) {
        mSignInDialog = builder.create();
        mSignInDialog.show();
      }
      
      
    } else {
      showNoAccountsDialog();
    }
  }

  /**
   * Shows the accounts dialog for the given accounts, cancelable or not.
   */
  protected void showAccountsDialogOrAdd(String[] accounts, boolean cancelable) {
    // Replaces the fetched list; the chooser and its click handler then work on the given
    // accounts.
    mAccounts = accounts;
    showAccountsDialogOrAdd();
    if (mSignInDialog != null) {
      mSignInDialog.setCancelable(cancelable);
    }
  }

  private boolean fetchAccounts() throws AccountAuthenticationException {
    AuthenticationHelper bloggerAuthHelper =
        AuthenticationHelper.getInstance(AuthenticationHelper.Service.BLOGGER, getApplicationContext());
    mAccounts = bloggerAuthHelper.getAccounts();
    // A null array and an empty array both count as no accounts.
    return !(mAccounts == null || mAccounts.length == 0);
  }

  private void clearAccount() {
    // With the stored name cleared, the next doSignIn goes to the chooser instead of reusing the
    // failed account.
    Preferences.setAccountName(getApplicationContext(), null);
    mAccount = null;
    mBloggerAuthtoken = null; 
    mPicasaAuthtoken = null;
  }

  private void authenticateBloggerAccount() {
    // Prevents a second token request while either service's task is RUNNING, for example when
    // onStart fires again mid sign-in.
    if (!isAuthTaskRunning()) {
      // A PENDING task is reused; only a missing or FINISHED one is recreated.
      if (mBloggerAuthTask == null || AsyncTask.Status.FINISHED.equals(mBloggerAuthTask.getStatus())) {
        mBloggerAuthTask = new AuthTask();
      }
      mBloggerAuthTask.execute(AuthenticationHelper.Service.BLOGGER);
    }
  }
  
  protected void onAuthenticated() {
    if (!isAccountSet()) {
      showAccountsDialogOrAdd();
    } else {
      goToPostList();
    }
  }
  
  private void onAuthenticationFailed(int errCode, String errDesc) {
    // When the network is up, the failure is reported with a toast and the user may choose an
    // account again.
    if (Preconditions.isNetworkAvailable(this)) {
      // Something went wrong somewhere and this is NOT network's problem...
      Toast.makeText(this, R.string.err_auth_failed, Toast.LENGTH_SHORT).show();
      showAccountsDialogOrAdd();
    } else {
      // Otherwise, we know it's a possible network problem...
      showNoConnectivityDialog();
    }
  }
  
  /**
   * Runs on the UI thread from the Blogger task's onPostExecute, so Picasa authentication only
   * starts after a Blogger token was stored.
   */
  private final void onBloggerAuthenticated() {
    if (mPicasaAuthTask == null || AsyncTask.Status.FINISHED.equals(mPicasaAuthTask.getStatus())) {
      mPicasaAuthTask = new AuthTask();
    }
    mPicasaAuthTask.execute(AuthenticationHelper.Service.PICASA);
  }
  
  private final void onPicasaAuthenticated() {
    onAuthenticated();
  }
  
  private void goToPostList() {
    finish();
    Intent postListIntent = new Intent(this, PostNavActivity.class);
    startActivity(postListIntent);
  }
  
  private void showNoAccountsDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this)
        .setTitle(R.string.dialog_no_accounts_title)
        .setMessage(R.string.dialog_no_accounts_body)    
        .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // Cancelling also fires the cancel listener below, which finishes this activity as the
            // settings screen opens.
            dialog.cancel();
            // Start Settings activity
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
              startActivity(new Intent(android.provider.Settings.ACTION_ADD_ACCOUNT));
            } else {
              startActivity(new Intent(android.provider.Settings.ACTION_SYNC_SETTINGS));
            }
          }
        })
        .setNegativeButton(R.string.button_close, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
            finish();
          }
        })
        .setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {
            finish();
          }
        });
    builder.create().show();
  }
  
  private boolean isAuthTaskRunning() {
    // Only RUNNING tasks count; PENDING or FINISHED tasks allow a new start.
    return (mBloggerAuthTask != null && AsyncTask.Status.RUNNING.equals(mBloggerAuthTask.getStatus()) ||
            mPicasaAuthTask != null && AsyncTask.Status.RUNNING.equals(mPicasaAuthTask.getStatus()));
  }
  
  private class AuthTask extends AsyncTask<AuthenticationHelper.Service, Void, AccountAuthenticationException> {

    private AuthenticationHelper.Service serviceType;

    @Override
    protected void onPreExecute() {
      showProgress(getString(R.string.signin), true);
    }
    
    @Override
    protected AccountAuthenticationException doInBackground(AuthenticationHelper.Service... params) {
      AccountAuthenticationException authException = null;
      // Only the first argument is used; it is kept so onPostExecute can pick the next step.
      serviceType = params[0];
      AuthenticationHelper helper = AuthenticationHelper.getInstance(serviceType,
          SignInActivity.this.getApplicationContext());
      // Re-read on the background thread so the token is requested for the account most recently
      // saved in Preferences.
      mAccount = Preferences.getAccountName(getApplicationContext());
      // fetch auth token
      try {

        String token = helper.getAuthToken(mAccount, SignInActivity.this);
        if (serviceType == AuthenticationHelper.Service.BLOGGER) {
          mBloggerAuthtoken = token; 
        } else if (serviceType == AuthenticationHelper.Service.PICASA) {
          mPicasaAuthtoken = token;
        }
      } catch (AccountAuthenticationException e) {
        authException = e;
        // On failure the stored account and both tokens are cleared before the exception is handed
        // to onPostExecute.
        clearAccount();
      }
      return authException;
    }
    
    @Override
    protected void onPostExecute(AccountAuthenticationException exception) {
      if (exception == null) {
        if (serviceType == AuthenticationHelper.Service.BLOGGER) {
          onBloggerAuthenticated();
        } else if (serviceType == AuthenticationHelper.Service.PICASA) {
          // The progress dialog is hidden only after the Picasa step; after the Blogger step it
          // stays up, and the Picasa task's onPreExecute shows it again.
          showProgress("", false);
          onPicasaAuthenticated();  
        }
      } else {
        // The error code and message are passed on, but onAuthenticationFailed only checks network
        // availability to choose between the two dialogs.
        onAuthenticationFailed(exception.errorCode, exception.getMessage());
     }
    }

  }
}
