/*
 * Walks the app from sign-in to the post list the way a user would, and prints each screen instead
 * of asserting. One account and a blog with three posts are seeded on SERVER. The account dialog's
 * choices are printed and the first one is picked, then the post list activity is built from the
 * intent the sign-in starts. Each tab's rows are rendered through its adapter and printed with
 * status and, when shown, labels.
 */
package com.google.android.apps.blogger;

import static com.google.android.apps.blogger.BloggerTestServer.SERVER;
import static com.google.android.apps.blogger.BloggerTestServer.addAccount;
import static com.google.android.apps.blogger.BloggerTestServer.runServicesUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.apps.blogger.view.PostListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The program's start (README): launches SignInActivity on Robolectric against the stand-in
 * server, with an account on the device and a seeded blog with posts, runs the flow as Android
 * would (started services run, the main looper idles) and prints what each screen shows.
 * Not a test: run it with {@code mvn -q test -Dtest=StartBlogger}.
 */
@RunWith(RobolectricTestRunner.class)
public class StartBlogger {

  /**
   * Tab names are indexed by getCurrentTabIndex, so their order must match the tab indexes
   * PostNavActivity uses; the array's length is also the number of lists the start waits for.
   */
  private static final String[] TABS = {"All", "Published", "Drafts"};

  @Test
  public void start() throws Exception {
    addAccount("writer@example.com", "writer");
    // The strings after the album id become the blog's labels, as BloggerServiceTest reads back
    // with "cats".
    SERVER.addBlog("writer", "1001", "Notes from the road", "http://road.example.com/", true,
        "2001", "travel", "food");
    SERVER.addPost("1001", "Leaving home", "<p>Packed and gone.</p>", false, "travel");
    // A post with two labels, which show in its row's labels text.
    SERVER.addPost("1001", "First stop", "<p>Lunch by the lake.</p>", false, "food", "travel");
    // true marks this post as a draft, so it lists under the Drafts tab.
    SERVER.addPost("1001", "Plans for tomorrow", "<p>Maybe the hills.</p>", true);
    System.out.println("Stand-in Blogger server: " + SERVER.rootUrl());
    System.out.println("Device account: writer@example.com (Blogger and Picasa tokens)");

    SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
    // The account dialog comes from service work, so services run until it exists.
    runServicesUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
    AlertDialog accounts = ShadowAlertDialog.getLatestAlertDialog();
    ListView choices = accounts.getListView();
    System.out.println("\n[SignInActivity] " + shadowOf(accounts).getTitle());
    for (int i = 0; i < choices.getAdapter().getCount(); i++) {
      System.out.println("  " + choices.getAdapter().getItem(i));
    }
    System.out.println("  -> choosing " + choices.getAdapter().getItem(0));
    // Position 0 holds the one account added here.
    choices.performItemClick(null, 0, 0);

    runServicesUntil(() -> shadowOf(signIn).peekNextStartedActivity() != null);
    Intent next = shadowOf(signIn).getNextStartedActivity();
    PostNavActivity nav = Robolectric.buildActivity(PostNavActivity.class, next).setup().get();
    // Waits until all three tabs are built and the first tab shows every post SERVER holds for the
    // blog, here 3, so nothing is printed from a half-filled list.
    runServicesUntil(() -> nav.getPostLists().length == TABS.length
        && rowCount(nav.getPostLists()[0]) == SERVER.posts("1001").size());

    System.out.println("\n[PostNavActivity] account " + nav.getAccount() + ", blog \""
        + nav.getBlog().getTitle() + "\" (" + nav.getBlog().getUrl() + ")");
    for (PostListView postList : nav.getPostLists()) {
      System.out.println("  Tab " + TABS[postList.getCurrentTabIndex()] + ":");
      ListView list = postList.getListView();
      for (int i = 0; i < rowCount(postList); i++) {
        // Rows are rendered through the adapter with no recycled view, as the list would draw
        // them, so the printed text is what the screen shows.
        View row = list.getAdapter().getView(i, null, list);
        // The labels part is added only when the row's labels view is visible; rows with it hidden
        // print title and status alone.
        System.out.println("    " + text(row, R.id.title) + "  [" + text(row, R.id.status) + "]"
            + (row.findViewById(R.id.labels).getVisibility() == View.VISIBLE
                ? "  labels: " + text(row, R.id.labels) : ""));
      }
    }
  }

  private static int rowCount(PostListView postList) {
    ListAdapter adapter = postList.getListView().getAdapter();
    return adapter.getCount() - PostListView.COUNT_FOOTER_NO_POSTS;
  }

  private static String text(View row, int id) {
    return ((TextView) row.findViewById(id)).getText().toString();
  }
}
