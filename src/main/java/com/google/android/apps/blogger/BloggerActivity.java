package com.google.android.apps.blogger;

import android.accounts.Account;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.android.apps.blogger.model.Blog;
import com.google.android.apps.blogger.provider.BlogDbHelper;
import com.google.android.apps.blogger.provider.BlogProvider;
import com.google.android.apps.blogger.utils.BloggerAppTracker;
import com.google.android.apps.blogger.utils.Preferences;
import com.google.userfeedback.android.api.UserFeedback;
import com.google.userfeedback.android.api.UserFeedbackSpec;

import java.util.Locale;

/**
 * Abstract base class for activities within Blogger.  Implements logic common
 * to its subclasses.
 */
public abstract class BloggerActivity extends SherlockFragmentActivity {

  /**
   * The account type used to build the Account passed to the sync calls.
   */
  protected static final String ACCOUNT_TYPE = "com.google";
  
  // SDK version constants
  protected static final int SDK_VERSION_FROYO = 8;

  protected static final int SDK_VERSION_HONEYCOMB = 11;

  protected static final int SDK_VERSION_ICS = 14;

  /**
   * The SDK level arrives as a string and is parsed once, when the class loads.
   */
  protected static final int CURRENT_SDK_VERSION =
      Integer.parseInt(Build.VERSION.SDK);

  /**
   * The share action needs API level 14 (Ice Cream Sandwich) or later.
   */
  protected static final boolean SUPPORTS_SHAREACTION =
      CURRENT_SDK_VERSION >= SDK_VERSION_ICS;
  
  // Account variables

  protected String mAccount = null;

  protected Blog mBlog = null;

  // failed blogs fetches retried so far
  protected int mBlogsFetchRetries = 0;
  
  // background sync management
  private static final int SYNC_ON = 1;
  /**
   * These are the values passed to setIsSyncable: 1 marks the account syncable and 0 does not.
   */
  private static final int SYNC_OFF = 0;

  // sync interval for background polling when application in foreground in seconds
  protected static final long SYNC_POLL_FREQUENCY_FOREGROUND = 30;

  // Dialog management
  private static final int BUTTON_LINE_HEIGHT = 2;
  protected ProgressDialog mProgressDialog;

  private AlertDialog mDeleteConfirmationDialog;

  private AlertDialog mPublishConfirmationDialog;

  public static final String LAUNCH_INTO_CAMERA = "launch_camera";

  // UI state:  a different compose page can be launched according to the entry point to it
  // using this variable.
  private static boolean sComposeFromCamera = false;
  
  public void showInvalidPostSelected() {
    showMessageDialog(R.string.dialog_invalid_post_title ,
        R.string.dialog_invalid_post_message,
        R.string.button_ok, this, false, true);
  }

  /**
   * Shows a system progress bar to indicate loading on the title bar.
   *
   * @param show true to show the loading progress bar, false otherwise.
   */
  public void showLoadingProgress(boolean show) {
    getSherlock().setProgressBarIndeterminateVisibility(show);
  }
  
  /**
   * @return true if the screen has the action bar: Honeycomb and later, unless
   *     the window has no title.
   */
  protected boolean isActionBarSupported() {
    return CURRENT_SDK_VERSION >= SDK_VERSION_HONEYCOMB
        && !getWindow().hasFeature(Window.FEATURE_NO_TITLE);
  }

  /**
   * Shows or hides the loading progress of the blogs fetch.
   */
  protected void showBlogsProgress(boolean show) {
    showLoadingProgress(show);
  }

  /**
   * Hiding dismisses only a showing dialog and drops the reference, so the next show builds a new
   * one. A null message falls back to the default loading text. The message is set after show(),
   * which updates a visible dialog.
   */
  public synchronized void showProgress(String message, boolean show) {
    if (!show) {
      if (mProgressDialog != null && mProgressDialog.isShowing()) {
        mProgressDialog.dismiss();
        mProgressDialog = null;
      }
    } else {
      if (mProgressDialog == null) {
        mProgressDialog = new ProgressDialog(this);
      }
      if (message == null) {
        message = getString(R.string.progress_loading);
      }
      mProgressDialog.show();
      mProgressDialog.setMessage(message);
    }
  }

  // ---------------------- Account Management  ----------------------

  public void titleBarComposeClickHandler(View view) {
    // Passing false keeps the current mBlog. If mBlog is null, goToComposePage does nothing.
    setBlog(view, false);
    goToComposePage(false);
  }
  
  public static void setComposeFromCamera(boolean composeFromCamera) {
    sComposeFromCamera = composeFromCamera;
  }
  
  public static boolean isComposingFromCamera() {
    return sComposeFromCamera;
  }
  
  /*
   * Sets the blog with the blog Id set on the view's tag
   */
  protected void setBlog(View view, boolean shouldFetchBlog) {
    // The tag must hold the blog ID as a String. The preference is always updated, but mBlog is
    // reloaded only when shouldFetchBlog is true.
    if (view != null && view.getTag() != null) {
      String blogId = (String)view.getTag();
      Preferences.setBlogId(this, blogId);
      if (shouldFetchBlog) {
        mBlog = BlogDbHelper.queryBlogLite(getApplicationContext(),
            mAccount, blogId);
      }
    }
  }

  // ---------------------- Background Sync Management -------------------------

  /**
   * This method enables syncing of Blogger data at periodic intervals
   *
   * @param syncInterval sync interval in seconds
   */
  protected final void enableSync(long syncInterval) {
    // Nothing happens without an account. The account is made syncable and auto-syncing first,
    // then an immediate sync is requested, then the periodic interval is set.
    if (mAccount != null) {
      Account account = new Account(mAccount, ACCOUNT_TYPE);
      toggleSync(account, true);
      toggleAutoSync(account, true);
      Bundle extras = new Bundle();
      ContentResolver.requestSync(account, BlogProvider.AUTHORITY, extras);
      setSyncInterval(account, syncInterval);
    }
  }

  protected void goToWebIntent(String url, boolean isBlogOrPost) {
    Intent goToBloggerIntent = new Intent(this, BloggerWebViewActivity.class);
    goToBloggerIntent.putExtra("blogger_url", url);
    goToBloggerIntent.putExtra("is_blog", isBlogOrPost);
    startActivity(goToBloggerIntent);
  }

  /**
   * This also reloads mAccount from preferences. A null or empty name counts as not set.
   */
  protected boolean isAccountSet() {
    // Check if account information is set
    mAccount = Preferences.getAccountName(getApplicationContext());
    if (TextUtils.isEmpty(mAccount)) {
      return false;
    }
    return true;
  }

  // ---------------------- Activity Lifecycle ----------------------

  @Override
  protected void onStart() {
    super.onStart();
    // report activity start to analytics
    BloggerAppTracker.getInstance().startTracker(this);
  }

  @Override
  protected void onStop() {
    super.onStop();
    // dismiss any open dialogs
    dismissConfirmationDialogs();
    // report activity stop to analytics
    BloggerAppTracker.getInstance().stopTracker(this);
  }

  // ---------------------- Alerts and Confirmation Dialogs ----------------------

  protected void deleteBlogPost() {
    // override in sub classes
  }
  
  protected void publishBlogPost() {
    // override in sub classes
  }

  protected void showDeleteConfirmationDialog(String dialogTitle, String dialogMessage) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this)
      .setTitle(dialogTitle)
      .setMessage(dialogMessage)
      .setPositiveButton(R.string.button_yes,
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            deleteBlogPost();
          }
      })
      .setNegativeButton(R.string.button_no,
          new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
              dialog.cancel();
            }
          });
    mDeleteConfirmationDialog = builder.create();
    mDeleteConfirmationDialog.show();
  }

  /**
   * Shows a dialog with the given title and message resources. The dialog will be implemented in the
   * given context and based on the value of the shouldFinish flag, this
   * activity will be finished when the dialog's positive button is clicked.
   *
   * @param dialogTitleResId the resource id for the title of the dialog
   * @param dialogBodyResId the resource id for the body of the dialog
   * @param positiveButtonResId the resource id for the text for the positive button
   * @param context the context in which the dialog should be created
   * @param shouldFinish true if the activity should be finished after the dialog is closed
   * @param isCancellable true if the dialog can be cancelled
   */
  protected void showMessageDialog(int dialogTitleResId, int dialogBodyResId,
      int positiveButtonResId, Context context, final boolean shouldFinish,
      boolean isCancellable) {

    // The dialog may belong to another context, but a positive click always finishes this
    // activity.
    AlertDialog.Builder builder = new AlertDialog.Builder(context)
        .setCancelable(isCancellable)
        .setTitle(dialogTitleResId)
        .setMessage(dialogBodyResId)
        .setPositiveButton(positiveButtonResId, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
            if (shouldFinish) {
              finish();
            }
          }
   });
    
    AlertDialog dialog = builder.create();
    dialog.show();
  }

  protected void showNoBlogsDialog() {
    // invalidate account name
    mAccount = null;
    Preferences.setAccountName(this, null);
    // Show no blogs dialog
    AlertDialog.Builder builder = new AlertDialog.Builder(this)
        .setCancelable(false)
        .setTitle(R.string.dialog_no_blogs_title)
        .setMessage(R.string.dialog_no_blogs_body)
        .setPositiveButton(R.string.button_go_to_blogger,
            new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            goToWebIntent(getString(R.string.blogger_url), false);
          }
        })
        .setNegativeButton(R.string.button_switch_accounts, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
            finishAndGoToSignInScreen();
          }
        });
    // Showing a dialog for a finishing activity can fail with a window error, so the dialog is
    // built only while the activity is alive.
    if (!isFinishing()) {
      AlertDialog alertDialog = builder.create();
      alertDialog.show();
      // Set button lines to display large texts
      alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
          .setLines(BUTTON_LINE_HEIGHT);
      alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL)
      .setLines(BUTTON_LINE_HEIGHT);
      alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
      .setLines(BUTTON_LINE_HEIGHT);

    }
  }

  protected void showNoConnectivityDialog() {
    // cancel any open dialogs 
    if (mProgressDialog != null) {
      mProgressDialog.cancel();
    }
    AlertDialog.Builder builder = new AlertDialog.Builder(this)
      .setCancelable(true)
      .setTitle(R.string.dialog_no_connectivity_title)
      .setMessage(R.string.dialog_no_connectivity_body)
      .setPositiveButton(R.string.button_close,
          new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          finish();
        }
      })
      .setOnCancelListener(new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
          finish();
        }
        
      });
    
    if (!isFinishing()) {
      builder.create().show();
    }
  }

  protected void showPublishConfirmationDialog(String dialogTitle, String dialogMessage) {
    AlertDialog.Builder builder =
        new AlertDialog.Builder(this)
      .setTitle(dialogTitle)
      .setMessage(dialogMessage)
      .setPositiveButton(R.string.button_yes,
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            publishBlogPost();
          }
      }).setNegativeButton(R.string.button_no,
          new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
              dialog.cancel();
            }
          });
    mPublishConfirmationDialog = builder.create();
    mPublishConfirmationDialog.show();
  }

  public void titleBarCameraClickHandler(View view) {
    setComposeFromCamera(true);
    goToComposePage(true);
  }
  
  private final void setSyncInterval(Account account, long syncInterval) {
    // Periodic sync exists only from API level 8 (Froyo). Earlier platforms get just the one-off
    // sync request made in enableSync.
    if (CURRENT_SDK_VERSION >= SDK_VERSION_FROYO) {
      // The interval is in seconds, for example SYNC_POLL_FREQUENCY_FOREGROUND gives a sync every
      // 30 seconds.
      ContentResolver.addPeriodicSync(account,
          BlogProvider.AUTHORITY, new Bundle(), syncInterval);
    }
  }

  protected final void toggleAutoSync(Account account, boolean shouldSync) {
    ContentResolver.setSyncAutomatically(account,
        BlogProvider.AUTHORITY, shouldSync);
  }
  
  protected final void toggleSync(Account account, boolean shouldSetSyncOn) {
    ContentResolver.setIsSyncable(account, BlogProvider.AUTHORITY,
        shouldSetSyncOn? SYNC_ON : SYNC_OFF);
  }

  // ---------------------- Account Management  ----------------------

  /**
   * Finishes the current activity and then goes to {@link SignInActivity}
   * screen. Useful for switching accounts.
   */
  protected void finishAndGoToSignInScreen() {
    // The activity is finished first, and the sign-in screen is still started from it afterwards.
    finish();
    Intent signIn = new Intent(this, SignInActivity.class);
    startActivity(signIn);
  }

  protected void logOutFromWeb() {
    if (!TextUtils.isEmpty(mAccount)) {
      // a WebView is created before the cookie managers are used
      new WebView(this);
      CookieSyncManager.createInstance(this);
      CookieManager cm = CookieManager.getInstance();
      if (cm != null && cm.hasCookies()) {
        cm.removeAllCookie();
      }
    }
  }

  protected void signOut() {
    logOutFromWeb();
    // Sync is turned off while the account name is still known, and only then is the name cleared.
    // The stored name is reset to null and the last auto-login time to -1.
    if (mAccount != null) {
      toggleSync(new Account(mAccount, ACCOUNT_TYPE), false);
      mAccount = null;
    }
    Preferences.setAccountName(getApplicationContext(), null);
    Preferences.setLastAutoLoginTime(getApplicationContext(), -1);
  }

  // ---------------------- Feedback ----------------------

  protected void showFeedbackOptions() {
    final String[] feedbackOptions = new String[] {
      getString(R.string.button_send_feedback),
      getString(R.string.button_report_problem)
    };
    
    // Show list of options for feedback/report a problem
    AlertDialog.Builder alert = new AlertDialog.Builder(this);
    alert.setTitle(R.string.pref_feedback_title);
    alert.setItems(feedbackOptions, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int choice) {
        // The choice index follows the order of feedbackOptions: 0 sends feedback, 1 reports a
        // problem.
        switch (choice) {
          case 0:
            // The feedback URL is formatted with the default locale.
            goToWebIntent(getString(R.string.feedback_url,
              Locale.getDefault()), false);
            break;
          case 1:
            // Report a problem to Google
            sendFeedback();
            break;
        }
        dialog.cancel();
      }
    });
    alert.show();
  }

  /**
   * Only showing dialogs are dismissed and released. A dialog that exists but is hidden keeps its
   * reference.
   */
  private void dismissConfirmationDialogs() {
    if (mDeleteConfirmationDialog != null &&
        mDeleteConfirmationDialog.isShowing()) {
      mDeleteConfirmationDialog.dismiss();
      mDeleteConfirmationDialog = null;
    }
    if (mPublishConfirmationDialog != null &&
        mPublishConfirmationDialog.isShowing()) {
      mPublishConfirmationDialog.dismiss();
      mPublishConfirmationDialog = null;
    }
    if (mProgressDialog != null &&
        mProgressDialog.isShowing()) {
      mProgressDialog.dismiss();
      mProgressDialog = null;
    }
  }
  
  private void sendFeedback() {
    UserFeedbackSpec spec = new UserFeedbackSpec(this, getWindow().getDecorView(),
        "AndroidRuntime:V *:S", getString(R.string.user_feedback_app_category));
    UserFeedback uf = new UserFeedback();
    uf.startFeedback(spec);
  }

  private void goToComposePage(boolean launchIntoCamera) {
    if (mBlog != null) {
      // Back to the new blog post page
      Intent postEditIntent = new Intent(this, BlogPostActivity.class);
      // if a post is present, clear it out and go to new post page
      postEditIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      if (launchIntoCamera) {
        // The extra is added only when true, so its absence means no camera launch.
        postEditIntent.putExtra(BloggerActivity.LAUNCH_INTO_CAMERA, true);
      }
      startActivity(postEditIntent);
    }
  }
}
