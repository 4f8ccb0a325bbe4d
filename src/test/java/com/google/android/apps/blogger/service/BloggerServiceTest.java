package com.google.android.apps.blogger.service;

import static com.google.android.apps.blogger.BloggerTestServer.SERVER;
import static com.google.android.apps.blogger.BloggerTestServer.addAccount;
import static com.google.android.apps.blogger.BloggerTestServer.runServicesUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.google.android.apps.blogger.binding.AppSession;
import com.google.android.apps.blogger.binding.AppSessionListener;
import com.google.android.apps.blogger.model.Blog;
import com.google.android.apps.blogger.model.BlogEntity;
import com.google.android.apps.blogger.provider.BlogDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BloggerServiceTest {

  private final Context mContext = RuntimeEnvironment.getApplication();
  private final List<Integer> mCodes = new ArrayList<Integer>();
  private final AppSessionListener mListener = new AppSessionListener() {
    @Override
    public void onBlogsGetComplete(AppSession session, String account, int statusCode,
        String responseData, Exception error, List<BlogEntity> blogs) {
      mCodes.add(statusCode);
    }
  };

  private void fetchBlogs(String account) throws Exception {
    AppSession.getActiveSession().addListener(mListener);
    AppSession.getActiveSession().getBlogs(mContext, account);
    runServicesUntil(() -> !mCodes.isEmpty());
    AppSession.getActiveSession().removeListener(mListener);
  }

  @Test
  public void fetchesAndStoresTheAccountsBlogs() throws Exception {
    addAccount("ann@example.com", "ann");
    SERVER.addBlog("ann", "11", "Ann's notes", "http://notes.example.com/", true, "501", "cats");
    SERVER.addBlog("ann", "12", "Ann's trips", "http://trips.example.com/", false, "502");

    fetchBlogs("ann@example.com");

    assertEquals(Integer.valueOf(200), mCodes.get(0));
    List<Blog> blogs = BlogDbHelper.queryBlogs(mContext, "ann@example.com");
    assertEquals(2, blogs.size());
    assertEquals("Ann's notes", blogs.get(0).getTitle());
    assertEquals("http://notes.example.com/", blogs.get(0).getUrl());
    assertEquals("cats", blogs.get(0).getLabels());
    assertEquals("502", blogs.get(1).getPicasaAlbumId());
  }

  @Test
  public void aRefusedTokenStoresNoBlogs() throws Exception {
    Account bob = addAccount("bob@example.com", "bob");
    SERVER.addBlog("bob", "21", "Bob's blog", "http://bob.example.com/", true, "601");
    AccountManager.get(mContext).setAuthToken(bob, "blogger", "refused");

    fetchBlogs("bob@example.com");

    assertEquals(Integer.valueOf(401), mCodes.get(0));
    assertTrue(BlogDbHelper.queryBlogs(mContext, "bob@example.com").isEmpty());
  }

  @Test
  public void theOfflineModeStoresTheMockBlog() throws Exception {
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

  @Test
  public void theOfflineServiceRestartedWithNoRequestDoesNotCrash() {
    // what the system delivers when it restarts a sticky service after killing the process
    Robolectric.buildService(MockBloggerService.class).create().get().onStartCommand(null, 0, 1);
  }
}
