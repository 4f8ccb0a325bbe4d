package com.google.android.apps.blogger;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.apps.blogger.utils.MetadataHelper;
import com.google.android.apps.blogger.utils.PhotoUtil;
import com.google.android.apps.blogger.utils.StringUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Adapter over one post's photo rows. It shows a thumbnail and file name per row and caches
 * bitmaps by Uri for the adapter's lifetime.
 */
public class BlogPostPhotoAdapter extends CursorAdapter {

  private static final String URI_PATH_IMAGES = "images";

  private static final String[] PROJ = {"_id", "content_uri", "picasa_url"};
  /**
   * This is the position of "content_uri" in PROJ, so reordering PROJ means changing this index.
   */
  private static final int INDEX_URI = 1;

  private Map<Uri, Bitmap> imageMap;

  private Activity mContext;

  public BlogPostPhotoAdapter(Context context, Uri uri, long postRowId) {
    super(context, ((Activity)context).managedQuery(uri, PROJ,
        "post_id = " + postRowId, null, null));
    mContext = (Activity) context;
  }

  @Override
  public void bindView(View view, Context context, Cursor cursor) {
    // The row's cursor position is stored as the view tag so handlers can map the view back to its
    // photo.
    view.setTag(cursor.getPosition());

    Uri uri = Uri.parse(cursor.getString(INDEX_URI));
    ImageView image = null;

    // Rows whose Uri fails isUriValid are left untouched, and image stays null so the clickable
    // state below is not changed.
    if (isUriValid(uri)) {
      image = (ImageView) view.
          findViewById(R.id.blog_post_photo);

      Bitmap bmp = getBitmapThumbnail(context, uri);
      if (bmp != null) {
        image.setImageBitmap(bmp);
        ((TextView)view.findViewById(R.id.blog_post_photo_filename)).setText(getFileName(uri));
      } else {
        // a recycled view still shows the photo it was bound to before
        image.setImageDrawable(null);
        ((TextView)view.findViewById(R.id.blog_post_photo_filename)).setText("");
      }
      // Set tag to cursor position on the Image View (remove robot image
      // button) for removing individual images
      view.findViewById(R.id.location_remove_button).
          setTag(cursor.getPosition());
    }
    // disable the image of the last item in the gallery
    if (cursor.isLast() && image != null) {
      image.setClickable(false);
    }
  }

  @Override
  public View newView(Context context, Cursor cursor, ViewGroup parent) {
    LayoutInflater inflater = LayoutInflater.from(context);
    return inflater.inflate(R.layout.gallery_item, parent, false);
  }

  private Bitmap getBitmapThumbnail(Context context, Uri uri) {
    Bitmap bmp = null;

    if (imageMap == null) {
      imageMap = new HashMap<Uri, Bitmap>();
    }
    // This tests containsKey rather than a non-null value because a failed background fetch caches
    // null. That still counts as a hit, so the fetch is not repeated and the row shows no image.
    if (imageMap.containsKey(uri)) {
      // get bitmap from map
      bmp = imageMap.get(uri);
    } else {
      if (StringUtil.isValidUrl(uri.toString())) {
        // the uri isn't of a "file" scheme: perhaps it was obtained from Picasa
        // in that case we need to obtain the bitmap from its web URL
        fetchImageInBackground(uri);
      } else {
        // the uri is a "file" scheme based one: we try to obtain the bitmap using
        // the file path
        MetadataHelper helper = new MetadataHelper(mContext.getContentResolver());
        final long imageId = helper.queryLong(uri, MediaStore.Images.Media._ID, -1);
        // The -1 default means the Uri has no media store ID, and only positive IDs are used for
        // the oriented thumbnail.
        if (imageId > 0) {
          bmp = PhotoUtil.getOrientedBitmapThumbnail(mContext, getRealPathFromURI(uri), imageId);
        } else {
          // no media store ID for this Uri: fetch the bitmap in the background
          fetchImageInBackground(uri);
        }
      }
      // Only synchronous results are cached here; background fetches store their result in
      // onPostExecute.
      if (bmp != null) {
        imageMap.put(uri, bmp);
      }
    }

    return bmp;
  }

  /* Returns the content Uri string at the given position instead of the
   * cursor.
   */
  @Override
  public Object getItem(int position) {
    Cursor cursor = getCursor();
    // This moves the adapter's shared cursor, so its position afterwards is the requested one.
    cursor.moveToPosition(position);
    return cursor.getString(cursor.getColumnIndex("content_uri"));
  }

  private boolean isUriValid(Uri uri) {
    // A Uri counts as a photo if its path contains "images", it is a web URL, or it is Picasa
    // content.
    return uri.getPath().indexOf(URI_PATH_IMAGES) != -1 ||
        StringUtil.isValidUrl(uri.toString()) ||
        StringUtil.isValidPicasaContent(uri.toString());
  }

  private String getRealPathFromURI(Uri contentUri) {
    String[] proj = { MediaStore.Images.Media.DATA };
    Cursor cursor = mContext.getContentResolver().query(contentUri, proj, null, null, null);
    int column_index = cursor
    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
    String path = null;
    // An empty result leaves the path null, which getFileName turns into an empty name.
    if (cursor.moveToFirst()) {
      path = cursor.getString(column_index);
    }
    cursor.close();
    return path;
  }

  private String getFileName(Uri uri) {
    String fileName = "";
    if (StringUtil.isValidUrl(uri.toString())) {
      fileName = uri.getLastPathSegment();
    } else {
      String picturePath = getRealPathFromURI(uri);
      if (picturePath == null) {
        fileName = "";
      } else {
        // For "/sdcard/DCIM/a.jpg" the last slash is at 12, so the name starts at 13 and is
        // "a.jpg". A path with no slash gives 0, and the name then falls back to the Uri's last
        // segment.
        int startIndex = picturePath.lastIndexOf("/") + 1;
        if (startIndex > 0) {
          fileName = picturePath.substring(startIndex);
        } else {
          fileName = uri.getLastPathSegment();
        }
      }
    }
    return fileName;
  }

  /**
   * Fetches an image in the background and caches it.
   */
  private void fetchImageInBackground(Uri imageUri) {
    ImageFetchTask task = new ImageFetchTask();
    task.execute(imageUri);
  }

  /**
   * ImageFetchTask asynchronously fetches an image from a Uri and displays it.
   */
  class ImageFetchTask extends AsyncTask<Uri, Void, Bitmap> {
    private Uri mUri;

    /**
     * Each side is divided by the sample size, so a 2000x1500 photo decodes to roughly 400x300.
     * The decoder may round the factor down to a power of two, giving a larger result.
     */
    private static final int SCALE_FACTOR = 5;

    @Override
    protected Bitmap doInBackground(Uri... params) {
      Bitmap bm = null;
      // The Uri is kept because onPostExecute needs it as the cache key.
      mUri = params[0];
      
      try {
        if (StringUtil.isValidUrl(mUri.toString())) {
          // obtain the bitmap from a web URL
          InputStream in = (InputStream) new URL(mUri.toString()).getContent();
          bm = BitmapFactory.decodeStream(in);
          in.close();
        } else {
          // obtain the bitmap from a "file" URI scheme
          BitmapFactory.Options options = new BitmapFactory.Options();
          // lower quality to avoid OutOfMemoryErrors
          options.inSampleSize = SCALE_FACTOR;
          InputStream in = mContext.getContentResolver().openInputStream(mUri);
          bm = BitmapFactory.decodeStream(in, null, options);
          in.close();
        }
      } catch (FileNotFoundException fnfe) {
        Log.e("Blogger", "Could not find the Photo.");
      } catch (MalformedURLException mue) {
        Log.e("Blogger", "Invalid image path.");
      } catch (IOException ioe) {
        Log.e("Blogger", "Error while fetching image from Picasa.");
      } catch (SecurityException se) {
        Log.e("Blogger", "Security exception while fetching image from Picasa.");
      }
      // Any caught failure returns null, which is then cached like a real result.
      return bm;
    }

    /**
     * This runs on the UI thread, so imageMap is only ever changed from that thread.
     */
    @Override
    protected void onPostExecute(Bitmap bm) {
      // cache the bitmap 
      imageMap.put(mUri, bm);
      // reflect the new bitmap cached
      notifyDataSetChanged();
    }
  }

}
