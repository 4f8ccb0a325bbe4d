/*
 * Exercises the compose screen under Robolectric: writing, saving, publishing, editing and
 * deleting posts, attaching photos, choosing nearby places, bold text in the body editor, label
 * checks and shared text. Tests sign in with signIn, which sets the preferences and waits with
 * runServicesUntil until the session's blog fetch is done. Actions are clicks on views. An
 * activity started for a result is built from the intent it was started with, and its result
 * intent is handed back through receiveResult. Each outcome is checked on SERVER's posts, on the
 * rows BlogProvider stores on the device, or both. MediaStoreStandIn answers media queries for the
 * photo tests.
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

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.apps.blogger.binding.AppSession;
import com.google.android.apps.blogger.model.BlogPost;
import com.google.android.apps.blogger.provider.BlogProvider;
import com.google.android.apps.blogger.utils.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowGeocoder;
import org.robolectric.shadows.ShadowMediaStore;

import standin.BloggerServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The compose screen's jobs, through BlogPostActivity against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class BlogPostActivityTest {

  /**
   * The Robolectric application is used to query content, reach system services and read
   * preferences.
   */
  private final Application mApp = RuntimeEnvironment.getApplication();
  /**
   * mAccount and mBlogId are set by signIn and read by localPosts and fetchPosts, so signIn must
   * come first in any test that uses those helpers.
   */
  private String mAccount;
  private String mBlogId;

  /** Signs a user in with one blog, fetched and stored as the app does, as the current blog. */
  private void signIn(String user, String blogId) throws Exception {
    mAccount = user + "@example.com";
    mBlogId = blogId;
    addAccount(mAccount, user);
    // The blog is registered on SERVER before the session fetches blogs, so that the getBlogs call
    // below finds it.
    SERVER.addBlog(user, blogId, user + "'s blog", "http://" + user + ".example.com/", true,
        "album-" + user, "travel", "food");
    Preferences.setAccountName(mApp, mAccount);
    Preferences.setBlogId(mApp, blogId);
    // getBlogs only starts a background fetch. The wait below runs the app's services until the
    // session no longer reports a pending fetch for this account.
    AppSession.getActiveSession().getBlogs(mApp, mAccount);
    runServicesUntil(() -> !AppSession.getActiveSession().isBlogsGetPending(mAccount));
  }

  private BlogPostActivity open(Intent intent) {
    // setup() takes the activity through create, start and resume. setClass is applied to whatever
    // intent is passed, so a bare intent or an ACTION_SEND intent both open BlogPostActivity.
    return Robolectric.buildActivity(BlogPostActivity.class,
        intent.setClass(mApp, BlogPostActivity.class)).setup().get();
  }

  private BlogPostFragment fragment(BlogPostActivity activity) {
    // Returns null if the activity added no fragment with the tag "post_fragment"; the cast then
    // passes, but the caller fails when it reads from the result.
    return (BlogPostFragment) activity.getSupportFragmentManager()
        .findFragmentByTag("post_fragment");
  }

  private static void type(Activity activity, int id, String text) {
    ((TextView) activity.findViewById(id)).setText(text);
  }

  /** Taps the body, writes it in PostBodyEditorActivity with edit, and comes back with Done. */
  private void editBody(BlogPostActivity activity, String text, int boldFrom, int boldTo) {
    // Tapping the body starts PostBodyEditorActivity for a result. The editor is built from that
    // very intent, so it sees the same extras the app sent.
    activity.findViewById(R.id.blog_post_content).performClick();
    Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
    PostBodyEditorActivity editor =
        Robolectric.buildActivity(PostBodyEditorActivity.class, request).setup().get();
    EditText box = (EditText) editor.findViewById(R.id.editor_edit_text);
    box.setText(text);
    // Bold is applied only to a non-empty range. Passing 0, 0 (as saveDraft does) skips the
    // selection and the bold button.
    if (boldTo > boldFrom) {
      box.setSelection(boldFrom, boldTo);
      editor.findViewById(R.id.btn_bold).performClick();
    }
    editor.findViewById(R.id.doneButton).performClick();
    // The editor's result is delivered as if the system returned it, which updates the post's body
    // on the compose screen.
    shadowOf(activity).receiveResult(request, Activity.RESULT_OK,
        shadowOf(editor).getResultIntent());
  }

  /** The posts of the current blog stored on the device. */
  private List<BlogPost> localPosts() {
    // Only rows of the current blog are queried, with mBlogId as the selection argument. Each post
    // is then reloaded in full through its row URI.
    Cursor c = mApp.getContentResolver().query(BlogProvider.POSTS_URI, new String[] {"_id"},
        BlogProvider.BLOG_POST_SELECTION, new String[] {mBlogId}, null);
    List<BlogPost> posts = new ArrayList<BlogPost>();
    while (c.moveToNext()) {
      posts.add(BlogPost.readFromContentUri(mApp,
          ContentUris.withAppendedId(BlogProvider.POSTS_URI, c.getLong(0))));
    }
    c.close();
    return posts;
  }

  private String localStatus() {
    List<BlogPost> posts = localPosts();
    // Returns null unless exactly one post is stored, so a wait on a status cannot pass while
    // there are no posts or several.
    return posts.size() == 1 ? posts.get(0).getStatus() : null;
  }

  /** Composes a post with title, body and two labels and saves it as a draft. */
  private void saveDraft(String title) throws Exception {
    BlogPostActivity activity = open(new Intent());
    type(activity, R.id.blog_post_title, title);
    editBody(activity, "Day one", 0, 0);
    type(activity, R.id.blog_post_labels, "travel, food");
    // Saving finishes the activity at once. The upload runs afterwards in services, which is why
    // the code waits until the stored post reaches STATUS_SYNCED_DRAFT.
    activity.findViewById(R.id.save_button).performClick();
    assertTrue(activity.isFinishing());
    runServicesUntil(() -> BlogPost.STATUS_SYNCED_DRAFT.equals(localStatus()));
  }

  /** Fetches the server's posts of the current blog as the post lists do. */
  private void fetchPosts() throws Exception {
    AppSession.getActiveSession().getPosts(mApp, mAccount, false);
    // Waits until the device holds as many posts of the blog as SERVER does.
    runServicesUntil(() -> localPosts().size() == SERVER.posts(mBlogId).size());
  }

  private BlogPostActivity openStored() {
    // Opens the first stored post, passing its row id in the "post_row_id" extra.
    return open(new Intent().putExtra("post_row_id", localPosts().get(0).getRowId()));
  }

  @Test
  public void savesANewPostAsADraft() throws Exception {
    signIn("writer1", "701");
    saveDraft("Lisbon");

    BloggerServer.Post remote = SERVER.posts("701").get(0);
    assertTrue(remote.draft);
    assertEquals("Lisbon", remote.title);
    // The body is checked with contains because the stored body may hold more than the typed text.
    assertTrue(remote.body, remote.body.contains("Day one"));
    assertEquals(Arrays.asList("travel", "food"), remote.labels);
    BlogPost local = localPosts().get(0);
    assertEquals("Lisbon", local.getTitle());
    // After syncing, the local row carries the id the server gave the post.
    assertEquals(remote.id, local.getPostId());
  }

  @Test
  public void publishesTheSavedDraft() throws Exception {
    signIn("writer2", "702");
    saveDraft("Porto");

    openStored().findViewById(R.id.publish_button).performClick();
    runServicesUntil(() -> BlogPost.STATUS_PUBLISHED.equals(localStatus()));

    // The count must still be 1: publishing the saved draft updated that post on the server rather
    // than adding a second one.
    assertEquals(1, SERVER.posts("702").size());
    assertFalse(SERVER.posts("702").get(0).draft);
    assertTrue(localPosts().get(0).isPublished());
  }

  @Test
  public void editsAStoredPostAndPublishesIt() throws Exception {
    signIn("writer3", "703");
    SERVER.addPost("703", "Old title", "<p>Text</p>", false, "news");
    fetchPosts();

    BlogPostActivity activity = openStored();
    assertEquals("Old title",
        ((TextView) activity.findViewById(R.id.blog_post_title)).getText().toString());
    type(activity, R.id.blog_post_title, "New title");
    activity.findViewById(R.id.publish_button).performClick();
    // The wait is on the server's title, since the publish runs in services after the click.
    runServicesUntil(() -> "New title".equals(SERVER.posts("703").get(0).title));

    BloggerServer.Post remote = SERVER.posts("703").get(0);
    assertEquals(1, SERVER.posts("703").size());
    // Only the title was edited, so the fetched body and label must reach the server unchanged.
    assertEquals("<p>Text</p>", remote.body);
    assertEquals(Arrays.asList("news"), remote.labels);
  }

  @Test
  public void deletesThePostAfterConfirmation() throws Exception {
    signIn("writer4", "704");
    SERVER.addPost("704", "Gone soon", "<p>Bye</p>", false);
    fetchPosts();

    BlogPostActivity activity = openStored();
    activity.findViewById(R.id.delete_button).performClick();
    AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
    // The confirmation dialog is open but not yet accepted, so nothing may be deleted on either
    // side.
    assertTrue(SERVER.posts("704").size() == 1 && localPosts().size() == 1);
    confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    // The activity finishes only after the delete has run, so waiting for it also waits for the
    // deletion.
    runServicesUntil(() -> activity.isFinishing());

    assertTrue(localPosts().isEmpty());
    assertTrue(SERVER.posts("704").isEmpty());
  }

  @Test
  public void attachesAPhotoFromTheGalleryAndRemovesIt() throws Exception {
    signIn("writer5", "705");
    BlogPostActivity activity = open(new Intent());
    type(activity, R.id.blog_post_title, "Photos");

    activity.findViewById(R.id.gallery_button).performClick();
    Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
    // The gallery button sends a chooser intent rather than a direct pick.
    assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
    Uri photo = Uri.parse("content://media/external/images/media/7");
    shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));

    // Attaching a photo stores the post on the device at once, without a save click, keyed by the
    // photo URI.
    BlogPost post = localPosts().get(0);
    assertEquals(Arrays.asList(photo.toString()), new ArrayList<String>(post.getPhotos().keySet()));
    Gallery gallery = (Gallery) activity.findViewById(R.id.blog_post_gallery);
    assertEquals(1, gallery.getAdapter().getCount());

    gallery.getAdapter().getView(0, null, gallery).findViewById(R.id.location_remove_button)
        .performClick();
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    // The main looper is idled so that the work posted by the confirmation runs before the checks
    // below.
    shadowOf(Looper.getMainLooper()).idle();

    // Removing the only photo leaves getPhotos null rather than an empty map.
    assertNull(localPosts().get(0).getPhotos());
    assertEquals(0, gallery.getAdapter().getCount());
  }

  /** The network provider is on and has just found the device at lat, lng. */
  private void simulateFix(double lat, double lng) {
    LocationManager locations = (LocationManager) mApp.getSystemService(Activity.LOCATION_SERVICE);
    Location fix = new Location(LocationManager.NETWORK_PROVIDER);
    fix.setLatitude(lat);
    fix.setLongitude(lng);
    fix.setTime(System.currentTimeMillis());
    // The provider is enabled before the fix is sent, so listeners on the network provider receive
    // it.
    shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    shadowOf(locations).simulateLocation(fix);
  }

  /** The device's media store: photo 7 is sPhoto; it keeps the cursors it hands out. */
  public static class MediaStoreStandIn extends ContentProvider {
    static File sPhoto;
    static final List<Cursor> sCursors = new ArrayList<Cursor>();

    @Override
    public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
      MatrixCursor c = new MatrixCursor(columns);
      // Each query returns one row. If the first requested column is "_data", the row holds the
      // path of sPhoto; otherwise it holds the id parsed from the URI, which is 7 for .../media/7.
      c.addRow(new Object[] {
          "_data".equals(columns[0]) ? sPhoto.getPath() : ContentUris.parseId(uri)});
      // Every cursor handed out is kept, so a test can check afterwards that the app closed them
      // all.
      sCursors.add(c);
      return c;
    }

    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String where, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String where, String[] args) { return 0; }
  }

  /**
   * Stores a 20x10 photo, red on the left and blue on the right, with the given EXIF
   * orientation as media 7 (with itself as thumbnail, or none), attaches it to a new post and
   * returns the gallery's image of it.
   */
  private ImageView attachStoredPhoto(String user, String blogId, String orientation,
      boolean thumbnail) throws Exception {
    signIn(user, blogId);
    int[] pixels = new int[20 * 10];
    for (int i = 0; i < pixels.length; i++) {
      // Pixels are in row-major order, so i % 20 is the column. For example, i = 25 is column 5,
      // red, and i = 35 is column 15, blue, giving a red left half and a blue right half.
      pixels[i] = i % 20 < 10 ? Color.RED : Color.BLUE;
    }
    Bitmap bmp = Bitmap.createBitmap(pixels, 20, 10, Bitmap.Config.ARGB_8888);
    // Passing null makes the media store report no thumbnail for the photo.
    ShadowMediaStore.setStubBitmapForThumbnails(thumbnail ? bmp : null);
    MediaStoreStandIn.sPhoto = new File(mApp.getCacheDir(), user + ".jpg");
    FileOutputStream out = new FileOutputStream(MediaStoreStandIn.sPhoto);
    bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
    out.close();
    // The orientation is written into the file after compress, as a separate EXIF step.
    ExifInterface exif = new ExifInterface(MediaStoreStandIn.sPhoto.getPath());
    exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
    exif.saveAttributes();
    // Cursors from earlier tests are dropped, so the close check sees only this test's cursors.
    MediaStoreStandIn.sCursors.clear();
    Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");

    BlogPostActivity activity = open(new Intent());
    type(activity, R.id.blog_post_title, "Photo");
    activity.findViewById(R.id.gallery_button).performClick();
    Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
    shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
        new Intent().setData(Uri.parse("content://media/external/images/media/7")));
    Gallery gallery = (Gallery) activity.findViewById(R.id.blog_post_gallery);
    // Returns the image view of the gallery's first item, which is the attached photo.
    return (ImageView) gallery.getAdapter().getView(0, null, gallery)
        .findViewById(R.id.blog_post_photo);
  }

  @Test
  public void theGalleryClosesTheCursorsOfTheMediaStore() throws Exception {
    attachStoredPhoto("writer12", "712", String.valueOf(ExifInterface.ORIENTATION_NORMAL), true);
    // The list must not be empty; otherwise the loop below would pass without checking any cursor.
    assertFalse(MediaStoreStandIn.sCursors.isEmpty());
    for (Cursor c : MediaStoreStandIn.sCursors) {
      assertTrue(c.isClosed());
    }
  }

  @Test
  public void aFlippedPhotoThatHasNoThumbnailIsListedWithoutAnImage() throws Exception {
    ImageView image = attachStoredPhoto("writer10", "710",
        String.valueOf(ExifInterface.ORIENTATION_FLIP_HORIZONTAL), false);
    // With a flipped orientation and no thumbnail, the item shows no image at all.
    assertNull(image.getDrawable());
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void aTransposedPhotoIsShownMirroredAlongItsMainDiagonal() throws Exception {
    ImageView image = attachStoredPhoto("writer11", "711",
        String.valueOf(ExifInterface.ORIENTATION_TRANSPOSE), true);
    Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
    // the left half comes on top
    assertEquals(Arrays.asList(10, 20, Color.RED, Color.BLUE), Arrays.asList(shown.getWidth(),
        shown.getHeight(), shown.getPixel(5, 2), shown.getPixel(5, 17)));
  }

  @Test
  public void offersNearbyPlacesAndSetsTheOneChosenInThePicker() throws Exception {
    signIn("writer6", "706");
    SERVER.addPlace("Cafe Uno", "Main St 1", 37.7750, -122.4190);
    SERVER.addPlace("Book Shop", "Main St 9", 37.7752, -122.4192);
    simulateFix(37.7749, -122.4194);

    BlogPostActivity activity = open(new Intent());
    TextView top = (TextView) activity.findViewById(R.id.location_button_top_line);
    TextView bottom = (TextView) activity.findViewById(R.id.location_button_bottom_line);
    // The wait ends once the places have loaded and the button's second line names the first
    // offered place.
    runServicesUntil(() -> bottom.getText().toString().contains("Cafe Uno"));

    // A tap takes the nearest place; the next one offers the others in the picker
    activity.findViewById(R.id.blogger_location_button).performClick();
    assertEquals("Cafe Uno", top.getText().toString());
    activity.findViewById(R.id.blogger_location_button).performClick();
    Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
    LocationPickerActivity picker =
        Robolectric.buildActivity(LocationPickerActivity.class, request).setup().get();
    ListView list = (ListView) picker.findViewById(R.id.filtered_locations);
    // Item 0 of the picker is Book Shop, because Cafe Uno is already set and the picker offers
    // only the others.
    list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
    shadowOf(activity).receiveResult(request, Activity.RESULT_OK,
        shadowOf(picker).getResultIntent());

    // The choice is checked both on the fragment's mSnappedPlace and on the button's top line.
    assertEquals("Book Shop", fragment(activity).mSnappedPlace.name);
    assertEquals("Book Shop", top.getText().toString());
  }

  @Test
  public void offersNearbyPlacesOnADeviceWithoutAGeocoder() throws Exception {
    signIn("writer10", "710");
    SERVER.addPlace("Tea Room", "Side St 2", 51.5007, -0.1246);
    // Geocoder.isPresent() now returns false. The places must still come from SERVER and appear on
    // the button.
    ShadowGeocoder.setIsPresent(false);
    simulateFix(51.5008, -0.1247);

    BlogPostActivity activity = open(new Intent());
    TextView bottom = (TextView) activity.findViewById(R.id.location_button_bottom_line);
    runServicesUntil(() -> bottom.getText().toString().contains("Tea Room"));
  }

  @Test
  public void theRichEditorMakesTheSelectionBold() throws Exception {
    signIn("writer7", "707");
    BlogPostActivity activity = open(new Intent());
    type(activity, R.id.blog_post_title, "Bold");
    // Characters 6 to 11 of "Hello world" are "world", so only that word should be wrapped in <b>.
    editBody(activity, "Hello world", 6, 11);
    activity.findViewById(R.id.save_button).performClick();

    // No wait is needed here: the saved body is already in the device's store when save returns.
    String body = localPosts().get(0).getBody();
    assertTrue(body, body.contains("Hello <b>world</b>"));
  }

  @Test
  public void theBodyEditorKeepsItsEditWhenItIsRestoredFromItsSavedState() throws Exception {
    Intent request = new Intent(mApp, PostBodyEditorActivity.class)
        .putExtra(PostBodyEditorFragment.EXTRA_POST_BODY, "Day one");
    ActivityController<PostBodyEditorActivity> editor =
        Robolectric.buildActivity(PostBodyEditorActivity.class, new Intent(request)).setup();
    ((EditText) editor.get().findViewById(R.id.editor_edit_text)).setText("Day two");
    Bundle saved = new Bundle();
    // The lifecycle is driven in order: pause, save the state into the bundle, then stop.
    editor.pause().saveInstanceState(saved).stop();

    // the process is gone: Android starts the editor anew with its request and saved state
    PostBodyEditorActivity again =
        Robolectric.buildActivity(PostBodyEditorActivity.class, request).setup(saved).get();
    again.findViewById(R.id.doneButton).performClick();
    // The edited body comes back in the result extra "edited_post_body".
    String body = shadowOf(again).getResultIntent().getStringExtra("edited_post_body");
    assertTrue(body, body.contains("Day two"));
  }

  @Test
  public void labelsWithInvalidCharactersArePublishedNowhere() throws Exception {
    signIn("writer8", "708");
    BlogPostActivity activity = open(new Intent());
    type(activity, R.id.blog_post_title, "Labels");
    type(activity, R.id.blog_post_labels, "a<b");
    activity.findViewById(R.id.publish_button).performClick();

    assertEquals(activity.getString(R.string.dialog_invalid_input_title),
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    // No service was started, so nothing was sent to the server.
    assertNull(shadowOf(mApp).getNextStartedService());
    assertFalse(activity.isFinishing());
    assertTrue(SERVER.posts("708").isEmpty());
  }

  @Test
  public void sharedTextBecomesTheBodyOfANewPost() throws Exception {
    signIn("writer9", "709");
    Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
        .putExtra(Intent.EXTRA_TEXT, "Worth reading");
    // Checks that the manifest sends plain-text ACTION_SEND intents to BlogPostActivity first.
    assertEquals(BlogPostActivity.class.getName(), mApp.getPackageManager()
        .queryIntentActivities(share, 0).get(0).activityInfo.name);

    BlogPostActivity activity = open(share);
    // The shared EXTRA_TEXT fills the body field when the activity opens.
    assertEquals("Worth reading",
        ((TextView) activity.findViewById(R.id.blog_post_content)).getText().toString());
    activity.findViewById(R.id.save_button).performClick();

    assertEquals("Worth reading", localPosts().get(0).getBody());
  }
}
