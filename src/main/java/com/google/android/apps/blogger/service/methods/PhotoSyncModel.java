package com.google.android.apps.blogger.service.methods;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.apps.blogger.provider.PhotoDbHelper;
import com.google.android.apps.blogger.provider.PhotosProvider;
import com.google.android.apps.blogger.utils.StringUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * This class provides some helper methods aimed to help to sync
 * the photos of a post and the database.
 */
public class PhotoSyncModel {

    public static final String[] PROJ = {
        "_id",                      /* 0 */
        "content_uri",              /* 1 */
        "picasa_url",               /* 2 */
    };
    
    public static final int INDEX_ROW_ID = 0;
    public static final int INDEX_URI = 1;
    public static final int INDEX_URL = 2;
    
    /**
     * Update the database entries based on the supplied map of images.
     * 
     * @param context the context.
     * @param postRowId the row id of the post owning the images.
     * @param imagesWithUri the images of the post, mapped from URI to URL.
     */
    public static void doSync(Context context,
            long postRowId, Map<String, String> imagesWithUri) {
        // Works on a copy so the caller's map is not changed. The LinkedHashMap keeps the caller's
        // order for inserts.
        final Map<String, String> images = new LinkedHashMap<String, String>(imagesWithUri);
        List<String> toAdd = new ArrayList<String>();
        List<String> toRemove = new ArrayList<String>();
        List<String> toUpdate = new ArrayList<String>();

        Uri photosUri = PhotosProvider.PHOTO_URI;
        Cursor cursor = context.getContentResolver().query(photosUri,
                PROJ,
                "post_id IN(?)",
                new String[]{postRowId + ""},
                null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                final Long rowId = cursor.getLong(INDEX_ROW_ID);
                final String uri = cursor.getString(INDEX_URI);
                final String url = cursor.getString(INDEX_URL);

                // A stored photo is updated only when the map now has a URL and the row has none,
                // so an existing URL is never overwritten. A photo absent from the map is deleted
                // by row id.
                if (images.containsKey(uri)) {
                    if (!TextUtils.isEmpty(images.get(uri))
                            && TextUtils.isEmpty(url)) {
                        toUpdate.add(uri);
                    }
                } else {
                    toRemove.add(rowId + "");
                }
                // After this loop, images holds only URIs with no row for this post, and these are
                // inserted.
                images.remove(uri);
            } while (cursor.moveToNext());
        }
        cursor.close();
        toAdd.addAll(images.keySet());

        if (toRemove.size() > 0) {
            // One placeholder per row id to remove.
            String remList = "";
            for (int i = 0; i < toRemove.size(); i++) {
                // For example, three row ids give "?,?,?".
                remList += "?" + (i < toRemove.size() - 1 ? "," : "");
            }

            PhotoDbHelper.deletePhoto(context, "_id IN(" + remList + ")",
                    toRemove.toArray(new String[0]));
        }

        if (toAdd.size() > 0) {
            ContentValues[] addArray = new ContentValues[toAdd.size()];
            int j = 0;
            for (String uri : toAdd) {
                // A URI that is itself a valid URL is stored as its own URL.
                String url = getImageUrl(uri, images);
                addArray[j++] = PhotoDbHelper
                        .getContentValues(postRowId, uri, url);
            }
            PhotoDbHelper.insertPhotos(context, addArray);
        }

        for (String uri : toUpdate) {
            // Uses the caller's map because the URIs being updated were removed from images in the
            // loop above.
            String url = getImageUrl(uri, imagesWithUri);
        	ContentValues values = PhotoDbHelper.getContentValues(postRowId, uri,
                    url);
        	PhotoDbHelper.updatePhoto(context, values, "content_uri = ?",
                    new String[]{uri.toString()});
        }
    }

	/**
	 * Gets the image URL: the URI itself if it is a valid URL, otherwise the
	 * URL mapped to it in <code>images</code>.
	 * 
	 * @param imageUri
	 *            the image attachment.
	 * @param images
	 *            the images identified in the post.
	 * @return the image URL.
	 */
    private static String getImageUrl(String imageUri,
            Map<String, String> images) {
    	String imageUrl = null;
        if (!StringUtil.isValidUrl(imageUri.toString())) {
        	imageUrl = images.get(imageUri);
        } else {
        	imageUrl = imageUri;
        }
    	
        return imageUrl;
    }
}
