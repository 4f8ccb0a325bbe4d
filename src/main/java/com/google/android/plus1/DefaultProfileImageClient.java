/*
 * Downloads profile thumbnails over HTTP at a size scaled to the screen and keeps the decoded
 * bitmaps in a map keyed by person. getImage always makes the request, decodes the body through
 * FlushedInputStream and stores any non-null result in the map. peekImage only reads that map, so
 * it returns null until a getImage for the same person has succeeded. Both paths lock on the map,
 * and getImage blocks on the network for the whole request.
 */
package com.google.android.plus1;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.common.collect.Maps;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Default implementation of the ProfileImageClient interface.
 */
public class DefaultProfileImageClient implements ProfileImageClient {

  private static final String TAG = "PlusOneImageClient";
  /**
   * Size in density-independent pixels, converted to device pixels once in the constructor and
   * reused in every request URL.
   */
  private static final float PROFILE_IMAGE_SIZE_DP = 32f;
  private static final String PROFILE_IMAGE_SIZE_PARAM = "sz";

  private final int mProfileImageSize;
  /**
   * Insertion-ordered map that getBitmapFromCache reorders on each hit, so the least recently read
   * or added entry comes first; every access synchronizes on the map itself.
   */
  private final HashMap<PlusOnePerson, Bitmap> mCache = Maps.newLinkedHashMap();

  public DefaultProfileImageClient(Resources resources) {
    mProfileImageSize = getProfileImageSize(resources);
  }

  /**
   * Gets the profile image size used for display and thumbnail image URL construction.
   *
   * @param resources Resources to use for fetching display information
   * @return profile image size in pixels
   */
  public static int getProfileImageSize(Resources resources) {
    // Adding 0.5 before the int cast rounds to the nearest pixel: density 1.33 gives 42.56, plus
    // 0.5 is 43.06, cast to 43.
    return (int) (resources.getDisplayMetrics().density * PROFILE_IMAGE_SIZE_DP + 0.5f);
  }

  @Override
  public Bitmap peekImage(PlusOnePerson person) {
    Bitmap bitmap = null;
    // A null person or empty URL is logged and yields null rather than throwing; getImage handles
    // it the same way.
    if (person == null || TextUtils.isEmpty(person.thumbnailUrl)) {
      if (PlusOneLog.isLoggable(TAG, Log.WARN)) {
        Log.w(TAG, "Peek profile image request for unspecified thumbnail URL");
      }
    } else {
      bitmap = getBitmapFromCache(person);
    }
    return bitmap;
  }

  @Override
  public Bitmap getImage(PlusOnePerson person) {
    Bitmap bitmap = null;
    if (person == null || TextUtils.isEmpty(person.thumbnailUrl)) {
      if (PlusOneLog.isLoggable(TAG, Log.WARN)) {
        Log.w(TAG, "Get profile image request for unspecified thumbnail URL");
      }
    } else {
      // A new client for each call; the outer finally shuts down its connection manager whatever
      // the outcome.
      HttpClient client = new DefaultHttpClient();
      // The pixel size goes in the sz query parameter, e.g. sz=48 on a density-1.5 screen.
      Uri uri = Uri.parse(person.thumbnailUrl).buildUpon()
          .appendQueryParameter(PROFILE_IMAGE_SIZE_PARAM, Integer.toString(mProfileImageSize))
          .build();
      if (PlusOneLog.isLoggable(TAG, Log.DEBUG)) {
        Log.d(TAG, String.format("Retrieving profile image from %s", uri));
      }
      HttpGet get = new HttpGet(uri.toString());
      try {
        HttpResponse response = client.execute(get);
        StatusLine status = response.getStatusLine();

        int statusCode = status.getStatusCode();
        // Any status other than 200 is logged and leaves bitmap null without reading the body.
        if (statusCode != HttpURLConnection.HTTP_OK) {
          Log.w(TAG, String.format("Error %s while retrieving profile image bitmap from %s",
              statusCode, uri));
        } else {
          HttpEntity entity = response.getEntity();
          if (entity != null) {
            InputStream inputStream = null;
            Bitmap decoded;
            try {
              inputStream = entity.getContent();
              // decodeStream returns null when the bytes are not a decodable image; that null is
              // returned but never cached.
              decoded = BitmapFactory.decodeStream(new FlushedInputStream(inputStream));
              addBitmapToCache(person, decoded);
            } finally {
              if (inputStream != null) {
                inputStream.close();
              }
              entity.consumeContent();
            }
            bitmap = decoded;
          } else {
            if (PlusOneLog.isLoggable(TAG, Log.WARN)) {
              Log.w(TAG, String.format("Null entity retrieved from %s", uri));
            }
          }
        }
      } catch (IOException ioe) {
        if (PlusOneLog.isLoggable(TAG, Log.WARN)) {
          Log.w(TAG, String.format("I/O error while retrieving bitmap from %s", uri), ioe);
        }
        // Each failure path aborts the request and returns null; an IOException from close or
        // consumeContent in the inner finally also ends up here.
        get.abort();
      } catch (IllegalStateException ise) {
        if (PlusOneLog.isLoggable(TAG, Log.WARN)) {
          Log.w(TAG, String.format("Incorrect url %s", uri), ise);
        }
        get.abort();
      } catch (Exception e) {
        if (PlusOneLog.isLoggable(TAG, Log.WARN)) {
          Log.w(TAG, String.format("Error while retrieving bitmap from %s", uri), e);
        }
        get.abort();
      } finally {
        client.getConnectionManager().shutdown();
      }
    }
    return bitmap;
  }

  private Bitmap getBitmapFromCache(PlusOnePerson person) {
    Bitmap bitmap = null;
    // Lookup and reordering share one lock, so no other thread can act between the remove and the
    // put.
    synchronized (mCache) {
      bitmap = mCache.get(person);
      if (bitmap != null) {
        // Make the image MRU
        mCache.remove(person);
        mCache.put(person, bitmap);
      }
    }
    return bitmap;
  }

  private void addBitmapToCache(PlusOnePerson person, Bitmap bitmap) {
    // Skipping null means a failed decode leaves no entry; a later success replaces any existing
    // entry for the person.
    if (bitmap != null) {
      if (PlusOneLog.isLoggable(TAG, Log.DEBUG)) {
        Log.d(TAG, String.format("Caching bitmap for %s", person));
      }
      synchronized (mCache) {
        mCache.put(person, bitmap);
      }
    }
  }


  /**
   * Wraps the download stream so that skip keeps going until n bytes are skipped or the stream
   * ends, even when the wrapped skip reports zero.
   */
  static class FlushedInputStream extends FilterInputStream {
    public FlushedInputStream(InputStream inputStream) {
      super(inputStream);
    }

    @Override
    public long skip(long n) throws IOException {
      long totalBytesSkipped = 0L;
      while (totalBytesSkipped < n) {
        long bytesSkipped = in.skip(n - totalBytesSkipped);
        // When the wrapped stream skips nothing, one byte is read to make progress or detect the
        // end. Example: n=10, in.skip returns 4 then 0; read gets a byte, the total becomes 5, and
        // the loop asks for 5 more.
        if (bytesSkipped == 0L) {
          int b = read();
          // At end of stream the loop stops early and the returned total is less than n.
          if (b < 0) {
            // Reached EOF
            break;
          } else {
            bytesSkipped = 1; // Read one byte
          }
        }
        totalBytesSkipped += bytesSkipped;
      }
      return totalBytesSkipped;
    }
  }
}
