/*
 * Serves the photos table of DatabaseHelper through the content resolver. Every operation works on
 * the whole table: the selection arguments pass straight to SQLite, and the URI is only used for
 * change notifications. The one exception is insert, which builds the new row's URI from
 * PHOTO_URI. getType returns the same directory type for any URI.
 */
package com.google.android.apps.blogger.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Content provider of the photos attached to posts (the photos table of {@link DatabaseHelper}).
 */
public class PhotosProvider extends ContentProvider {

  public static final String TABLE_PHOTOS = "photos";

  /**
   * PHOTO_URI is built from BlogProvider.SCHEMA, this lower-cased class name and "/photos".
   */
  public static final String AUTHORITY = PhotosProvider.class.getName().toLowerCase();

  public static final Uri PHOTO_URI = Uri.parse(BlogProvider.SCHEMA + AUTHORITY + "/photos");

  private DatabaseHelper mDbHelper;

  @Override
  public boolean onCreate() {
    mDbHelper = new DatabaseHelper(getContext());
    return true;
  }

  @Override
  public String getType(Uri uri) {
    return "vnd.android.cursor.dir/vnd.google.photos";
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
      String sortOrder) {
    // The URI does not narrow the query, so a URI ending in a row id still returns every row the
    // selection matches.
    Cursor cursor = mDbHelper.getReadableDatabase().query(TABLE_PHOTOS, projection, selection,
        selectionArgs, null, null, sortOrder);
    // A cursor watching PHOTO_URI also hears about inserts, since they notify a child URI of it.
    cursor.setNotificationUri(getContext().getContentResolver(), uri);
    return cursor;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    long id = mDbHelper.getWritableDatabase().insert(TABLE_PHOTOS, null, values);
    // SQLiteDatabase.insert returns -1 on failure, and that is turned into an exception here.
    if (id < 0) {
      throw new SQLException("Failed to insert row into " + uri);
    }
    Uri insertUri = ContentUris.withAppendedId(PHOTO_URI, id);
    getContext().getContentResolver().notifyChange(insertUri, null);
    return insertUri;
  }

  @Override
  public int bulkInsert(Uri uri, ContentValues[] values) {
    SQLiteDatabase db = mDbHelper.getWritableDatabase();
    int count = 0;
    // All rows are committed together. A row whose insert returns -1 is skipped and not counted,
    // and the batch goes on. For example, three values with one failure return 2. Listeners are
    // notified even when the count is 0.
    db.beginTransaction();
    try {
      for (ContentValues cv : values) {
        if (db.insert(TABLE_PHOTOS, null, cv) != -1) {
          count++;
        }
      }
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
    getContext().getContentResolver().notifyChange(uri, null);
    return count;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    int count = mDbHelper.getWritableDatabase().update(TABLE_PHOTOS, values, selection,
        selectionArgs);
    // Listeners are told only when a row actually changed.
    if (count > 0) {
      getContext().getContentResolver().notifyChange(uri, null);
    }
    return count;
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    int count = mDbHelper.getWritableDatabase().delete(TABLE_PHOTOS, selection, selectionArgs);
    if (count > 0) {
      getContext().getContentResolver().notifyChange(uri, null);
    }
    return count;
  }
}
