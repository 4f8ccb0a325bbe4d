package com.google.android.apps.blogger.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.apps.blogger.model.Blog;
import com.google.android.apps.blogger.utils.StringUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Opens blogger.db at DB_CURRENT_VERSION. onCreate builds the blog, post and photos tables.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
  private static final String DB_NAME = "blogger.db"; 
  private static final int DB_CURRENT_VERSION = 16;
  
  public DatabaseHelper(Context context) {
    super(context, DB_NAME, null, DB_CURRENT_VERSION);
  }
  
  @Override
  public void onCreate(SQLiteDatabase db) {
    db.execSQL(BlogProvider.SQL_CREATE_BLOG);
    db.execSQL(BlogProvider.SQL_CREATE_POST);
    // photos.post_id refers to post._id, the local row id, not the server id.
    db.execSQL("CREATE TABLE IF NOT EXISTS photos (_id INTEGER PRIMARY KEY AUTOINCREMENT, post_id INTEGER NOT NULL REFERENCES post(_id) ON DELETE CASCADE ON UPDATE CASCADE, content_uri TEXT NOT NULL, picasa_url TEXT);");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
    // Every upgrade from below 16 runs the full rebuild. An upgrade starting at 16 or above does
    // nothing here.
    if (oldV < 16) {
      // onUpgrade is called when there is a db file but not updated to current version.
      // we first copy existing data to a temp table, create current tables, then copy data from temp table back to original ones.
      upgradeTables(db);
      updateBlogsEtag(db);// downloading all blogs the next time
      rectifyBlogId(db);// rectify incorrect blog ids of posts
    }
  }
  
  private void upgradeTables(SQLiteDatabase db) {
    
    // All CREATE statements use IF NOT EXISTS, so this only adds tables that are absent. Without
    // it, reading columns or renaming a missing table would fail.
    onCreate(db); // to make up for missing tables
    
    // get existing columns
    List<String> blogCol = getColumns(db, BlogProvider.TABLE_BLOG);
    List<String> postCol = getColumns(db, BlogProvider.TABLE_POST);
    // Column lists are read before the tables are renamed. The new tables made by the second
    // onCreate are then compared against them.
    List<String> photosCol = getColumns(db, "photos");

    // move the old tables aside
    createTempTable(db, BlogProvider.TABLE_BLOG);
    createTempTable(db, BlogProvider.TABLE_POST);
    createTempTable(db, "photos");

    // create new tables
    onCreate(db); 

    // only copy the columns that exist in both old and new tables
    blogCol.retainAll(getColumns(db, BlogProvider.TABLE_BLOG));
    // Only columns present both before and after are copied. New columns take their defaults, and
    // columns the schema dropped are lost.
    postCol.retainAll(getColumns(db, BlogProvider.TABLE_POST));
    photosCol.retainAll(getColumns(db, "photos"));
    
    // move data to the new version
    copyFromTempTable(db, BlogProvider.TABLE_BLOG, blogCol);
    // Copying _id keeps local row ids unchanged, so photos.post_id still points at the same posts.
    copyFromTempTable(db, BlogProvider.TABLE_POST, postCol);
    copyFromTempTable(db, "photos", photosCol);

    // drop the temp tables
    deleteTempTable(db, BlogProvider.TABLE_BLOG);
    deleteTempTable(db, BlogProvider.TABLE_POST);
    deleteTempTable(db, "photos");
  }
  
  private void createTempTable(SQLiteDatabase db, String tableName) {
    // Copying and dropping rely on the temp_ prefix used here.
    db.execSQL("ALTER TABLE " + tableName + " RENAME TO temp_" + tableName);
  }
  
  private void copyFromTempTable(SQLiteDatabase db, String tableName, List<String> cols){
    // The same list names both target and source columns, so values line up by name. For example,
    // "_id,id,title" gives INSERT INTO blog (_id,id,title) SELECT _id,id,title from temp_blog.
    String colNames = StringUtil.join(cols, ",");
    db.execSQL(String.format(
        "INSERT INTO %s (%s) SELECT %s from temp_%s", tableName, colNames, colNames,
        tableName));
  }
  
  private void deleteTempTable(SQLiteDatabase db, String tableName){
    db.execSQL("DROP TABLE IF EXISTS temp_" + tableName); 
  }
  
  // clear the etags of all blogs so they are downloaded again
  private void updateBlogsEtag(SQLiteDatabase db){
    ContentValues cv = new ContentValues();
    // Every blog's etag becomes an empty string, not null.
    cv.put(BlogProvider.BlogColumns.ETAG, "");
    db.update(BlogProvider.TABLE_BLOG, cv, null, null);
  }
  
  /**
   * For each post with a self URL, compares the part of blog_id after "blog-" with the third path
   * segment of the self URL. When they differ, the post moves to the known blog with that id. If
   * there is none, its URLs are cleared, published is set to 0 and it is marked "saved locally".
   */
  private void rectifyBlogId(SQLiteDatabase db) {
    // key: part of the blog id after "blog-"; value: blog
    HashMap<String, Blog> existingBlogs = new HashMap<String, Blog>();
    
    String[] blogProjection = new String[] {
        BlogProvider.BlogColumns.ID,
        BlogProvider.BlogColumns.TITLE
    };
    
    Cursor blogCursor = db.query(BlogProvider.TABLE_BLOG, blogProjection, null, null, null, null,
        null);

    if (blogCursor.moveToFirst()) {
      do {
        Blog blog = new Blog(0, blogCursor.getString(0), blogCursor.getString(1));
        // Blogs whose suffixes repeat keep only the last one read. An id without exactly one
        // "blog-" is stored under a null key.
        existingBlogs.put(extractIdFromBlogId(blog.getId()), blog);
      } while (blogCursor.moveToNext());
    }
    blogCursor.close();

    String[] postsProjection = new String[]{
        BlogProvider.PostColumns._ID,
        BlogProvider.PostColumns.BLOG_ID,
        BlogProvider.PostColumns.SELF_URL
    };
    
    final String POSTS_SELECTION = BlogProvider.PostColumns.SELF_URL + " IS NOT NULL";

    Cursor postsCursor = db.query(BlogProvider.TABLE_POST, postsProjection, POSTS_SELECTION,
        null, null, null, null);
    
    int rowsFixed = 0;

    if (postsCursor.moveToFirst()) {
      do {
        int id = postsCursor.getInt(0);
        String currentBlogId = postsCursor.getString(1);
        String url = postsCursor.getString(2);
        if (!TextUtils.isEmpty(currentBlogId) && !TextUtils.isEmpty(url)) {
          String accordingBlogId = extractIdFromBlogId(currentBlogId);
          String updatedBlogId = extractBlogIdFromSelfUrl(url);
          if (!TextUtils.isEmpty(accordingBlogId) && !TextUtils.isEmpty(updatedBlogId)
              && !accordingBlogId.equals(updatedBlogId)) { // if the same post has a different blogId than its self url supports
            if(existingBlogs.containsKey(updatedBlogId)) {
              Blog blog = existingBlogs.get(updatedBlogId); // getting the needed blog
              ContentValues values = new ContentValues();
              values.put(BlogProvider.PostColumns.BLOG_ID, blog.getId());
              rowsFixed += db.update(BlogProvider.TABLE_POST, values,
                  BlogProvider.PostColumns._ID + " = " + id, null);
            
            } else { // no blog exists according to the post's selfUrl , post is now saved locally
              ContentValues values = new ContentValues();
              values.put(BlogProvider.PostColumns.SELF_URL, "");
              values.put(BlogProvider.PostColumns.EDIT_URL, "");
              values.put(BlogProvider.PostColumns.PUBLISHED_URL, "");
              values.put(BlogProvider.PostColumns.PUBLISHED, 0);
              values.put(BlogProvider.PostColumns.STATUS, "saved locally");
              rowsFixed += db.update(BlogProvider.TABLE_POST, values,
                  BlogProvider.PostColumns._ID + " = " + id, null);
            }
          }
        }
      } while (postsCursor.moveToNext());
    }
    postsCursor.close();
    Log.d("DatabaseHelper","Rows fixed/updated = " + rowsFixed);
  }
  
  private String extractIdFromBlogId(String blogId){
    // split drops trailing empty strings. So "user-blog-123" gives "123", while "user-blog-" or an
    // id containing "blog-" twice gives null.
    String[] parts = blogId.split("blog-");
    if(parts.length != 2){
      return null;
    }
    return parts[1];
  }

  private String extractBlogIdFromSelfUrl(String selfUrl){
    URL url = null;
    try {
      url = new URL(selfUrl);
    } catch (MalformedURLException e) {
      return null;
    }

    String path = url.getPath();
    // The leading slash produces an empty first element. For example, "/feeds/123/posts/default"
    // splits into ["", "feeds", "123", ...], so index 2 is "123".
    String[] pathSegs = path.split("/");
    if (pathSegs.length < 3) {
      return null;
    }
    return pathSegs[2];
  }
  
  /**
   * Reads column names through a one-row query; the cursor reports names even when the table is
   * empty. The result is copied into an ArrayList because the caller removes entries with
   * retainAll, which the fixed-size Arrays.asList list does not support.
   */
  private List<String> getColumns(SQLiteDatabase db, String tableName) {
    List<String> ar = null;
    Cursor c = null;
    try {
      c = db.rawQuery("select * from " + tableName + " limit 1", null);
      if (c != null) {
        ar = new ArrayList<String>(Arrays
            .asList(c.getColumnNames()));
      }
    } finally {
      if (c != null) {
        c.close();
      }
    }
    return ar;
  }
}
