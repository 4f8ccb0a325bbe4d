/*
 * Reads one long value from the first row of a content provider query and returns a
 * caller-supplied default when there is no cursor, no row, or any exception.
 */
package com.google.android.apps.blogger.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

public class MetadataHelper {

  private final ContentResolver resolver;

  public MetadataHelper(ContentResolver resolver) {
    this.resolver = resolver;
  }

  /**
   * Any exception, such as an unknown column or a failed query, is swallowed and defaultVal is
   * returned.
   */
  public long queryLong(Uri uri, String columnName, long defaultVal) {
    try {
      Cursor c = getCursor(uri, columnName);
      if (c != null) {
        long value = c.getLong(0);
        c.close();
        return value;
      }
    } catch (Exception e) {
      // fall back to the default value
    }
    return defaultVal;
  }


  /**
   * Returns either null or a cursor already moved to its first row. An empty cursor is closed here
   * so that the caller never receives one.
   */
  private Cursor getCursor(Uri uri, String columnName) {
    Cursor c = resolver.query(uri, new String[] { columnName }, null, null, null);
    if (c != null && !c.moveToFirst()) {
      c.close();
      c = null;
    }
    return c;
  }

}
