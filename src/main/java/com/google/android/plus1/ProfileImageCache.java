/*
 * Keeps downloaded profile bitmaps in an LRU map keyed by URL and fetches missing ones over HTTP
 * in background tasks. peekProfileImage returns the cached bitmap or null at once, starting a
 * download on a miss. downloadProfileImage starts at most one task per URL and records it in
 * mDownloadTasks until the task's onPostExecute caches the result and drops the entry.
 * downloadBitmap issues a GET and decodes the body through FlushedInputStream, returning null on a
 * non-200 status, a missing entity or any exception. Reads and writes of the bitmap map lock on
 * mCache.
 */
package com.google.android.plus1;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.common.collect.Maps;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

class ProfileImageCache {
  private final HashMap<String, Bitmap> mCache;
  private static final String TAG = "PlusOneImageCache";
  /**
   * With a capacity of 1, only one bitmap is ever kept: caching B while A is held leaves only B.
   */
  private static final int CACHE_CAPACITY = 1;
  private static final float CACHE_LOAD_FACTOR = 0.75f;

  private final HashMap<String, BitmapDownloaderTask> mDownloadTasks =
      Maps.newHashMap();

  ProfileImageCache() {
    // The true flag selects access order, so get moves an entry to the tail and the head is the
    // least recently used entry.
    mCache = new LinkedHashMap<String, Bitmap>(
        CACHE_CAPACITY,
        CACHE_LOAD_FACTOR,
        true) {
      @Override
      protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
        // Drop the least recently used bitmap once the cache is over its capacity.
        return size() > CACHE_CAPACITY;
      }
    };
  }

  /**
   * Peeks the profile image, i.e. it doesn't wait for it to get downloaded, but may request
   * download if it's not in cache.
   */
  Bitmap peekProfileImage(String url) {
    if (TextUtils.isEmpty(url)) {
      if (Log.isLoggable(TAG, Log.WARN)) {
        Log.w(TAG, "Profile image peek request for an empty url");
      }
      return null;
    }

    // A miss returns null now; once the started task finishes, a later peek for the same URL finds
    // the bitmap.
    Bitmap result = getBitmapFromCache(url);
    if (result == null) {
      downloadProfileImage(url);
    }
    return result;
  }

  void downloadProfileImage(String url) {
    if (TextUtils.isEmpty(url)) {
      if (Log.isLoggable(TAG, Log.WARN)) {
        Log.w(TAG, "Profile image request for an empty url");
      }
      return;
    }

    // Skips a second download while one for this URL is still pending.
    if (!mDownloadTasks.containsKey(url)) {
      if (Log.isLoggable(TAG, Log.DEBUG)) {
        Log.d(TAG,
            String.format("Downloading profile image for %s", url));
      }
      final BitmapDownloaderTask task = new BitmapDownloaderTask(url);
      // Recorded before execute so that any call made while the download runs sees the pending
      // task.
      mDownloadTasks.put(url, task);
      task.execute();
    } else {
      if (Log.isLoggable(TAG, Log.DEBUG)) {
        Log.d(TAG,
            String.format("Already downloading profile image for %s", url));
      }
    }
  }

  /**
   * Downloads a Bitmap from an arbitrary URL.
   */
  private Bitmap downloadBitmap(String url) {
    final HttpClient client = new DefaultHttpClient();
    final HttpGet getRequest = new HttpGet(url);
    try {
      HttpResponse response = client.execute(getRequest);
      int statusCode = response.getStatusLine().getStatusCode();
      // A non-200 status returns null without aborting the request; the finally block still shuts
      // the client down.
      if (statusCode != HttpStatus.SC_OK) {
        Log.w(TAG, String.format(
            "Error %s while retrieving bitmap from %s", statusCode, url));
        return null;
      }

      final HttpEntity entity = response.getEntity();
      if (entity != null) {
        InputStream inputStream = null;
        try {
          inputStream = entity.getContent();
          // Wrapped so that skips requested during decoding keep going when the network stream
          // skips zero bytes.
          return BitmapFactory.decodeStream(new FlushedInputStream(inputStream));
        } finally {
          if (inputStream != null) {
            inputStream.close();
          }
          // Runs after the stream is closed so the entity's content is fully consumed even when
          // decoding failed.
          entity.consumeContent();
        }
      } else {
        if (Log.isLoggable(TAG, Log.WARN)) {
          Log.w(TAG, String.format("Null entity retrieved from %s", url));
        }
      }
    } catch (IOException e) {
      if (Log.isLoggable(TAG, Log.WARN)) {
        Log.w(TAG,
            String.format("I/O error while retrieving bitmap from %s", url), e);
      }
      getRequest.abort();
    } catch (IllegalStateException e) {
      if (Log.isLoggable(TAG, Log.WARN)) {
        Log.w(TAG, String.format("Incorrect url %s", url), e);
      }
      getRequest.abort();
    } catch (Exception e) {
      if (Log.isLoggable(TAG, Log.WARN)) {
        Log.w(TAG, String.format(
            "Error while retrieving bitmap from %s", url), e);
      }
      getRequest.abort();
    } finally {
      // Each call creates its own client, and its connection manager is shut down on every path,
      // including early returns.
      client.getConnectionManager().shutdown();
    }
    return null;
  }

  /**
   * @return bitmap if found in cache, null otherwise.
   */
  private Bitmap getBitmapFromCache(String url) {
    synchronized (mCache) {
      final Bitmap bitmap = mCache.get(url);
      if (bitmap != null) {
        // bump up LRU order
        mCache.remove(url);
        mCache.put(url, bitmap);
        return bitmap;
      }
    }
    return null;
  }

  private void addBitmapToCache(String key, Bitmap bitmap) {
    if (bitmap != null) {
      if (Log.isLoggable(TAG, Log.DEBUG)) {
        Log.d(TAG, String.format("Caching bitmap for %s", key));
      }
      synchronized (mCache) {
        mCache.put(key, bitmap);
      }
    }
  }

  /**
   * Clears the image cache used internally to improve performance.
   */
  void clearCache() {
    synchronized (mCache) {
      mCache.clear();
    }
  }

  /**
   * Bitmap downloader.
   */
  private class BitmapDownloaderTask extends AsyncTask<Void, Void, Bitmap> {

    private final String mUrl;

    public BitmapDownloaderTask(String url) {
      mUrl = url;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
      return downloadBitmap(mUrl);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
      // A null bitmap is never cached, but the URL is still removed below, so a failed or
      // cancelled download is retried on the next peek.
      if (isCancelled()) {
        bitmap = null;
      }

      addBitmapToCache(mUrl, bitmap);
      mDownloadTasks.remove(mUrl);
    }
  }

  /**
   * An input stream wrapper whose skip also works when the wrapped stream skips no bytes.
   */
  static class FlushedInputStream extends FilterInputStream {

    /**
     * Creates a FlushedInputStream to use with {@link BitmapFactory#decodeStream(InputStream)}.
     */
    public FlushedInputStream(InputStream inputStream) {
      super(inputStream);
    }

    @Override
    public long skip(final long n) throws IOException {
      long totalBytesSkipped = 0L;
      // Example: for n = 10, if in.skip returns 0, one byte is read and counted as skipped, and
      // the loop continues; at EOF it stops and returns fewer than n.
      while (totalBytesSkipped < n) {
        long bytesSkipped = in.skip(n - totalBytesSkipped);
        if (bytesSkipped == 0L) {
          int b = read();
          if (b < 0) {
            // We reached EOF
            break;
          } else {
            bytesSkipped = 1;
          }
        }
        totalBytesSkipped += bytesSkipped;
      }
      return totalBytesSkipped;
    }
  }
}
