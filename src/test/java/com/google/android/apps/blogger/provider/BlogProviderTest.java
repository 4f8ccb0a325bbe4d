/*
 * Exercises BlogProvider through a ContentResolver and BlogDbHelper. Blogs and posts are inserted
 * on the collection URIs and read back through the helper and queries, then updated and deleted
 * through the row URIs the inserts return. Further tests check the default visibility of a stored
 * blog, and that a post read twice or sent through a Parcel compares equal.
 */
package com.google.android.apps.blogger.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;


import com.google.android.apps.blogger.model.Blog;
import com.google.android.apps.blogger.model.BlogPost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BlogProviderTest {

  private static ContentValues blog(String id, String title) {
    ContentValues cv = new ContentValues();
    cv.put("id", id);
    cv.put("user", "ann@example.com");
    cv.put("title", title);
    cv.put("url", "http://" + id + ".example.com/");
    cv.put("picasa_album_id", "album" + id);
    cv.put("created", Long.parseLong(id));
    return cv;
  }

  /**
   * Builds post row values keyed by PostColumns constants, for one blog and the same user as the
   * blogs.
   */
  private static ContentValues post(String blogId, String title, String status) {
    ContentValues cv = new ContentValues();
    cv.put(BlogProvider.PostColumns.BLOG_ID, blogId);
    cv.put(BlogProvider.PostColumns.USER, "ann@example.com");
    cv.put(BlogProvider.PostColumns.TITLE, title);
    cv.put(BlogProvider.PostColumns.STATUS, status);
    return cv;
  }

  @Test
  public void storesBlogsAndPostsThroughItsUris() {
    Context context = RuntimeEnvironment.getApplication();
    ContentResolver resolver = context.getContentResolver();
    resolver.insert(BlogProvider.BLOGS_URI, blog("1", "First"));
    Uri second = resolver.insert(BlogProvider.BLOGS_URI, blog("2", "Second"));

    List<Blog> blogs = BlogDbHelper.queryBlogs(context, "ann@example.com");
    assertEquals(2, blogs.size());
    // Blogs come back First then Second, which is both insertion order and the order of their
    // created values 1 and 2.
    assertEquals("First", blogs.get(0).getTitle());
    assertEquals("http://2.example.com/", blogs.get(1).getUrl());
    assertEquals("album2", blogs.get(1).getPicasaAlbumId());
    assertEquals("Second", BlogDbHelper.queryBlogLite(context, "ann@example.com", "2").getTitle());

    Uri post = resolver.insert(BlogProvider.POSTS_URI, post("1", "Hello", "saved locally"));
    resolver.insert(BlogProvider.POSTS_URI, post("1", "World", "published"));
    resolver.insert(BlogProvider.POSTS_URI, post("2", "Other", "published"));
    // BLOG_POST_SELECTION takes the blog id as its one argument. With "1" it matches Hello and
    // World but not Other, and sorting by title puts Hello first.
    Cursor c = resolver.query(BlogProvider.POSTS_URI, new String[] {"title", "created"},
        BlogProvider.BLOG_POST_SELECTION, new String[] {"1"}, "title");
    assertEquals(2, c.getCount());
    c.moveToFirst();
    assertEquals("Hello", c.getString(0));
    // the provider stamps a creation time when none is given
    assertEquals(true, c.getLong(1) > 0);
    c.close();

    ContentValues title = new ContentValues();
    title.put("title", "Hello again");
    // The row URI returned by insert addresses one post, so the update reports one row changed.
    assertEquals(1, resolver.update(post, title, null, null));
    c = resolver.query(post, new String[] {"title"}, null, null, null);
    c.moveToFirst();
    assertEquals("Hello again", c.getString(0));
    c.close();

    // Deleting the second blog's row removes only that blog: blog 2's post Other is still counted
    // in the 2 rows below, with World.
    assertEquals(1, resolver.delete(second, null, null));
    assertNull(BlogDbHelper.queryBlog(context, "ann@example.com", "2"));
    assertEquals(1, resolver.delete(post, null, null));
    c = resolver.query(BlogProvider.POSTS_URI, null, null, null, null);
    assertEquals(2, c.getCount());
    c.close();

    try {
      // An insert on a row URI such as blogs/1 must throw IllegalArgumentException; any other
      // exception type fails the test.
      resolver.insert(ContentUris.withAppendedId(BlogProvider.BLOGS_URI, 1), blog("3", "Third"));
      fail("an insert on blogs/# is refused");
    } catch (IllegalArgumentException expected) {
    }
  }

  @Test
  public void aBlogStoredWithoutItsVisibilityIsPublic() {
    Context context = RuntimeEnvironment.getApplication();
    context.getContentResolver().insert(BlogProvider.BLOGS_URI, blog("4", "Fourth"));
    // blog() sets no public flag, yet the stored blog equals one built with true in that position,
    // so a blog stored without visibility reads back as public. The zeros and nulls fill the
    // fields blog() leaves out.
    assertEquals(new Blog(0, "4", "Fourth", "http://4.example.com/", null, true, "album4", null,
        0, 0, null), BlogDbHelper.queryBlogs(context, "ann@example.com").get(0));
  }

  @Test
  public void aPostWithNoLabelsReadTwiceOrParcelledIsTheSamePost() {
    Context context = RuntimeEnvironment.getApplication();
    Uri uri = context.getContentResolver().insert(BlogProvider.POSTS_URI,
        post("1", "Plain", "saved locally"));
    BlogPost post = BlogPost.readFromContentUri(context, uri);
    Parcel parcel = Parcel.obtain();
    // Rewinding to position 0 after writing lets createFromParcel read from the start, as a
    // receiving side would.
    post.writeToParcel(parcel, 0);
    parcel.setDataPosition(0);

    // A second read must equal the first, so a post without labels reads back the same each time,
    // and the parcelled copy must equal it too.
    assertEquals(post, BlogPost.readFromContentUri(context, uri));
    assertEquals(post, BlogPost.CREATOR.createFromParcel(parcel));
  }
}
