/*
 * Drives the PlusOneButtonWithCounts inside PlusOneExampleActivity under Robolectric, against one
 * PosServer on a local port that every test in the class shares. Each test seeds the server with
 * users and +1s, puts device accounts and their tokens into the shadow AccountManager, picks an
 * account on the application's PlusOneClient and then builds the activity for one URL. The client
 * works on background threads and the button only changes when the main looper is idled, so checks
 * go through waitFor until the button or the server reaches the expected state. Each server-backed
 * test uses a URL of its own, so +1s left on the shared server by other tests do not change its
 * counts.
 */
package com.google.android.plus1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.google.android.plus1.example.PlusOneExampleActivity;
import com.google.android.plus1.example.PlusOneExampleApplication;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import standin.PosServer;

/** The example host's +1 button against the stand-in POS server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PlusOneExampleApplication.class)
public class PlusOneButtonWithCountsTest {

  /**
   * addAccount stores every token under this type, and the refused-token test peeks the same type,
   * so it has to be the type the client asks the AccountManager for.
   */
  private static final String AUTH_TOKEN_TYPE = "Manage your +1's";
  /** One server for the class: PosClient reads its address once, when it is loaded. */
  private static final PosServer SERVER = startServer();

  /**
   * Set by show, so a test can later read the intents that clicks on the button start.
   */
  private Activity mActivity;

  private static PosServer startServer() {
    try {
      PosServer server = new PosServer().start();
      // Runs during class initialisation, so the root URL is in the property before the first test
      // builds an activity.
      System.setProperty("log.tag.PosFrontend", server.rootUrl());
      return server;
    } catch (IOException e) {
      // A server that fails to start fails class initialisation, so every test in the class errors
      // instead of running without a server.
      throw new IllegalStateException(e);
    }
  }

  @AfterClass
  public static void stopServer() {
    // The server lives across all tests and is stopped once, after the last one.
    SERVER.stop();
  }

  /**
   * Adds a com.google account to the shadow AccountManager and stores its token, so a later token
   * request for that account can find it.
   */
  private static void addAccount(String email, String token) {
    AccountManager accountManager = AccountManager.get(RuntimeEnvironment.getApplication());
    Account account = new Account(email, "com.google");
    shadowOf(accountManager).addAccount(account);
    accountManager.setAuthToken(account, AUTH_TOKEN_TYPE, token);
  }

  private static PlusOneClient client() {
    // The cast holds because the @Config application implements PlusOneClient.Provider.
    return ((PlusOneClient.Provider) RuntimeEnvironment.getApplication()).getPlusOneClient();
  }

  private PlusOneButtonWithCounts show(String url) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlusOneExampleActivity.class)
        .setData(Uri.parse(url));
    // setup takes the activity through its start-up lifecycle, so its layout is inflated before
    // findViewById.
    mActivity = Robolectric.buildActivity(PlusOneExampleActivity.class, intent).setup().get();
    return (PlusOneButtonWithCounts) mActivity.findViewById(R.id.plus1_example_button);
  }

  /** Runs the main looper while the client's background threads work, until the condition. */
  private static void waitFor(BooleanSupplier condition) throws InterruptedException {
    // At most 1000 rounds of 10 ms, about ten seconds; each round idles the main looper so results
    // from background threads reach the button.
    for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    // Checked once more, so a condition still false after the last round fails here.
    assertTrue(condition.getAsBoolean());
  }

  private static boolean shows(PlusOneButtonWithCounts button, PlusOneButton.Type type,
      String count) {
    // Reads the button's fields directly; contentEquals compares characters, so any CharSequence
    // holding "2" matches.
    return button.mButtonType == type && count.contentEquals(button.mTextView.getText());
  }

  @Test
  public void showsTheCountOfTheUrlFromTheServer() throws Exception {
    // Two other users' +1s and no account chosen, so the anonymous count is 2 and the button stays
    // OFF.
    SERVER.addPlusOne("carl@example.com", "http://count.example.com/");
    SERVER.addPlusOne("dana@example.com", "http://count.example.com/");
    PlusOneButtonWithCounts button = show("http://count.example.com/");
    waitFor(() -> shows(button, PlusOneButton.Type.OFF, "2"));
  }

  @Test
  public void clickBySignedUpUserPlusOnesTheUrlAndSecondClickRemovesIt() throws Exception {
    String url = "http://toggle.example.com/";
    addAccount("ann@example.com", "ann-token");
    // Ann is known to the server with the same token and the signed-up flag true; carl's +1 makes
    // the start count 1, so the clicks go to 2 and back to 1.
    SERVER.addUser("ann@example.com", "ann-token", "Ann", true);
    SERVER.addPlusOne("carl@example.com", url);
    client().setAccount("ann@example.com");
    PlusOneButtonWithCounts button = show(url);
    waitFor(() -> "Ann".equals(button.getDisplayName())
        && shows(button, PlusOneButton.Type.OFF, "1"));

    button.performClick();
    // Waits on the server record as well as the button, so the click must have reached the server
    // and not only changed the view.
    waitFor(() -> SERVER.hasPlusOne("ann@example.com", url)
        && shows(button, PlusOneButton.Type.ON, "2"));
    button.performClick();
    waitFor(() -> !SERVER.hasPlusOne("ann@example.com", url)
        && shows(button, PlusOneButton.Type.OFF, "1"));
    // After the two clicks only carl's +1 is left.
    assertEquals(1, SERVER.plusOneCount(url));
  }

  @Test
  public void accountThatHasNotSignedUpGetsTheSignUpScreen() throws Exception {
    String url = "http://signup.example.com/";
    addAccount("bob@example.com", "bob-token");
    // The signed-up flag is false, so a click must lead to sign-up instead of a +1.
    SERVER.addUser("bob@example.com", "bob-token", "Bob", false);
    client().setAccount("bob@example.com");
    PlusOneButtonWithCounts button = show(url);
    waitFor(() -> "Bob".equals(button.getDisplayName())
        && shows(button, PlusOneButton.Type.OFF, "0"));

    button.performClick();
    // Robolectric records started activities without launching them, so the sign-up activity is
    // built by hand from this intent.
    Intent signup = shadowOf(mActivity).getNextStartedActivity();
    assertEquals(PlusOneSignupActivity.class.getName(), signup.getComponent().getClassName());
    assertEquals("bob@example.com",
        signup.getStringExtra(BasePlusOneSignupActivity.KEY_USER_NAME));
    Robolectric.buildActivity(PlusOneSignupActivity.class, signup).setup();
    assertEquals("Sign up for Google+",
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    // The click on the sign-up path sent no +1 for Bob.
    assertTrue(!SERVER.hasPlusOne("bob@example.com", url));
  }

  @Test
  public void signUpLoadsTheOptInPageOfTheWebloginToken() throws Exception {
    String optInPage = "https://accounts.example.com/weblogin?for=gil";
    Account gil = new Account("gil@example.com", "com.google");
    shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(gil);
    // The token's value is the page to load, stored under the type makeTokenType builds from the
    // continue URL.
    AccountManager.get(RuntimeEnvironment.getApplication()).setAuthToken(gil,
        BasePlusOneWebSignupActivity.makeTokenType("plusone://continue"), optInPage);
    Intent signup = BasePlusOneSignupActivity.makeIntent(RuntimeEnvironment.getApplication(),
        PlusOneSignupActivity.class, "gil@example.com", Uri.parse("http://gil.example.com/"), null);
    Activity activity = Robolectric.buildActivity(PlusOneSignupActivity.class, signup).setup().get();

    // Accepting the dialog starts the token request; idling the main looper lets its result reach
    // the web view.
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    WebView webView = (WebView) activity.findViewById(R.id.plus1_signup_webview);
    assertEquals(optInPage, shadowOf(webView).getLastLoadedUrl());
  }

  @Test
  public void withNoAccountChosenTheChooserListsTheDevicesAccounts() throws Exception {
    addAccount("ann@example.com", "ann-token");
    addAccount("bob@example.com", "bob-token");
    PlusOneButtonWithCounts button = show("http://choose.example.com/");
    waitFor(() -> shows(button, PlusOneButton.Type.OFF, "0"));

    button.performClick();
    Intent choose = shadowOf(mActivity).getNextStartedActivity();
    assertEquals(ChoosePlusOneAccountActivity.class.getName(),
        choose.getComponent().getClassName());
    Robolectric.buildActivity(ChoosePlusOneAccountActivity.class, choose).setup();
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertArrayEquals(new CharSequence[] {"ann@example.com", "bob@example.com", "Add account"},
        shadowOf(dialog).getItems());
    shadowOf(dialog).clickOnItem(1);
    assertEquals("bob@example.com", client().getAccount());
  }

  @Test
  public void clientRestartedWithASavedAccountSignsOutAndTheNextStartIsAnonymous()
      throws Exception {
    String url = "http://restart.example.com/";
    SharedPreferences saved = RuntimeEnvironment.getApplication()
        .getSharedPreferences("plus1_example", Context.MODE_PRIVATE);
    addAccount("fay@example.com", "fay-token");
    SERVER.addUser("fay@example.com", "fay-token", "Fay", true);
    client().setAccount("fay@example.com");
    // The name is saved in the plus1_example preferences in the background, so the test waits for
    // the key before restarting.
    waitFor(() -> saved.contains("plusone_account_name"));

    restart();
    PlusOneButtonWithCounts button = show(url);
    waitFor(() -> "Fay".equals(button.getDisplayName()));
    assertEquals("fay@example.com", client().getAccount());
    // Signing out must remove the saved name, so the second restart finds none and the client
    // stays anonymous with a null account.
    client().signOut();
    waitFor(() -> !saved.contains("plusone_account_name"));

    restart();
    PlusOneButtonWithCounts next = show(url);
    waitFor(() -> shows(next, PlusOneButton.Type.OFF, "0"));
    assertNull(client().getAccount());
  }

  /** A new start of the process: the application makes its client again over its preferences. */
  private static void restart() {
    // The application object, the AccountManager and the server all carry over; only what onCreate
    // builds is made again.
    RuntimeEnvironment.getApplication().onCreate();
  }

  @Test
  public void refusedTokenEndsInTheErrorState() throws Exception {
    addAccount("eve@example.com", "revoked-token");
    client().setAccount("eve@example.com");
    PlusOneButtonWithCounts button = show("http://refused.example.com/");
    // Without a usable token the button falls back to the anonymous count.
    waitFor(() -> shows(button, PlusOneButton.Type.OFF, "0"));

    button.performClick();
    // Eve has a device token but no user on the server, so the click ends in the error state.
    waitFor(() -> button.mButtonType == PlusOneButton.Type.ERROR);
    assertTrue(button.isPermissionNeededError());
    // The refused token was given back to the AccountManager.
    assertNull(AccountManager.get(mActivity).peekAuthToken(
        new Account("eve@example.com", "com.google"), AUTH_TOKEN_TYPE));
  }
}
