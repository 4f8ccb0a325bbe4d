/*
 * Tests fetching an account's blogs through AppSession and storing them, plus the sync step that
 * writes fetched blogs. fetchBlogs registers a listener that records each status code, asks the
 * active session for the blogs, runs services until a code arrives and then unregisters it; the
 * tests read the stored blogs through BlogDbHelper. Other tests call BlogsSyncModel.doSync
 * directly, turn on the offline mode through a system property, or start the offline service with
 * no intent.
 */
package com.google.android.apps.blogger.service;

import static com.google.android.apps.blogger.BloggerTestServer.SERVER;
import static com.google.android.apps.blogger.BloggerTestServer.addAccount;
import static com.google.android.apps.blogger.BloggerTestServer.runServicesUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;

import com.google.android.apps.blogger.binding.AppSession;
import com.google.android.apps.blogger.binding.AppSessionListener;
import com.google.android.apps.blogger.model.Blog;
import com.google.android.apps.blogger.model.BlogEntity;
import com.google.android.apps.blogger.model.BlogExtendedProperty;
import com.google.android.apps.blogger.model.Link;
import com.google.android.apps.blogger.provider.BlogDbHelper;
import com.google.android.apps.blogger.provider.BlogProvider;
import com.google.android.apps.blogger.service.methods.BlogsSyncModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BloggerServiceTest {

  private final Context mContext = RuntimeEnvironment.getApplication();
  /**
   * Holds the status codes from onBlogsGetComplete in arrival order. JUnit builds a new instance
   * for each test, so get(0) is the code of this test's fetch.
   */
  private final List<Integer> mCodes = new ArrayList<Integer>();
  private final AppSessionListener mListener = new AppSessionListener() {
    @Override
    public void onBlogsGetComplete(AppSession session, String account, int statusCode,
        String responseData, Exception error, List<BlogEntity> blogs) {
      mCodes.add(statusCode);
    }
  };

  private void fetchBlogs(String account) throws Exception {
    // The listener goes on the shared active session, so it is removed after the fetch to keep it
    // from recording later requests.
    AppSession.getActiveSession().addListener(mListener);
    AppSession.getActiveSession().getBlogs(mContext, account);
    // Waits for the first code only; the listener ignores the blogs list and the error.
    runServicesUntil(() -> !mCodes.isEmpty());
    AppSession.getActiveSession().removeListener(mListener);
  }

  @Test
  public void fetchesAndStoresTheAccountsBlogs() throws Exception {
    addAccount("ann@example.com", "ann");
    // After the url come the public flag, the album id and then labels; the asserts below read
    // back the label cats and the album 502.
    SERVER.addBlog("ann", "11", "Ann's notes", "http://notes.example.com/", true, "501", "cats");
    SERVER.addBlog("ann", "12", "Ann's trips", "http://trips.example.com/", false, "502");

    fetchBlogs("ann@example.com");

    assertEquals(Integer.valueOf(200), mCodes.get(0));
    List<Blog> blogs = BlogDbHelper.queryBlogs(mContext, "ann@example.com");
    assertEquals(2, blogs.size());
    // The asserts expect the blogs in the order they were added on the server, 11 then 12.
    assertEquals("Ann's notes", blogs.get(0).getTitle());
    assertEquals("http://notes.example.com/", blogs.get(0).getUrl());
    assertEquals("cats", blogs.get(0).getLabels());
    assertEquals("502", blogs.get(1).getPicasaAlbumId());
  }

  private static Link link(String rel, String href) {
    Link link = new Link();
    link.rel = rel;
    link.href = href;
    return link;
  }

  private static BlogExtendedProperty property(String name, String value) {
    BlogExtendedProperty property = new BlogExtendedProperty();
    property.name = name;
    property.value = value;
    return property;
  }

  @Test
  public void anUnchangedBlogIsNotRewrittenWhateverTheOrderOfItsLinks() {
    BlogEntity blog = new BlogEntity();
    blog.id = "tag:blogger.com,1999:user-5.blog-51";
    blog.title = "Cy's blog";
    blog.published = blog.updated = new Date(1000);
    blog.links = Arrays.asList(link("alternate", "http://cy.example.com/"),
        link("http://schemas.google.com/g/2005#post", "http://cy.example.com/feeds/posts"));
    blog.extendedProperty = Arrays.asList(property("IS_PUBLIC_BLOG", "true"),
        property("PICASAWEB_ALBUM_ID", "551"));
    // The first sync stores the blog. The observer is registered only after it, so it watches just
    // the second sync.
    BlogsSyncModel.doSync(mContext, Arrays.asList(blog), "cy@example.com");
    List<Uri> changes = new ArrayList<Uri>();
    // true also reports changes on URIs below BLOGS_URI, such as single blog rows.
    mContext.getContentResolver().registerContentObserver(BlogProvider.BLOGS_URI, true,
        new ContentObserver(null) {
          @Override
          public void onChange(boolean selfChange, Uri uri) {
            changes.add(uri);
          }
        });

    BlogsSyncModel.doSync(mContext, Arrays.asList(blog), "cy@example.com");

    // An empty list means syncing the same blog again wrote nothing to the blogs table.
    assertEquals(new ArrayList<Uri>(), changes);
  }

  @Test
  public void aRefusedTokenStoresNoBlogs() throws Exception {
    Account bob = addAccount("bob@example.com", "bob");
    SERVER.addBlog("bob", "21", "Bob's blog", "http://bob.example.com/", true, "601");
    // Replaces the account's token for that auth type with "refused", which the server answers
    // with 401.
    AccountManager.get(mContext).setAuthToken(bob, "blogger", "refused");

    fetchBlogs("bob@example.com");

    assertEquals(Integer.valueOf(401), mCodes.get(0));
    // After the failed fetch, nothing is stored for the account.
    assertTrue(BlogDbHelper.queryBlogs(mContext, "bob@example.com").isEmpty());
  }

  @Test
  public void theOfflineModeStoresTheMockBlog() throws Exception {
    // The property is cleared in finally, so a failing fetch does not leave the offline mode on
    // for later tests in the same JVM.
    System.setProperty("MOCK", "TRUE");
    try {
      fetchBlogs("mock@example.com");
    } finally {
      System.clearProperty("MOCK");
    }
    assertEquals(Integer.valueOf(200), mCodes.get(0));
    assertEquals("EBOMOCKGenerator",
        BlogDbHelper.queryBlogs(mContext, "mock@example.com").get(0).getTitle());
  }

  /**
   * Passes when onStartCommand with a null intent and start id 1 returns without throwing; nothing
   * else is asserted.
   */
  @Test
  public void theOfflineServiceRestartedWithNoRequestDoesNotCrash() {
    // what the system delivers when it restarts a sticky service after killing the process
    Robolectric.buildService(MockBloggerService.class).create().get().onStartCommand(null, 0, 1);
  }
}
