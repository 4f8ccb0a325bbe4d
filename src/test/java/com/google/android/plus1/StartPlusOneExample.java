package com.google.android.plus1;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.plus1.example.PlusOneExampleActivity;
import com.google.android.plus1.example.PlusOneExampleApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.function.BooleanSupplier;

import standin.PosServer;

/**
 * The +1 example's start (README): starts the stand-in POS server with a few users and their
 * +1s on one URL, chooses a signed-up account on the device, launches PlusOneExampleActivity for
 * that URL under PlusOneExampleApplication, lets the main looper idle while the client works and
 * prints the button before and after each of two clicks.
 * Not a test: run it with {@code mvn -q test -Dtest=StartPlusOneExample}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PlusOneExampleApplication.class)
public class StartPlusOneExample {

  private static final String URL = "http://www.example.com/";

  private PosServer mServer;
  private PlusOneButtonWithCounts mButton;

  @Test
  public void start() throws Exception {
    mServer = new PosServer().start();
    // This is set before the client is first asked for, since the client reads its address once.
    System.setProperty("log.tag.PosFrontend", mServer.rootUrl());
    mServer.addUser("ann@example.com", "ann-token", "Ann", true);
    mServer.addUser("carl@example.com", "carl-token", "Carl", true);
    mServer.addUser("dana@example.com", "dana-token", "Dana", true);
    mServer.addPlusOne("carl@example.com", URL);
    mServer.addPlusOne("dana@example.com", URL);
    System.out.println("Stand-in POS server: " + mServer.rootUrl() + ", " + URL + " +1'd by "
        + mServer.plusOneCount(URL) + " users");

    AccountManager accountManager = AccountManager.get(RuntimeEnvironment.getApplication());
    Account account = new Account("ann@example.com", "com.google");
    shadowOf(accountManager).addAccount(account);
    accountManager.setAuthToken(account, "Manage your +1's", "ann-token");
    ((PlusOneClient.Provider) RuntimeEnvironment.getApplication()).getPlusOneClient()
        .setAccount(account.name);
    System.out.println("Device account: " + account.name + " (signed up for +1), chosen");

    Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlusOneExampleActivity.class)
        .setData(Uri.parse(URL));
    mButton = (PlusOneButtonWithCounts) Robolectric.buildActivity(PlusOneExampleActivity.class,
        intent).setup().get().findViewById(R.id.plus1_example_button);
    // The first click waits until Ann's name and the OFF state with the server's count are shown.
    runUntil(() -> "Ann".equals(mButton.getDisplayName()) && shows(PlusOneButton.Type.OFF));
    System.out.println("\n[PlusOneExampleActivity] " + URL + " as " + mButton.getDisplayName()
        + ": button " + mButton.mButtonType + ", count " + mButton.mTextView.getText());

    // Ann's first click +1s the URL and the second takes it back, so the count goes 2, 3, then 2
    // again.
    for (PlusOneButton.Type next : new PlusOneButton.Type[] {PlusOneButton.Type.ON,
        PlusOneButton.Type.OFF}) {
      mButton.performClick();
      runUntil(() -> shows(next));
      System.out.println("  click -> button " + mButton.mButtonType + ", count "
          + mButton.mTextView.getText() + ", popup \"" + text(shadowOf(
              RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView())
          + "\", server count " + mServer.plusOneCount(URL));
    }
    mServer.stop();
  }

  /** Whether the button is in this state and shows the server's count. */
  private boolean shows(PlusOneButton.Type type) {
    // This compares with the server's current count, so it holds only once the button has caught
    // up.
    return mButton.mButtonType == type
        && String.valueOf(mServer.plusOneCount(URL)).contentEquals(mButton.mTextView.getText());
  }

  /** Idles the main looper while the client's background threads work, until the condition. */
  private static void runUntil(BooleanSupplier condition) throws InterruptedException {
    // Unlike the tests' waitFor, this does not assert: after about 10 s it returns and the state
    // is printed as it is.
    for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  /** The texts shown in a view and its children, joined. */
  private static String text(View view) {
    // A TextView, Button included, gives its own text and its children are not visited.
    if (view instanceof TextView) {
      return ((TextView) view).getText().toString();
    }
    StringBuilder text = new StringBuilder();
    // A view that is neither a TextView nor a ViewGroup gives the empty string.
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      String child = text(((ViewGroup) view).getChildAt(i));
      // The separator goes only between non-empty texts, so "A", "", "B" give "A / B".
      text.append(text.length() > 0 && !child.isEmpty() ? " / " : "").append(child);
    }
    return text.toString();
  }
}
