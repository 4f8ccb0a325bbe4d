package com.google.android.apps.blogger.provider;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.google.android.apps.blogger.utils.Preconditions;

/**
 * Static library support for Photos Content Provider.
 */
public class PhotoDbHelper {
  /**
   * Do photo insertions into provider using this method.
   *
   * @param context context whose content resolver is used
   * @param postRowId photo's parent post's row id for foreign key purposes
   * @param contentUri Uri addressing the photo on local disk
   * @param picasaUrl photo URL assigned after uploading photo
   *
   * @return Uri pointing to the new photo
   */
  public static Uri insertPhoto(
      Context context,
      long postRowId,
      String contentUri,
      String picasaUrl) {
    Preconditions.checkNotNull(context);

    ContentValues values = getContentValues(postRowId, contentUri, picasaUrl);
    return context.getContentResolver().insert(PhotosProvider.PHOTO_URI, values);
  }

  public static void insertPhotos(Context context, ContentValues [] values) {
    Preconditions.checkNotNull(context);

    context.getContentResolver().bulkInsert(PhotosProvider.PHOTO_URI, values);
  }

  public static int updatePhoto(Context context, ContentValues values,
                                  String where, String[] selectionArgs) {
    Preconditions.checkNotNull(context);

    return context.getContentResolver().update(PhotosProvider.PHOTO_URI, values,
        where, selectionArgs);
  }

  public static int deletePhoto(Context context, String where,
      String[] selectionArgs) {
    Preconditions.checkNotNull(context);

    return context.getContentResolver().delete(PhotosProvider.PHOTO_URI, where,
        selectionArgs);
  }

  /**
   * Packages together data from paramters into an instance of ContentValues.
   *
   * @param postRowId photo's parent post's row id for foreign key purposes
   * @param photoUri Uri addressing loc of local file of photo
   * @param picasaUrl photo URL assigned after uploading photo
   *
   * @return a ContentValues object with all the info you need
   */
  public static ContentValues getContentValues(
      long postRowId, String photoUri, String picasaUrl) {
    ContentValues values = new ContentValues();

    values.put("post_id", Long.valueOf(postRowId));
    values.put("content_uri", photoUri);
    values.put("picasa_url", picasaUrl);

    return values;
  }
}
