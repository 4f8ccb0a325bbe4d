/*
 * Sends post, photo and place requests through the active AppSession to SERVER and checks both
 * what the server holds and what the local store holds. signIn seeds an account and a blog and
 * stores them as current. The listener files each completion under a kind key in mDone, and await
 * clears that key, runs services until it comes back, then returns the code and payload. Tests
 * page posts in, publish new and draft posts with photos, delete, handle a server failure, look up
 * places and run the sync adapter on a locally saved post.
 */
package com.google.android.apps.blogger.service;

import static com.google.android.apps.blogger.BloggerTestServer.SERVER;
import static com.google.android.apps.blogger.BloggerTestServer.addAccount;
import static com.google.android.apps.blogger.BloggerTestServer.runServicesUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.content.SyncResult;

import com.google.android.apps.blogger.binding.AppSession;
import com.google.android.apps.blogger.binding.AppSessionListener;
import com.google.android.apps.blogger.model.BlogPost;
import com.google.android.apps.blogger.model.PlacesList;
import com.google.android.apps.blogger.model.PostEntry;
import com.google.android.apps.blogger.provider.BlogProvider;
import com.google.android.apps.blogger.provider.PostDbHelper;
import com.google.android.apps.blogger.sync.SyncAdapter;
import com.google.android.apps.blogger.utils.PhotoUtil;
import com.google.android.apps.blogger.utils.Preferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The service operations on posts, photos and places, through AppSession and BloggerService. */
@RunWith(RobolectricTestRunner.class)
public class PostOperationsTest {

  private final Context mContext = RuntimeEnvironment.getApplication();
  /**
   * The active session is shared across tests, so the listener added in signIn is taken off again
   * after each test.
   */
  private final AppSession mSession = AppSession.getActiveSession();
  /** The last outcome of each kind of request: code, message. */
  private final Map<String, Object[]> mDone = new HashMap<String, Object[]>();
  private final AppSessionListener mListener = new AppSessionListener() {
    @Override
    public void onPostsGetComplete(AppSession s, String id, int code, String message,
        Exception e, List<PostEntry> posts) {
      mDone.put("posts", new Object[] {code, message});
    }
    @Override
    public void onPostPublishComplete(AppSession s, String id, int code, String message,
        Exception e, PostEntry post) {
      mDone.put("publish", new Object[] {code, message});
    }
    @Override
    public void onDraftPostUploadComplete(AppSession s, String id, int code, String message,
        Exception e, PostEntry post) {
      mDone.put("draft", new Object[] {code, message});
    }
    @Override
    public void onPostDeleteComplete(AppSession s, String id, int code, String message,
        Exception e) {
      mDone.put("delete", new Object[] {code, message});
    }
    @Override
    public void onPlacesGetComplete(AppSession s, String id, int code, String message,
        Object places, Exception e) {
      // For places, the second slot holds the places result instead of a message;
      // findsPlacesNearestFirst casts it to PlacesList.
      mDone.put("places", new Object[] {code, places});
    }
  };

  private String mAccount;

  /** A signed-in account with one current blog. */
  private void signIn(String user, String blogId) {
    mAccount = user + "@example.com";
    addAccount(mAccount, user);
    // The album id is album- plus the user, e.g. album-di, the same value the tests pass to
    // publishPost.
    SERVER.addBlog(user, blogId, user + "'s blog", "http://" + user + ".example.com/", true,
        "album-" + user);
    Preferences.setAccountName(mContext, mAccount);
    Preferences.setBlogId(mContext, blogId);
    // The listener is added here, not in a @Before method, so only tests that sign in register it;
    // removeListener runs after every test either way.
    mSession.addListener(mListener);
  }

  @After
  public void removeListener() {
    mSession.removeListener(mListener);
  }

  private Object[] await(String kind) throws Exception {
    // Removing the key first means a result left from an earlier request of the same kind cannot
    // satisfy the wait.
    mDone.remove(kind);
    runServicesUntil(() -> mDone.containsKey(kind));
    return mDone.get(kind);
  }

  private Uri newLocalPost(String blogId, String title, String body, Map<String, String> photos) {
    // Stores a new draft of the signed-in account with labels travel and food and the given photos
    // (null for none), and returns its row URI.
    return PostDbHelper.insertPost(mContext, new BlogPost(-1, null, null, mAccount, blogId, title,
        body, null, null, Arrays.asList("travel", "food"), photos, BlogPost.STATUS_DRAFT, null,
        null, null, 0, 0));
  }

  private int storedPosts(String blogId) {
    // Counts one blog's local posts with the same selection the provider test uses.
    Cursor c = mContext.getContentResolver().query(BlogProvider.POSTS_URI, null,
        BlogProvider.BLOG_POST_SELECTION, new String[] {blogId}, null);
    int count = c.getCount();
    c.close();
    return count;
  }

  @Test
  public void fetchesPostsAPageAtATimeUntilNoneAreLeft() throws Exception {
    signIn("cy", "1031");
    // Adds 23 posts; the last one (i == 22) is a draft, and each post has its own label, day0 to
    // day22.
    for (int i = 0; i < 23; i++) {
      SERVER.addPost("1031", "Post " + i, "<p>" + i + "</p>", i == 22, "day" + i);
    }
    // false asks for the first page. The store then holds 20, so a page here is 20 posts.
    mSession.getPosts(mContext, mAccount, false);
    assertEquals(200, await("posts")[0]);
    assertEquals(20, storedPosts("1031"));

    // true asks for the next page, and the remaining 3 join the 20 for 23.
    mSession.getPosts(mContext, mAccount, true);
    assertEquals(200, await("posts")[0]);
    assertEquals(23, storedPosts("1031"));
    Cursor c = mContext.getContentResolver().query(BlogProvider.POSTS_URI,
        new String[] {"title", "status", "labels"}, "title = ?", new String[] {"Post 22"}, null);
    c.moveToFirst();
    // The server's draft flag is stored as status draft, and its label as the labels text.
    assertEquals("draft", c.getString(1));
    assertEquals("day22", c.getString(2));
    c.close();

    mSession.getPosts(mContext, mAccount, true);
    // With nothing left, the listener gets code 1000 and message no_more_posts, and the store
    // stays at 23.
    assertEquals(Arrays.asList(1000, "no_more_posts"), Arrays.asList(await("posts")));
    assertEquals(23, storedPosts("1031"));
  }

  @Test
  public void publishesANewPostWithItsPhoto() throws Exception {
    signIn("di", "1041");
    File photo = new File(mContext.getCacheDir(), "beach.jpg");
    FileOutputStream out = new FileOutputStream(photo);
    // The file holds four bytes rather than a real image; the test checks only that one photo
    // reached the server and where its link lands in the body.
    out.write(new byte[] {1, 2, 3, 4});
    out.close();
    Map<String, String> photos = new LinkedHashMap<String, String>();
    // Keys are file URIs, and LinkedHashMap keeps the photos in insertion order.
    photos.put(Uri.fromFile(photo).toString(), null);
    Uri post = newLocalPost("1041", "At the beach", "<p>Sunny</p>", photos);

    mSession.publishPost(mContext, mAccount, post, "At the beach", "album-di");
    assertEquals(200, await("publish")[0]);

    assertEquals(1, SERVER.photoCount());
    assertEquals(1, SERVER.posts("1041").size());
    String body = SERVER.posts("1041").get(0).body;
    // The body must keep the text first and then a link to the uploaded photo under the server's
    // photos path; the body is the assert message, so a mismatch prints it.
    assertTrue(body, body.startsWith("<p>Sunny</p><a href=\"" + SERVER.rootUrl() + "picasa/photos/"));
    assertFalse(SERVER.posts("1041").get(0).draft);
    assertEquals(Arrays.asList("travel", "food"), SERVER.posts("1041").get(0).labels);
    BlogPost stored = BlogPost.readFromContentUri(mContext, post);
    assertEquals(BlogPost.STATUS_PUBLISHED, stored.getStatus());
    // Publishing writes the server's post id, edit url and published url back into the local row.
    assertEquals(SERVER.posts("1041").get(0).id, stored.getPostId());
    assertTrue(stored.getEditUrl().startsWith(SERVER.rootUrl()));
    assertTrue(stored.getPublishedUrl().startsWith(SERVER.rootUrl()));
  }

  @Test
  public void publishesAPhotoLargerThanTheSmallUploadSizeAsAJpegThatFitsIt() throws Exception {
    signIn("jo", "1101");
    // With small upload and image sizes, the 800 by 600 PNG is expected to upload as a 200 by 150
    // JPEG, a quarter of each side, which keeps the 4:3 shape.
    Preferences.setImageUploadSize(mContext, PhotoUtil.IMAGE_UPLOAD_SIZE_SMALL);
    Preferences.setImageSize(mContext, PhotoUtil.IMAGESIZE_SMALL);
    File photo = new File(mContext.getCacheDir(), "field.png");
    FileOutputStream out = new FileOutputStream(photo);
    Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888)
        .compress(Bitmap.CompressFormat.PNG, 100, out);
    out.close();
    Map<String, String> photos = new LinkedHashMap<String, String>();
    photos.put(Uri.fromFile(photo).toString(), null);
    Uri post = newLocalPost("1101", "Fields", "<p>Wide</p>", photos);

    mSession.publishPost(mContext, mAccount, post, "Fields", "album-jo");
    assertEquals(200, await("publish")[0]);

    // Splitting the body on quotes makes the href the second piece, and SERVER.photo maps it back
    // to the uploaded bytes.
    byte[] uploaded = SERVER.photo(SERVER.posts("1101").get(0).body.split("\"")[1]);
    BitmapFactory.Options size = new BitmapFactory.Options();
    // inJustDecodeBounds reads only the width and height into size without building a bitmap.
    size.inJustDecodeBounds = true;
    BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length, size);
    // a JPEG starts with FF D8
    assertEquals(Arrays.asList(0xFF, 0xD8, 200, 150),
        Arrays.asList(uploaded[0] & 0xFF, uploaded[1] & 0xFF, size.outWidth, size.outHeight));
  }

  @Test
  public void savesADraftThenPublishesItsEdit() throws Exception {
    signIn("ed", "1051");
    Uri post = newLocalPost("1051", "Plans", "<p>Soon</p>", null);
    // Uploading as a draft leaves the server post a draft and sets the local status to draft.
    mSession.uploadDraftPost(mContext, mAccount, post, "Plans", "album-ed");
    assertEquals(200, await("draft")[0]);
    assertTrue(SERVER.posts("1051").get(0).draft);
    assertEquals("draft", BlogPost.readFromContentUri(mContext, post).getStatus());

    BlogPost edited = BlogPost.readFromContentUri(mContext, post);
    edited.setTitle("Plans, done");
    // The edit is saved locally first and publishPost sends the stored row. The server ends with
    // one post, so the publish updates the draft instead of adding a second one.
    PostDbHelper.updatePost(mContext, edited.getRowId(), edited);
    mSession.publishPost(mContext, mAccount, post, "Plans, done", "album-ed");
    assertEquals(200, await("publish")[0]);
    assertEquals(1, SERVER.posts("1051").size());
    assertEquals("Plans, done", SERVER.posts("1051").get(0).title);
    assertFalse(SERVER.posts("1051").get(0).draft);
  }

  @Test
  public void deletesOnBothSides() throws Exception {
    signIn("flo", "1061");
    SERVER.addPost("1061", "Old news", "<p>old</p>", false);
    mSession.getPosts(mContext, mAccount, false);
    await("posts");
    // The fetch brought in this test's only post, so the first row of the unfiltered query is that
    // post.
    Cursor c = mContext.getContentResolver().query(BlogProvider.POSTS_URI, new String[] {"_id"},
        null, null, null);
    c.moveToFirst();
    // Appends the row id to POSTS_URI to address that one post.
    Uri post = BlogProvider.POSTS_URI.buildUpon().appendPath(c.getString(0)).build();
    c.close();

    mSession.deletePost(mContext, mAccount, post);
    assertEquals(200, await("delete")[0]);
    assertTrue(SERVER.posts("1061").isEmpty());
    // Reading the row URI gives null afterwards, so the local row is gone too.
    assertNull(BlogPost.readFromContentUri(mContext, post));
  }

  @Test
  public void aServerFailureLeavesThePostPublishFailed() throws Exception {
    signIn("gus", "1071");
    // a post of a blog the server does not know
    Uri post = newLocalPost("1079", "Lost", "<p>?</p>", null);
    mSession.publishPost(mContext, mAccount, post, "Lost", "album-gus");
    // The server answers 404, and the local post is marked STATUS_PUBLISH_FAILED instead of
    // staying a draft.
    assertEquals(404, await("publish")[0]);
    assertEquals(BlogPost.STATUS_PUBLISH_FAILED,
        BlogPost.readFromContentUri(mContext, post).getStatus());
  }

  @Test
  public void findsPlacesNearestFirst() throws Exception {
    signIn("hal", "1081");
    // Offsets from here: Near Bakery is 0.0001 degrees off in latitude and in longitude, Far Cafe
    // 0.0034 north and 0.0008 west, and Other City is far away.
    SERVER.addPlace("Far Cafe", "2 Far St", 48.8600, 2.3500);
    SERVER.addPlace("Near Bakery", "1 Near St", 48.8567, 2.3509);
    SERVER.addPlace("Other City", "Elsewhere", 40.0, -3.0);
    Location here = new Location("gps");
    here.setLatitude(48.8566);
    here.setLongitude(2.3508);
    mSession.getPlaces(mContext, here);
    PlacesList places = (PlacesList) await("places")[1];
    // Only two results come back, so the distant place is left out, and the nearer one comes
    // first.
    assertEquals(2, places.getPlaceSuggestionCount());
    assertEquals("Near Bakery", places.getPlaceSuggestion(0).name);
    assertEquals("Far Cafe", places.getPlaceSuggestion(1).name);
  }

  @Test
  public void syncUploadsAPostSavedLocally() throws Exception {
    signIn("ivy", "1091");
    SERVER.addPost("1091", "Already there", "<p>hi</p>", false);
    // Fetching the blogs first, and waiting until isBlogsGetPending is false, puts the blog in the
    // local store before the sync runs.
    mSession.getBlogs(mContext, mAccount);
    runServicesUntil(() -> !mSession.isBlogsGetPending(mAccount));
    newLocalPost("1091", "Offline thoughts", "<p>written on a plane</p>", null);

    // Calls the sync adapter directly with an Account of the signed-in name and a new SyncResult.
    // Its work runs through services, so the test waits afterwards.
    new SyncAdapter(mContext, true).onPerformSync(new Account(mAccount, "com.google"),
        new Bundle(), BlogProvider.AUTHORITY, null, new SyncResult());
    // Waits until the server holds both posts and the sync-running flag is cleared.
    runServicesUntil(() -> SERVER.posts("1091").size() == 2 && !Preferences.isSyncRunning(mContext));
    assertEquals("Offline thoughts", SERVER.posts("1091").get(1).title);
    // The locally saved post reaches the server after the existing one, still a draft.
    assertTrue(SERVER.posts("1091").get(1).draft);
  }
}
