/*
 * Tests the sign-in flow on Robolectric against the shared test SERVER. Accounts and blogs are
 * seeded through BloggerTestServer, SignInActivity is built, and runServicesUntil runs started
 * services and the looper until a condition holds. openPostList takes the intent the sign-in
 * starts and builds PostNavActivity from it. titles reads back what one tab's list shows, so the
 * tests can wait for the lists to fill in.
 */
package com.google.android.apps.blogger;

import static com.google.android.apps.blogger.BloggerTestServer.SERVER;
import static com.google.android.apps.blogger.BloggerTestServer.addAccount;
import static com.google.android.apps.blogger.BloggerTestServer.runServicesUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.android.apps.blogger.utils.Preferences;
import com.google.android.apps.blogger.view.PostListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {

  private final Context mContext = RuntimeEnvironment.getApplication();

  /** Runs the sign-in until it opens the post list, and opens that as Android would. */
  static PostNavActivity openPostList(SignInActivity signIn) throws Exception {
    // Waits by peeking, so the intent stays queued for getNextStartedActivity to take on the next
    // line.
    runServicesUntil(() -> shadowOf(signIn).peekNextStartedActivity() != null);
    Intent intent = shadowOf(signIn).getNextStartedActivity();
    // Fails at once if the sign-in started anything other than the post list.
    assertEquals(PostNavActivity.class.getName(), intent.getComponent().getClassName());
    return Robolectric.buildActivity(PostNavActivity.class, intent).setup().get();
  }

  /** The titles the tab's list shows, or null while the tab is not built. */
  static List<String> titles(PostNavActivity nav, int tab) {
    // When no list has this tab index yet, the method returns null rather than an empty list, so a
    // tab that is not built yet is told apart from one built with no posts.
    for (PostListView postList : nav.getPostLists()) {
      if (postList.getCurrentTabIndex() == tab) {
        ListAdapter adapter = postList.getListView().getAdapter();
        List<String> titles = new ArrayList<String>();
        // The adapter count includes COUNT_FOOTER_NO_POSTS extra rows; reading from position 0 up
        // to count minus that number takes only post rows, e.g. 2 posts give 2 titles.
        for (int i = 0; i < adapter.getCount() - PostListView.COUNT_FOOTER_NO_POSTS; i++) {
          // Each post row's item is a Cursor on that row, and the title is read by its column
          // name.
          Cursor post = (Cursor) adapter.getItem(i);
          titles.add(post.getString(post.getColumnIndex("title")));
        }
        return titles;
      }
    }
    return null;
  }

  @Test
  public void withNoAccountShowsTheNoAccountsDialog() throws Exception {
    // No account was added, so the sign-in has none to offer.
    Robolectric.buildActivity(SignInActivity.class).setup();
    // The dialog comes from service work, so the test polls for it rather than checking right
    // after setup.
    runServicesUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

    assertEquals(mContext.getString(R.string.dialog_no_accounts_title),
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
  }

  @Test
  public void signsInTheAccountAndListsItsBlogsPostsByTab() throws Exception {
    addAccount("carl@example.com", "signin-carl");
    SERVER.addBlog("signin-carl", "631", "Carl's kitchen", "http://kitchen.example.com/", true,
        "701");
    SERVER.addPost("631", "Soup", "<p>Hot</p>", false, "food");
    SERVER.addPost("631", "Bread", "<p>Warm</p>", true);
    // With the account name already stored, this test expects no account dialog and goes straight
    // to openPostList.
    Preferences.setAccountName(mContext, "carl@example.com");

    SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
    PostNavActivity nav = openPostList(signIn);
    // Tab 0 must show both posts, Bread before Soup even though Bread was added second, and tab 2
    // only Bread, the post added with the draft flag true.
    runServicesUntil(() -> Arrays.asList("Bread", "Soup").equals(titles(nav, 0))
        && Arrays.asList("Bread").equals(titles(nav, 2)));

    assertEquals("Carl's kitchen", nav.getBlog().getTitle());
    // Signing in also stores the opened blog's id as the current blog.
    assertEquals("631", Preferences.getBlogId(mContext));
  }

  @Test
  public void choosingOneOfTwoAccountsSignsItIn() throws Exception {
    addAccount("dana@example.com", "signin-dana");
    addAccount("emil@example.com", "signin-emil");
    SERVER.addBlog("signin-emil", "641", "Emil's garden", "http://garden.example.com/", true,
        "801");
    SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
    runServicesUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

    AlertDialog accounts = ShadowAlertDialog.getLatestAlertDialog();
    ListView choices = accounts.getListView();
    // Two accounts give three rows; only the first two are checked, and they are the account names
    // in the order they were added.
    assertEquals(3, choices.getAdapter().getCount());
    assertEquals("dana@example.com", choices.getAdapter().getItem(0));
    assertEquals("emil@example.com", choices.getAdapter().getItem(1));
    // Position 1 picks emil, whose token owns blog 641.
    choices.performItemClick(null, 1, 1);
    PostNavActivity nav = openPostList(signIn);
    // The blog is loaded after the list opens, so the test waits for it before reading its title.
    runServicesUntil(() -> nav.getBlog() != null);

    assertEquals("emil@example.com", nav.getAccount());
    assertEquals("Emil's garden", nav.getBlog().getTitle());
  }
}
