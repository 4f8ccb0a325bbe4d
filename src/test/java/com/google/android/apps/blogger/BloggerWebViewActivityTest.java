/*
 * Tests BloggerWebViewActivity under Robolectric against the shared BloggerTestServer. Each test
 * signs an account in and has the app's services fetch its blog, and for the delete test its
 * posts, through runServicesUntil. It then opens the screen on the blog or post url and checks
 * what the web view loaded, the share action or the delete. @Config puts LoadingWebView in place
 * of Robolectric's WebView shadow for the whole class. open stores the controller in mController
 * and close tears it down after each test, so every test must call open.
 */
package com.google.android.apps.blogger;

import static com.google.android.apps.blogger.BloggerTestServer.SERVER;
import static com.google.android.apps.blogger.BloggerTestServer.addAccount;
import static com.google.android.apps.blogger.BloggerTestServer.runServicesUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.PopupMenu;

import com.google.android.apps.blogger.binding.AppSession;
import com.google.android.apps.blogger.model.BlogPost;
import com.google.android.apps.blogger.provider.BlogProvider;
import com.google.android.apps.blogger.provider.PostDbHelper;
import com.google.android.apps.blogger.utils.Preferences;
import com.google.android.plus1.util.WebloginAuthenticationHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The blog or a post in the web view, as the blog screens open it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BloggerWebViewActivityTest.LoadingWebView.class)
public class BloggerWebViewActivityTest {

  /** Robolectric's web view, whose pages finish loading; keeps the urls loaded, in order. */
  @Implements(WebView.class)
  public static class LoadingWebView extends ShadowWebView {
    /**
     * Static, so it keeps urls across web views and across tests; a test that checks the sequence
     * clears it just before open.
     */
    static final List<String> sLoaded = new ArrayList<String>();

    @Implementation
    @Override
    protected void loadUrl(String url) {
      // Recording before the callbacks fire keeps the list in call order: if a finish callback
      // loads another url from inside this call, that url lands after this one.
      sLoaded.add(url);
      // Fires the client's page callbacks at once, so the activity sees each page finish without
      // any loading. super.loadUrl then sets the last loaded url that loadedUrl reads.
      performSuccessfulPageLoadClientCallbacks();
      super.loadUrl(url);
    }
  }

  private final Context mContext = RuntimeEnvironment.getApplication();
  /**
   * The one active session, shared with the app's screens; signIn calls it directly to request
   * blogs and posts.
   */
  private final AppSession mSession = AppSession.getActiveSession();
  private ActivityController<BloggerWebViewActivity> mController;

  /** Ends the screen, so its listener leaves the shared session. */
  @After
  public void close() {
    // mController is set only by open, so a test that never reaches open fails here too.
    mController.pause().stop().destroy();
  }

  /** A signed-in account whose one blog has been fetched. */
  private Account signIn(String user, String blogId) throws Exception {
    // addAccount registers the user's token both on the server and in the device's AccountManager.
    Account account = addAccount(user + "@example.com", user);
    SERVER.addBlog(user, blogId, user + "'s blog", "http://" + user + ".example.com/", true,
        "album-" + user);
    // Stores the account and blog as the current ones before any screen opens.
    Preferences.setAccountName(mContext, account.name);
    Preferences.setBlogId(mContext, blogId);
    mSession.getBlogs(mContext, account.name);
    // The blog request starts a service; this runs it until the session has no blog fetch pending
    // for the account, so the blog is stored before the test goes on.
    runServicesUntil(() -> !mSession.isBlogsGetPending(account.name));
    return account;
  }

  private BloggerWebViewActivity open(String url, long postRowId) {
    Intent intent = new Intent(mContext, BloggerWebViewActivity.class)
        .putExtra("blogger_url", url).putExtra("is_blog", true);
    // A row id below zero means no post, so the extra is left out; only the delete test passes a
    // real row id.
    if (postRowId >= 0) {
      intent.putExtra("post_row_id", postRowId);
    }
    mController = Robolectric.buildActivity(BloggerWebViewActivity.class, intent).setup();
    BloggerWebViewActivity activity = mController.get();
    // setup has already run the lifecycle up to resume; idling the main looper runs the work it
    // posted, such as the page loads.
    shadowOf(Looper.getMainLooper()).idle();
    return activity;
  }

  private static String loadedUrl(BloggerWebViewActivity activity) {
    return shadowOf((WebView) activity.findViewById(R.id.blogger_webview_container))
        .getLastLoadedUrl();
  }

  @Test
  public void signsInOnTheWebThenLoadsTheBlogsMobilePage() throws Exception {
    Account account = signIn("wes", "101");
    // Builds the account token type under which the activity looks up a web-login url for
    // blogger_url; storing loginUrl under it makes the screen load that url first.
    String tokenType = WebloginAuthenticationHelper.makeWebloginTokenType("blogger",
        mContext.getString(R.string.blogger_url));
    String loginUrl = SERVER.rootUrl() + "accounts/weblogin?user=wes";
    AccountManager.get(mContext).setAuthToken(account, tokenType, loginUrl);

    LoadingWebView.sLoaded.clear();
    BloggerWebViewActivity activity = open("http://wes.example.com/", -1);
    assertEquals(Arrays.asList(loginUrl, "http://wes.example.com/?m=1"), LoadingWebView.sLoaded);
    assertEquals("http://wes.example.com/?m=1", loadedUrl(activity));
    assertTrue(Preferences.getLastAutoLoginTime(mContext) > 0);
  }

  @Test
  public void sharesTheBlogsTitleAndUrl() throws Exception {
    signIn("xan", "111");
    BloggerWebViewActivity activity = open("http://xan.example.com/", -1);
    assertEquals("http://xan.example.com/?m=1", loadedUrl(activity));

    // the options menu as the framework builds it, with the share action
    Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
    activity.onCreateOptionsMenu(menu);
    activity.onPrepareOptionsMenu(menu);
    assertTrue(menu.findItem(R.id.action_share).isVisible());
    assertFalse(menu.findItem(R.id.menu_share).isVisible());
    // The provider's default action starts an intent that wraps the share intent in EXTRA_INTENT,
    // which is read next.
    assertTrue(menu.findItem(R.id.action_share).getActionProvider().onPerformDefaultAction());
    Intent share = shadowOf(activity).getNextStartedActivity()
        .getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, share.getAction());
    assertEquals("text/plain", share.getType());
    // The blog's title, a space, then its url, as signIn stored them on the server.
    assertEquals("xan's blog http://xan.example.com/", share.getStringExtra(Intent.EXTRA_TEXT));
  }

  @Test
  public void deletesThePostItShowsAfterAPause() throws Exception {
    Account account = signIn("yul", "121");
    SERVER.addPost("121", "Gone soon", "<p>bye</p>", false);
    mSession.getPosts(mContext, account.name, false);
    // Waits until the provider holds row ids for blog 121; the first one is the post just added.
    runServicesUntil(() -> PostDbHelper.getPostRowIds(mContext, "121") != null);
    long rowId = PostDbHelper.getPostRowIds(mContext, "121")[0];
    // Opens the post's stored url together with its row id, so the delete menu acts on that post.
    BloggerWebViewActivity activity = open(PostDbHelper.getPostUrl(mContext, rowId), rowId);
    // as when the share chooser or the compose screen covered it
    mController.pause().resume();

    shadowOf(activity).clickMenuItem(R.id.menu_delete);
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    // The delete runs in a service; the screen finishes itself once it is done, which ends the
    // wait.
    runServicesUntil(activity::isFinishing);
    assertEquals(mContext.getString(R.string.notification_post_delete_success),
        ShadowToast.getTextOfLatestToast());
    // The post is gone from both the server and the provider.
    assertTrue(SERVER.posts("121").isEmpty());
    assertNull(BlogPost.readFromContentUri(mContext,
        Uri.withAppendedPath(BlogProvider.POSTS_URI, String.valueOf(rowId))));
  }
}
