package com.google.android.plus1;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;

import java.io.IOException;
import java.util.Set;

/**
 * Custom button to display the plus one, sign the user in, sign the user up
 * if necessary and let the user change it.  The show* methods showProgressIcon,
 * showErrorIcon, etc. correspond to the different behaviors the button has at
 * various stages as the user interacts with the button and as data from the
 * buttons comes back from the server indicating the status.
 */
public abstract class BasePlusOneButton extends LinearLayout {

  // Account service
  private PlusOneController mPlusOneController;
  private String mUsername;

  // Domain objects and data
  private Activity mActivity;
  private Uri mUri;

  private boolean mClicked;

  private PlusOneStatus mAccountStatus;
  private PlusOne mPlusOneStatus;
  private String mError;
  private boolean mAccountStatusError;
  private boolean mPlusOneStatusError;
  private boolean mResultPending;
  private boolean mAuthorizing;
  private boolean mPermissionNeeded;

  private final PlusOneController.ValueListener<PlusOneStatus> mAccountStatusListener
      = new PlusOneStatusListener();
  private final PlusOneController.ValueListener<PlusOne> mPlusOneStatusListener
      = new PlusOneListener();
  private PlusOneController.ValueListener<PlusOne> mOutsidePlusOneStatusListener;
  private final Set<PlusOneController.ValueListener<Bitmap>> mProfileImageListeners =
      Sets.newHashSet();

  // User interaction handlers
  private final View.OnClickListener mMainOnClickListener = new MainOnClickListener();
  private final View.OnClickListener mResetOnClickListener = new ResetOnClickListener();

  private static class L {
    private static final String TAG = "PlusOneButton";
    public static void d(String s) {
      if (PlusOneLog.isLoggable(TAG, Log.DEBUG)) Log.d(TAG, s);
    }
    public static void i(String s) {
      i(s, null);
    }
    public static void i(String s, Throwable t) {
      if (PlusOneLog.isLoggable(TAG, Log.INFO)) Log.i(TAG, s, t);
    }
    public static void e(String s) {
      e(s, null);
    }
    public static void e(String s, Throwable t) {
      if (PlusOneLog.isLoggable(TAG, Log.ERROR)) Log.e(TAG, s, t);
    }
  }

  /**
   * Class to handle on click events.
   */
  private class MainOnClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      // Ignores further clicks while the username request from the first one is outstanding.
      if (!mClicked) {
        mClicked = true;
        getUsernameAsync();
      }
    }
  }

  /**
   * Listener used to re-initialize the plus one process whenever we are in an error state and
   * the user presses the button.
   */
  private class ResetOnClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      initPlusOne();
    }
  }

  public BasePlusOneButton(Context context) {
    this(context, null);
  }

  public BasePlusOneButton(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Sets the PlusOneButton's text to the error text specified.
   */
  protected void setErrorText(CharSequence error) {
    setText(error);
  }

  /**
   * Returns whether or not the value of the error field is the permission needed error.
   *
   * @return true if the error state is the permission needed error.
   */
  protected boolean isPermissionNeededError() {
    return mPermissionNeeded;
  }

  /**
   * Perform subclass initialization.
   *
   * @param activity the activity associated with this view, used to associate an anonymous
   * account with the view.
   * @param uri the uri that we want to get the +1 data for.
   */
  public void start(Activity activity, Uri uri) {
    Preconditions.checkNotNull(activity, "activity cannot be null");
    Preconditions.checkNotNull(uri, "uri cannot be null");
    mActivity = activity;

    // Starting again with the same URI keeps the current state and only updates the activity. A
    // new URI resets everything and refetches.
    if (!uri.equals(mUri)) {
      L.d("PlusOneButton received a new URI: " + uri);

      mUri = uri;

      initPlusOne();
    }
  }

  /**
   * Perform subclass initialization.
   *
   * @param activity the activity associated with this view, used to associate an anonymous
   * account with the view.
   * @param uri the uri that we want to get the +1 data for.
   * @param listener a listener to be called at +1 state changes.
   */
  public void start(Activity activity, Uri uri, PlusOneController.ValueListener<PlusOne> listener) {
    // A null listener leaves any previously set outside listener in place.
    if (listener != null) {
      mOutsidePlusOneStatusListener = listener;
    }
    start(activity, uri);
  }

  /**
   * Listens for changes in a user's profile image.
   *
   * @param person the person whose profile image changes we want to listen for
   * @param listener the method to call back for changes to the person's profile image.
   */
  protected void addProfileImageListener(PlusOnePerson person,
      PlusOneController.ValueListener<Bitmap> listener) {
    // Listeners are remembered so resetPlusOne can detach them from this controller before it is
    // replaced. A controller must already be set up.
    mProfileImageListeners.add(listener);
    mPlusOneController.addProfileImageListener(person, listener);
  }

  /**
   * Initialize the PlusOne process. Resets everything and refetches information.
   */
  private void initPlusOne() {
    // Does nothing until start has supplied a URI.
    if (mUri != null) {
      resetPlusOne(true);
      // First authenticate the user, then get the PlusOne information when
      // that succeeds.
      peekUsernameAsync();
    }
  }

  /**
   * Applications should call this method with the result from the {@link #peekUsernameAsync()}
   * and {@link #getUsernameAsync()} methods.
   *
   * @param username the username or null if no username is available.
   */
  protected final void gotUsername(String username) {
    // gotUsername needs the URI from start to register its +1 listener.
    Preconditions.checkNotNull(mUri, "gotUsername should not be called without calling start.");
    if (username == null) {
      if (mClicked) {
        L.d("User NOT authenticated, click voided. Resetting +1 controller.");
        mClicked = false;
      } else {
        L.d("User NOT authenticated. Resetting +1 controller.");
      }
    } else {
      L.d("User authenticated. Setting up +1 controller.");
    }

    setUpController(username);
  }

  /**
   * Sets up a core PlusOneController for this application state.
   *
   * @param username the user of interest, or null for the anonymous controller.
   */
  private void setUpController(String username) {
    // Objects.equal treats two nulls as equal, so an anonymous button that is still anonymous
    // keeps its controller too.
    if (mPlusOneController != null && Objects.equal(mUsername, username)) {
      L.d("Reusing current controller.");
      // We retain the same user and we have a controller;
      // make sure we continue a pending click if it's the case
      maybeContinueClick();
    } else {
      // We have a user but it doesn't match the one we had before, if any; get a new
      // controller
      resetPlusOne(true);

      mUsername = username;

      mPlusOneController = getPlusOneController(mUsername);

      if (mPlusOneController == null) {
        if (username == null) {
          L.e("can't get an anonymous controller, this button is dead.");
        } else {
          // It seems that this user cannot get a +1 controller; let's
          // use the anon one then
          L.e("can't get controller for user, revert to anonymous.");

          // Recursing with null falls back to the anonymous controller and also voids a pending
          // click. If the anonymous controller is also unavailable, the null branch only logs, so
          // the recursion goes at most one level deep.
          gotUsername(null);
        }
      } else {
        addPlusOneListeners();

        updateView();
      }
    }
  }

  private void addPlusOneListeners() {
    mPlusOneController.addPlusOneListener(Sets.newHashSet(mUri),
        mPlusOneStatusListener);
    // Only signed-in users get an account status. For an anonymous controller mAccountStatus stays
    // null, so maybeContinueClick keeps waiting.
    if (mUsername != null) {
      mPlusOneController.addAccountStatusListener(mAccountStatusListener);
    }
  }

  /**
   * Resets the account status, plusone status and profile image listeners related to the current
   * controller, and optionally forgets about the controller itself.
   */
  private void resetPlusOne(boolean forgetController) {
    if (mPlusOneController != null) {
      L.d("Resetting Controller.");

      // Remove any listeners
      mPlusOneController.removePlusOneListener(mPlusOneStatusListener);
      mPlusOneController.removeAccountStatusListener(mAccountStatusListener);
      for (PlusOneController.ValueListener<Bitmap> listener : mProfileImageListeners) {
        mPlusOneController.removeProfileImageListener(listener);
      }

      mAccountStatus = null;
      mAccountStatusError = false;

      mError = null;
      mPlusOneStatus = null;
      mPlusOneStatusError = false;
    }

    // refresh passes false to keep the controller and only rebuild its listeners and cached state.
    if (forgetController) {
      mPlusOneController = null;
    }
  }

  /**
   * Refresh status objects; typically you would use this when an error has occurred
   * to see if things are back to normal.
   */
  private void refresh() {
    if (mUri != null) {
      resetPlusOne(false);

      addPlusOneListeners();
    }
  }

  /**
   * Update visuals to reflect current state.
   */
  private void updateView() {
    // An error outranks any loaded status, and clicking in this state restarts the whole process.
    if (mError != null) {
      showErrorIcon();
      setErrorText(mError);
      setOnClickListener(mResetOnClickListener);
    } else {
      // No error, check whether the status is loaded
      if (mPlusOneStatus == null) {
        showProgressIcon();
        setText(null);
        // Clicks are ignored until the +1 status has loaded.
        setOnClickListener(null);
      } else {
        if (mPlusOneStatus.value) {
          showOnIcon();
        } else {
          showOffIcon();
        }
        setText(makeAnnotationString(mPlusOneStatus));
        setOnClickListener(mMainOnClickListener);
      }
    }
  }

  /**
   * Check if the user has been waiting for us to continue with the click if the latter
   * has been intercepted to perform setup; if so, continue if all required objects
   * are in place or get ready to handle the necessary failure cases.
   */
  private void maybeContinueClick() {
    if (mClicked) {
      L.d("Continuing click.");

      // A failed fetch must be retried before the click can go on. refresh keeps the controller
      // and leaves mClicked set, so the click resumes from the listeners when fresh values arrive.
      if (mAccountStatusError || mPlusOneStatusError) {
        // One of the previous operations has failed during the statuses fetching,
        // signal refresh so that they get re-fetched
        L.d("Click continue pending: controller has failed getting +1 status objects; refetching");

        refresh();
      } else if (mAccountStatus != null && mPlusOneStatus != null) {
        // Both objects are in place; decide what must be done depending on the
        // user's status.
        mClicked = false;
        if (mAccountStatus.optedIntoPlusOne) {
          L.d("Click completed: user signed up for +1, toggling +1 status");
          togglePlusOne();
        } else {
          L.d("Click completed: asking user to sign up to +1");
          signUpForPlusOne();
        }
      } else {
        L.d("Click continue pending: +1 status objects are still on their way");
      }
    }
  }

  /**
   * Toggles the +1 status of the application.
   */
  private void togglePlusOne() {
    try {
      // Stays true until the next +1 value or error arrives from the controller.
      mResultPending = true;
      // Requests the opposite of the current value, passing along the abuse token that came with
      // it.
      mPlusOneController.edit().setPlusOne(mUri, !mPlusOneStatus.value, mPlusOneStatus.abuseToken);
    } catch (IOException e) {
      // forceDisplayError is true because maybeContinueClick has already cleared mClicked before
      // toggling, so without it a failed edit would never show an error.
      handleException(e, true);
    } catch (PlusOneReader.PlusOneException e) {
      handleException(e, true);
    }
  }

  /**
   * Handles an exception from the +1 fetching process.
   * @param e the exception thrown.
   */
  private void handleException(Exception e) {
    handleException(e, false);
  }

  /**
   * Handles an exception from the +1 fetching process.
   * @param e the exception thrown.
   * @param forceDisplayError if true, display any errors.  If false
   * only display errors if we are currently handling a click.
   */
  private void handleException(Exception e, boolean forceDisplayError) {
    // Cleared on every exception; it becomes true again only when authorization fails during a
    // click.
    mPermissionNeeded = false;
    // Authorization failures never set mError here; they either prompt the user or fall back to
    // the anonymous controller.
    if (e instanceof ApiaryPlusOneApi.PlusOneAuthException) {
      handleAuthException((ApiaryPlusOneApi.PlusOneAuthException) e);
    } else if (mClicked || forceDisplayError) {
      // A real error occurred, the (signed in) user is in trouble, tell them.
      boolean clicked = mClicked;
      if (mClicked) {
        L.d("Can't continue click: a non-authorization error has occurred. Click voided.");
        // Never continue a click that has thrown an exception
        mClicked = false;
      }

      mError = getErrorDescription(e, clicked);
      updateView();
    }
  }

  /**
   * Handles authentication exceptions thrown by the +1 fetching process.  During a click the
   * user is asked to authorize +1; otherwise a signed in user falls back to the default
   * controller.
   * @param e the exception thrown.
   */
  private void handleAuthException(ApiaryPlusOneApi.PlusOneAuthException e) {
    if (mClicked) {
      L.d("Click continue pending: needs user authorization to +1");
      // Prevents a second authorization prompt while the first resolve is still outstanding.
      if (mAuthorizing) {
        // Do nothing, we've already asked the user to authorize +1 from this view;
        // ideally we would not be called here at all.
        L.i("Already asked user to authorize +1, skipping.");
      } else {
        L.i("Asking user to authorize +1...");
        mAuthorizing = true;
        e.resolve(mActivity, new PlusOneController.ValueListener<Void>() {
          @Override
          public void onNewValue(Void v) {
            mAuthorizing = false;

            L.i("+1 authorization successful.");

            // All is well with authorization; try the click again
            maybeContinueClick();
          }

          @Override
          public void onError(Exception e) {
            mAuthorizing = false;

            L.e("+1 authorization failed.", e);

            // The click may already have been voided elsewhere while the user was being asked, so
            // the permission error is only recorded if it is still pending.
            if (mClicked) {
              L.d("Can't continue click: user did not authorize +1");
              // The user did not authorize +1, the click cannot be continued
              mClicked = false;

              mError = getPermissionNeededDescription();
              mPermissionNeeded = true;
            }
            updateView();
          }
        });
      }
    } else if (mUsername != null) {
      L.d("User has not authorized +1, using default controller.");
      // We cannot act as a specific account; fall down to the default controller
      setUpController(null);
    }
  }

  /**
   * Handles a request by the user to add a +1 (plus one).
   */
  protected void signUpForPlusOne() {
    // Offer the user to sign up to +1
    Intent intent = BasePlusOneSignupActivity.makeIntent(mActivity,
        getSignupActivityClass(), mUsername, mUri, mPlusOneStatus.abuseToken);
    mActivity.startActivity(intent);
  }

  /**
   * @return true if we are in the process of adding or removing a +1
   */
  protected final boolean isResultPending() {
    return mResultPending;
  }

  /**
   * Returns the display name of the currently signed in user, or null
   * if no user is currently signed in.
   */
  protected final String getDisplayName() {
    // Null both for anonymous users and before the account status has arrived.
    return (mAccountStatus == null) ? null : mAccountStatus.displayName;
  }

  /**
   * @return the currently signed in user, or null if there is no user signed in
   */
  protected final PlusOnePerson getSignedInUser() {
    return mAccountStatus == null ? null :
        new PlusOnePerson(mAccountStatus.displayName, mAccountStatus.profileImageUrl);
  }

  protected abstract PlusOneController getPlusOneController(String accountName);

  protected abstract void peekUsernameAsync();

  protected abstract void getUsernameAsync();

  protected abstract Class<? extends BasePlusOneSignupActivity> getSignupActivityClass();

  protected abstract CharSequence makeAnnotationString(PlusOne status);

  protected abstract String getErrorDescription(Exception e, boolean fromClick);

  protected abstract String getPermissionNeededDescription();

  protected abstract void setText(CharSequence text);

  protected abstract void showProgressIcon();

  protected abstract void showErrorIcon();

  protected abstract void showOnIcon();

  protected abstract void showOffIcon();

  /**
   * Listener to handle PlusOne account property changes, such as opting in
   * to PlusOne/disengaging from PlusOne in the web.
   */
  private class PlusOneStatusListener implements PlusOneController.ValueListener<PlusOneStatus> {
    @Override
    public void onNewValue(PlusOneStatus status) {
      L.d("Received account status: " + status);

      mAccountStatus = status;
      mAccountStatusError = false;
      updateView();
      maybeContinueClick();
    }

    @Override
    public void onError(Exception e) {
      L.d("Error receiving account status: " + e.getMessage()
          + " (" + e.getClass().getSimpleName() + ")");

      // A flag cleared only by the next successful value suppresses repeated errors. An error
      // after a value has loaded is ignored and the loaded value stays.
      if (mAccountStatus == null && !mAccountStatusError) {
        // Only record the first error
        mAccountStatusError = true;

        // Not forced: account status failures are shown only while a click is pending, unlike +1
        // data failures, which always show.
        handleException(e);
      }
    }
  }

  /**
   * Listener to handle plus one data arriving from the server.
   */
  private class PlusOneListener implements PlusOneController.ValueListener<PlusOne> {
    @Override
    public void onNewValue(PlusOne status) {
      L.d("Received +1 data: " + status);
      // The outside listener is told before this button updates its own state.
      if (mOutsidePlusOneStatusListener != null) {
        mOutsidePlusOneStatusListener.onNewValue(status);
      }
      mPlusOneStatus = status;
      mPlusOneStatusError = false;
      updateView();

      mResultPending = false;
      maybeContinueClick();
    }

    @Override
    public void onError(Exception e) {
      L.d("Error receiving +1 data: " + e.getMessage()
          + " (" + e.getClass().getSimpleName() + ")");

      if (mOutsidePlusOneStatusListener != null) {
        mOutsidePlusOneStatusListener.onError(e);
      }

      // Only the first error before any data is handled, and it is always displayed because
      // without +1 data the button has nothing else to show.
      if (mPlusOneStatus == null && !mPlusOneStatusError) {
        // Only record the first error
        mPlusOneStatusError = true;

        // Handle the error
        handleException(e, true);
      }

      mResultPending = false;
    }
  }
}
