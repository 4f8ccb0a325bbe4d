/*
 * Tests PostNavActivity, the post list, against the shared server. openPostList registers an
 * account and one blog with the given posts, stores the account, opens the screen, and runs the
 * app's services until tab 0 lists as many titles as posts; titles comes from SignInActivityTest.
 * Tests then act through tab 0's list, the action bar, the action mode menu and the confirmation
 * dialogs. They check the server's posts, the started intents, the toasts or the row views. Each
 * test uses its own user and blog ids on the shared server.
 */
package com.google.android.apps.blogger;

import static com.google.android.apps.blogger.BloggerTestServer.SERVER;
import static com.google.android.apps.blogger.BloggerTestServer.addAccount;
import static com.google.android.apps.blogger.BloggerTestServer.runServicesUntil;
import static com.google.android.apps.blogger.SignInActivityTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.apps.blogger.model.BlogPost;
import com.google.android.apps.blogger.provider.PostDbHelper;
import com.google.android.apps.blogger.utils.Preferences;
import com.google.android.apps.blogger.view.PostListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PostNavActivityTest {

  private final Context mContext = RuntimeEnvironment.getApplication();

  /** Opens the post list of a signed-in account whose blog holds the posts, oldest first. */
  private PostNavActivity openPostList(String userId, String blogId, String... posts)
      throws Exception {
    addAccount(userId + "@example.com", userId);
    // The blog's url is built from the user id, and its title is Blog followed by the blog id.
    SERVER.addBlog(userId, blogId, "Blog " + blogId, "http://" + userId + ".example.com/",
        true, "9" + blogId);
    for (String title : posts) {
      // Posts are added in the order given, each with a body of its title plus body in a
      // paragraph.
      SERVER.addPost(blogId, title, "<p>" + title + " body</p>", false);
    }
    Preferences.setAccountName(mContext, userId + "@example.com");
    PostNavActivity nav = Robolectric.buildActivity(PostNavActivity.class).setup().get();
    // titles is checked for null before size, since the list may not be loaded yet; waiting for
    // the full count avoids reading a partial list.
    runServicesUntil(() -> titles(nav, 0) != null && titles(nav, 0).size() == posts.length);
    return nav;
  }

  /**
   * Returns the ListView of the PostListView showing tab 0, or null if none is.
   */
  private static ListView allPosts(PostNavActivity nav) {
    for (PostListView postList : nav.getPostLists()) {
      if (postList.getCurrentTabIndex() == 0) {
        return postList.getListView();
      }
    }
    return null;
  }

  @Test
  public void anAccountWithoutBlogsGetsTheNoBlogsDialog() throws Exception {
    addAccount("nav-ida@example.com", "nav-ida");
    Preferences.setAccountName(mContext, "nav-ida@example.com");
    // The server has no blog for this account. The screen's fetch leads to the no-blogs dialog,
    // which clears the stored account name, and that ends the wait.
    Robolectric.buildActivity(PostNavActivity.class).setup();
    // the no-blogs dialog forgets the account
    runServicesUntil(() -> Preferences.getAccountName(mContext) == null);

    assertEquals(mContext.getString(R.string.dialog_no_blogs_title),
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
  }

  @Test
  public void pickingTheSecondBlogInTheActionBarListsItsPosts() throws Exception {
    // Blog 642 is added for nav-eli before openPostList adds the account and blog 641; 641 is
    // stored as current.
    SERVER.addBlog("nav-eli", "642", "Second blog", "http://second.example.com/", true, "9642");
    SERVER.addPost("642", "Autumn", "<p>Autumn body</p>", false);
    Preferences.setBlogId(mContext, "641");
    PostNavActivity nav = openPostList("nav-eli", "641", "Winter");

    // the other of the two blogs in the action bar's list
    nav.getActionBar()
        .setSelectedNavigationItem(1 - nav.getActionBar().getSelectedNavigationIndex());
    shadowOf(Looper.getMainLooper()).idle();

    // The selection stores the new blog id and starts a new post list. The test builds that
    // started intent as a second screen and waits for its tab 0 to list Autumn.
    assertEquals("642", Preferences.getBlogId(mContext));
    PostNavActivity second = Robolectric.buildActivity(PostNavActivity.class,
        shadowOf(nav).getNextStartedActivity()).setup().get();
    runServicesUntil(() -> Arrays.asList("Autumn").equals(titles(second, 0)));
    assertEquals("Second blog", second.getTitle().toString());
  }

  @Test
  public void aTapOnAPostOpensItInTheWebView() throws Exception {
    PostNavActivity nav = openPostList("nav-fay", "651", "Spring");
    ListView list = allPosts(nav);

    // Clicks position 0 with no row view, passing that row's id.
    list.performItemClick(null, 0, list.getItemIdAtPosition(0));

    Intent opened = shadowOf(nav).getNextStartedActivity();
    assertEquals(BloggerWebViewActivity.class.getName(), opened.getComponent().getClassName());
    // The opened intent carries the clicked post's row id and a blogger_url that begins with the
    // server's root url.
    assertEquals(list.getItemIdAtPosition(0), opened.getLongExtra("post_row_id", -1));
    assertEquals(SERVER.rootUrl(), opened.getStringExtra("blogger_url")
        .substring(0, SERVER.rootUrl().length()));
  }

  @Test
  @Config(qualifiers = "sw600dp")
  public void onATabletATapShowsThePostsPreview() throws Exception {
    PostNavActivity nav = openPostList("nav-gus", "661", "Summer");
    ListView list = allPosts(nav);

    list.performItemClick(null, 0, list.getItemIdAtPosition(0));
    runServicesUntil(() -> nav.findViewById(R.id.preview_title) != null);

    assertEquals("Summer", ((TextView) nav.findViewById(R.id.preview_title)).getText().toString());
  }

  @Test
  public void checkingTwoPostsAndDeletingThemRemovesThem() throws Exception {
    PostNavActivity nav = openPostList("nav-hal", "671", "One", "Two", "Three");
    ListView list = allPosts(nav);
    // Checks One and Three, at positions 0 and 2, through the checkbox in a fresh row view of
    // each.
    for (int position : new int[] {0, 2}) {
      nav.checkBoxClicked(list.getAdapter().getView(position, null, list)
          .findViewById(R.id.blog_list_checkbox));
    }
    assertEquals(2, nav.getCheckedBoxIds().size());

    // Delete from the action mode's menu shows a confirmation; confirming starts the delete, and
    // the wait ends when only Two is listed.
    nav.getActionMode().getMenu().performIdentifierAction(R.id.menu_delete, 0);
    AlertDialog confirmation = ShadowAlertDialog.getLatestAlertDialog();
    confirmation.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    runServicesUntil(() -> Arrays.asList("Two").equals(titles(nav, 0)));

    assertEquals(1, SERVER.posts("671").size());
    assertEquals("Two", SERVER.posts("671").get(0).title);
  }

  @Test
  public void aPostBeingPublishedCannotBeChecked() throws Exception {
    PostNavActivity nav = openPostList("nav-ivy", "681", "Autumn");
    ListView list = allPosts(nav);
    // Marks the post as publishing straight in the provider; the wait ends when the row shows the
    // publishing status text.
    PostDbHelper.updateStatus(mContext, list.getItemIdAtPosition(0), BlogPost.STATUS_PUBLISHING);
    String publishing = mContext.getString(R.string.post_status_publishing);
    runServicesUntil(() -> publishing.equals(((TextView) list.getAdapter().getView(0, null, list)
        .findViewById(R.id.status)).getText().toString()));

    assertFalse(list.getAdapter().getView(0, null, list).findViewById(R.id.blog_list_checkbox)
        .isEnabled());
  }

  @Test
  public void offlineThePublishedTabListsTheMockPostAndDeletingItReportsSuccess()
      throws Exception {
    // With MOCK set to TRUE, both tabs list MockPost4 and the delete reports success, even though
    // nav-mock is never added to the server or the AccountManager.
    System.setProperty("MOCK", "TRUE");
    try {
      Preferences.setAccountName(mContext, "nav-mock@example.com");
      ActivityController<PostNavActivity> controller =
          Robolectric.buildActivity(PostNavActivity.class).setup();
      PostNavActivity nav = controller.get();
      runServicesUntil(() -> Arrays.asList("MockPost4").equals(titles(nav, 0)));
      assertEquals(Arrays.asList("MockPost4"), titles(nav, 1));

      ListView list = allPosts(nav);
      nav.checkBoxClicked(list.getAdapter().getView(0, null, list)
          .findViewById(R.id.blog_list_checkbox));
      nav.getActionMode().getMenu().performIdentifierAction(R.id.menu_delete, 0);
      ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE)
          .performClick();
      // Waits for any toast and then checks that it is the delete success text.
      runServicesUntil(() -> ShadowToast.getTextOfLatestToast() != null);

      assertEquals(mContext.getString(R.string.notification_post_delete_success),
          ShadowToast.getTextOfLatestToast());
      controller.pause().stop().destroy();
    } finally {
      // Cleared in finally, so the property is gone for later tests even when an assertion fails.
      System.clearProperty("MOCK");
    }
  }
}
