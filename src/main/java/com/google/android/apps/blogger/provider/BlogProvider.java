/*
 * A content provider that serves two SQLite tables, blogs and posts, through content URIs.
 * URI_MATCHER turns each URI into a code, and that code picks the table. For the "/#" item forms
 * it also limits the work to one row by _id. Every query, insert, update, delete and bulk insert
 * gets its database from the DatabaseHelper that onCreate builds, so onCreate must run before any
 * of them. Writes call notifyChange, and query registers its cursors for those notices.
 */
package com.google.android.apps.blogger.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.Date;

public class BlogProvider extends ContentProvider {

  public static final String SCHEMA = "content://";

  public static final String DEFAULT_ALBUM_ID = "0";

  /**
   * Omitting picasa_album_id on insert stores DEFAULT_ALBUM_ID, because the column is NOT NULL
   * with that default.
   */
  public static final String SQL_CREATE_BLOG = "CREATE TABLE IF NOT EXISTS blog ("
      + "_id INTEGER PRIMARY KEY AUTOINCREMENT, " + "id TEXT NOT NULL, "
      + "user TEXT NOT NULL, " + "title TEXT NOT NULL, " + "desc TEXT, " +
          "etag TEXT, " + "created DATETIME, " + "updated DATETIME, "
      + "url TEXT, " + "posts_feed_url TEXT," + "is_public BOOL DEFAULT TRUE,"
      + "picasa_album_id TEXT NOT NULL DEFAULT '" + DEFAULT_ALBUM_ID + "', "
      + "category TEXT " +");";

  /**
   * Because of UNIQUE ON CONFLICT REPLACE, inserting a post whose id is already stored deletes the
   * old row and inserts a new one, which receives a fresh _id. blog_id refers to the text id of a
   * blog, not its _id.
   */
  public static final String SQL_CREATE_POST = "CREATE TABLE IF NOT EXISTS post (" 
      + "_id INTEGER PRIMARY KEY AUTOINCREMENT, " + "id TEXT UNIQUE ON CONFLICT REPLACE, "
      + "blog_id TEXT REFERENCES blog(id) ON DELETE CASCADE ON UPDATE CASCADE, " + "user TEXT NOT NULL, "
      + "title TEXT, " + "body TEXT, " + "labels TEXT, " + "lat_long TEXT, "
      + "loc TEXT, " + "etag TEXT, " + "created INT, " + "updated INT, " + "published INT," + "status TEXT NOT NULL, "
      + "edit_url TEXT, " + "self_url TEXT, " + "published_url TEXT" + ");";
  

  public static final String TABLE_BLOG = "blog";
  public static final String TABLE_POST = "post";

  /**
   * Each selection has a single placeholder, so it matches exactly one bound value, not a
   * comma-separated list of ids.
   */
  public static final String BLOG_SELECTION = BlogColumns.ID + " IN(?)";
  public static final String BLOG_POST_SELECTION = PostColumns.BLOG_ID + " IN(?)";

  public static class BlogColumns {
    public static final String _ID = "_id";
    public static final String ID = "id";
    public static final String USER = "user";
    public static final String TITLE = "title";
    public static final String DESC = "desc";
    public static final String ETAG = "etag";
    public static final String CREATED = "created";
    public static final String UPDATED = "updated";
    public static final String URL = "url";
    public static final String POSTS_FEED_URL = "posts_feed_url";
    public static final String IS_PUBLIC = "is_public";
    public static final String PICASA_ALBUM_ID = "picasa_album_id";
    public static final String CATEGORY = "category";
  }

  public static class PostColumns {
    public static final String _ID = "_id";
    public static final String ID = "id";
    public static final String BLOG_ID = "blog_id";
    public static final String USER = "user";
    public static final String TITLE = "title";
    public static final String LABELS = "labels";
    public static final String BODY = "body";
    public static final String LAT_LONG = "lat_long";
    public static final String LOC = "loc";
    public static final String CREATED = "created";
    public static final String UPDATED = "updated";
    public static final String PUBLISHED = "published";
    public static final String STATUS = "status";
    public static final String ETAG = "etag";
    public static final String EDIT_URL = "edit_url";
    public static final String SELF_URL = "self_url";
    public static final String PUBLISHED_URL = "published_url";
  }

  private DatabaseHelper mDbHelper;

  /**
   * Filled in by the static block below, so every URI depends on the lowercased class name.
   */
  public static final String AUTHORITY;
  public static final Uri CONTENT_URI;

  public static final Uri BLOGS_URI;

  public static final Uri POSTS_URI;

  // constants for uri matching
  private static final int BLOGS = 1;
  private static final int BLOG_ID = 2;
  private static final int POSTS = 3;
  private static final int POST_ID = 4;

  private static final UriMatcher URI_MATCHER;

  static {
    // The authority is the fully qualified class name in lowercase, so renaming or moving this
    // class changes every URI below.
    AUTHORITY = BlogProvider.class.getName().toLowerCase();
    CONTENT_URI = Uri.parse(SCHEMA + AUTHORITY);
    BLOGS_URI = Uri.parse(SCHEMA + AUTHORITY + "/blogs");
    POSTS_URI = Uri.parse(SCHEMA + AUTHORITY + "/posts");

    URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    URI_MATCHER.addURI(AUTHORITY, "blogs", BLOGS);
    // "#" matches only a numeric segment, so a URI such as "blogs/abc" gets NO_MATCH and the
    // provider methods throw IllegalArgumentException.
    URI_MATCHER.addURI(AUTHORITY, "blogs/#", BLOG_ID);
    URI_MATCHER.addURI(AUTHORITY, "posts", POSTS);
    URI_MATCHER.addURI(AUTHORITY, "posts/#", POST_ID);
  }
  

  public static final Uri LABELS_URI = Uri.parse(SCHEMA + AUTHORITY + "/labels");

  @Override
  public boolean onCreate() {
    // The helper is only built here, and each CRUD method opens the database through it when
    // called.
    mDbHelper = new DatabaseHelper(getContext());
    return true;
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {

    SQLiteDatabase db = mDbHelper.getWritableDatabase();
    int delCount = 0;
    switch (URI_MATCHER.match(uri)) {
    case BLOGS:
      delCount = db.delete(TABLE_BLOG, selection, selectionArgs);
      break;
    case BLOG_ID:
      // For item URIs the caller's selection is ignored. The where clause becomes "_id = <last
      // path segment>", so ".../blogs/7" deletes only the row whose _id is 7.
      String blogIdSelection = BlogColumns._ID + " = " + uri.getLastPathSegment();
      delCount = db.delete(TABLE_BLOG, blogIdSelection, selectionArgs);
      break;
    case POSTS:
      delCount = db.delete(TABLE_POST, selection, selectionArgs);
      break;
    case POST_ID:
      String postIdSelection = PostColumns._ID + " = " + uri.getLastPathSegment();
      delCount = db.delete(TABLE_POST, postIdSelection, selectionArgs);
      break;
    default:
      throw new IllegalArgumentException("Unsupported URI: " + uri);
    }

    // Observers are notified only when at least one row was actually removed.
    if (delCount > 0) {
      getContext().getContentResolver().notifyChange(uri, null);
    }

    return delCount;
  }

  @Override
  public String getType(Uri uri) {
    String ret;
    // Collection URIs report a "dir" type and single-row URIs an "item" type, the Android cursor
    // type convention.
    switch (URI_MATCHER.match(uri)) {
    case BLOGS:
      ret = "vnd.android.cursor.dir/vnd.google.blogs";
      break;
    case BLOG_ID:
      ret = "vnd.android.cursor.item/vnd.google.blogs";
      break;
    case POSTS:
      ret = "vnd.android.cursor.dir/vnd.google.posts";
      break;
    case POST_ID:
      ret = "vnd.android.cursor.item/vnd.google.posts";
      break;
    default:
      throw new IllegalArgumentException("Unsupported URI: " + uri);
    }
    return ret;
  }
  
  @Override
  public Uri insert(Uri uri, ContentValues values) {
    SQLiteDatabase db = mDbHelper.getWritableDatabase();
    Uri insertUri;
    long id = -1;
    switch (URI_MATCHER.match(uri)) {
    case BLOGS:
      id = db.insert(TABLE_BLOG, "", values);
      insertUri = ContentUris.withAppendedId(BLOGS_URI, id);
      break;
    case POSTS:
      // if created is not sent or is specified as 0, set current time
      if(!values.containsKey(PostColumns.CREATED) 
          || values.getAsInteger(PostColumns.CREATED) == 0){
        values.put(PostColumns.CREATED, new Date().getTime());
      }
      // if updated is not sent or is specified as 0, set current time
      if(!values.containsKey(PostColumns.UPDATED) 
          || values.getAsInteger(PostColumns.UPDATED) == 0){
        values.put(PostColumns.UPDATED, new Date().getTime());
      }
      id = db.insert(TABLE_POST, "", values);
      insertUri = ContentUris.withAppendedId(POSTS_URI, id);
      break;
    default:
      throw new IllegalArgumentException("Unsupported URI: " + uri);
    }
    // SQLiteDatabase.insert returns -1 on failure. The URI built above would then end in "/-1", so
    // the result is rejected here instead of being returned.
    if(id < 0 || insertUri == null) {
      throw new SQLException("Failed to insert row into " + uri);
    }
    // The notice goes to the new row's own URI, for example ".../posts/12", rather than to the
    // collection URI that was passed in.
    getContext().getContentResolver().notifyChange(insertUri, null);
    return insertUri;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection,
      String[] selectionArgs, String sortOrder) {
    // Opening the database through the helper may first run DatabaseHelper.onCreate or onUpgrade,
    // if the file is new or older than its version.
    SQLiteDatabase db = mDbHelper.getWritableDatabase();
    Cursor cursor;
    switch(URI_MATCHER.match(uri)) {
    case BLOGS:
      cursor = db.query(TABLE_BLOG, projection, selection,
          selectionArgs, null, null, sortOrder);
      break;
    case BLOG_ID:
      String blogIdSelection = BlogColumns._ID + " = " + uri.getLastPathSegment();
      cursor = db.query(TABLE_BLOG, projection, blogIdSelection,
          selectionArgs, null, null, sortOrder);
      break;
    case POSTS:
      cursor = db.query(TABLE_POST, projection, selection, selectionArgs,
          null, null, sortOrder);
      break;
    case POST_ID:
      String postIdSelection = PostColumns._ID + " = " + uri.getLastPathSegment();
      cursor = db.query(TABLE_POST, projection, postIdSelection, selectionArgs,
          null, null, sortOrder);
      break;
    default:
      throw new IllegalArgumentException("Unsupported URI: " + uri);
    }
    if(cursor != null) {
      // Cursor observers are tied to the requested URI, so a later notifyChange on it tells them
      // to requery.
      cursor.setNotificationUri(getContext().getContentResolver(), uri);
    }
    return cursor;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection,
      String[] selectionArgs) {
    SQLiteDatabase db = mDbHelper.getWritableDatabase();
    int count;
    // Read once, so every row changed by this call gets the same timestamp.
    long curTime = new Date().getTime();
    
    switch (URI_MATCHER.match(uri)) {
    case BLOGS:
      count = db.update(TABLE_BLOG, values, selection, selectionArgs);
      break;
    case BLOG_ID: {
      String blogIdSelection = BlogColumns._ID + " = " + uri.getLastPathSegment();
      count = db.update(TABLE_BLOG, values, blogIdSelection, selectionArgs);
      break;
    }
      case POSTS:
        // For the collection URI, updated is stamped only when it is missing or zero, so a
        // caller's explicit value is kept.
        if(!values.containsKey(PostColumns.UPDATED) 
            || values.getAsInteger(PostColumns.UPDATED) == 0){
          values.put(PostColumns.UPDATED, curTime);
        }
        count = db.update(TABLE_POST, values, selection, selectionArgs);
        break;
      case POST_ID:
        // For a single post, updated is always overwritten with the current time, even if the
        // caller supplied a value.
        values.put(PostColumns.UPDATED, curTime);
        String postIdSelection = PostColumns._ID + " = " + uri.getLastPathSegment();
        count = db.update(TABLE_POST, values, postIdSelection, selectionArgs);
        break;
    default:
      throw new IllegalArgumentException("Unsupported URI: " + uri);
    }

    if (count > 0) {
      getContext().getContentResolver().notifyChange(uri, null);
    }
    return count;
  }

  @Override
  public int bulkInsert(Uri uri, ContentValues[] values) {
    SQLiteDatabase database = mDbHelper.getWritableDatabase();
    // Only collection URIs are accepted. An item URI throws here, before the transaction begins.
    String table = tableFromContentUri(uri);
    database.beginTransaction();
    int count = 0;
    for (ContentValues cv : values) {
      if (database.insert(table, null, cv) != -1) {
        count++;
      }
    }
    database.setTransactionSuccessful();
    database.endTransaction();
    getContext().getContentResolver().notifyChange(uri, null);
    return count;
  }
  
  /**
   * Returns the numeric _id for item URIs and -1 for anything else. For example, ".../posts/42"
   * gives 42, and ".../posts" gives -1.
   */
  public static long getRowId(Uri uri){
    long rowId = -1;
    switch(URI_MATCHER.match(uri)) {
    case BLOG_ID:
    case POST_ID:
      rowId = Long.parseLong(uri.getLastPathSegment());
      break;
    }
    return rowId;
  }

  /**
   * Maps only the two collection codes to table names and throws for any other URI.
   */
  private String tableFromContentUri(Uri uri) {
    switch(URI_MATCHER.match(uri)) {
    case BLOGS:
      return TABLE_BLOG;
    case POSTS:
      return TABLE_POST;
    default:
      throw new IllegalArgumentException("could not extract table from uri=" + uri);
    }
  }
}
