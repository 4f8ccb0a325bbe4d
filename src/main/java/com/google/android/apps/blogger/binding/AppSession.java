package com.google.android.apps.blogger.binding;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;

import com.google.android.apps.blogger.model.BlogEntity;
import com.google.android.apps.blogger.model.PostEntry;
import com.google.android.apps.blogger.service.ServiceHelper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The application's session with the Blogger service: each request starts the
 * service with the request's extras and stays pending until the service
 * reports its completion, which is handed to every listener.
 */
public class AppSession {
    private static final int REQ_BLOGS_GET = 1;
    private static final int REQ_POSTS_GET = 2;
    private static final int REQ_POST_PUBLISH = 4;
    private static final int REQ_POST_SAVE = 5;
    private static final int REQ_POST_DELETE = 6;
    private static final int REQ_PLACES_GET = 7;

    private static AppSession sActiveSession;

    private final AtomicLong mNextRequestId = new AtomicLong(1);
    private final Map<String, Intent> mPendingRequests = new ConcurrentHashMap<String, Intent>();
    private final List<AppSessionListener> mListeners =
            new CopyOnWriteArrayList<AppSessionListener>();

    public static synchronized AppSession getActiveSession() {
        if (sActiveSession == null) {
            sActiveSession = new AppSession();
        }
        return sActiveSession;
    }

    public void addListener(AppSessionListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(AppSessionListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Fetches the blogs of the account and stores them.
     *
     * @return the request id
     */
    public String getBlogs(Context context, String account) {
        return startRequest(context, newRequest(REQ_BLOGS_GET, account));
    }

    /**
     * @return whether a blogs fetch for the account is still running
     */
    public boolean isBlogsGetPending(String account) {
        for (Intent request : mPendingRequests.values()) {
            if (request.getIntExtra("req_type", 0) == REQ_BLOGS_GET
                    && account != null && account.equals(request.getStringExtra("account"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fetches the posts of the current blog: the latest ones, or the ones
     * before the oldest stored post when olderPosts is set.
     */
    public String getPosts(Context context, String account, boolean olderPosts) {
        Intent request = newRequest(REQ_POSTS_GET, account);
        request.putExtra("post_query", olderPosts);
        return startRequest(context, request);
    }

    /**
     * Publishes the post, uploading its photos to the Picasa album first.
     */
    public String publishPost(Context context, String account, Uri postUri, String postTitle,
            String picasaAlbumId) {
        return publishPost(context, account, postUri, postTitle, picasaAlbumId, null, null);
    }

    /**
     * Publishes the post with its location (latitude and longitude separated by
     * a space, and the place's name).
     */
    public String publishPost(Context context, String account, Uri postUri, String postTitle,
            String picasaAlbumId, String latLong, String featureName) {
        Intent request = newPostRequest(REQ_POST_PUBLISH, account, postUri, postTitle,
                picasaAlbumId);
        request.putExtra("post_location_lat_long", latLong);
        request.putExtra("post_location_featurename", featureName);
        return startRequest(context, request);
    }

    /**
     * Saves the post on the server as a draft.
     */
    public String uploadDraftPost(Context context, String account, Uri postUri,
            String postTitle, String picasaAlbumId) {
        return startRequest(context,
                newPostRequest(REQ_POST_SAVE, account, postUri, postTitle, picasaAlbumId));
    }

    /**
     * Deletes the post on the server and locally.
     */
    public String deletePost(Context context, String account, Uri postUri) {
        Intent request = newRequest(REQ_POST_DELETE, account);
        request.putExtra("post_uri", postUri.toString());
        return startRequest(context, request);
    }

    /**
     * Looks up the places near the location.
     */
    public String getPlaces(Context context, Location location) {
        Intent request = newRequest(REQ_PLACES_GET, null);
        request.putExtra("latitude_longitude",
                location.getLatitude() + "," + location.getLongitude());
        return startRequest(context, request);
    }

    /**
     * Called by the service when a request completes: the request is no longer
     * pending and every listener of the active session gets its outcome.
     */
    public static void onServiceOperationComplete(Context context, Intent requestIntent,
            int responseCode, String reasonPhrase, Exception exception, Object data,
            Object extra) {
        getActiveSession().onRequestComplete(requestIntent, responseCode, reasonPhrase,
                exception, data);
    }

    @SuppressWarnings("unchecked")
    private void onRequestComplete(Intent request, int responseCode, String reasonPhrase,
            Exception exception, Object data) {
        String requestId = request.getStringExtra("req_id");
        if (requestId != null) {
            mPendingRequests.remove(requestId);
        }
        for (AppSessionListener listener : mListeners) {
            switch (request.getIntExtra("req_type", 0)) {
                case REQ_BLOGS_GET:
                    listener.onBlogsGetComplete(this, request.getStringExtra("account"),
                            responseCode, reasonPhrase, exception, (List<BlogEntity>) data);
                    break;
                case REQ_POSTS_GET:
                    listener.onPostsGetComplete(this, requestId, responseCode, reasonPhrase,
                            exception, (List<PostEntry>) data);
                    break;
                case REQ_POST_PUBLISH:
                    listener.onPostPublishComplete(this, requestId, responseCode, reasonPhrase,
                            exception, (PostEntry) data);
                    break;
                case REQ_POST_SAVE:
                    listener.onDraftPostUploadComplete(this, requestId, responseCode,
                            reasonPhrase, exception, (PostEntry) data);
                    break;
                case REQ_POST_DELETE:
                    listener.onPostDeleteComplete(this, requestId, responseCode, reasonPhrase,
                            exception);
                    break;
                case REQ_PLACES_GET:
                    listener.onPlacesGetComplete(this, requestId, responseCode, reasonPhrase,
                            data, exception);
                    break;
            }
        }
    }

    private Intent newRequest(int type, String account) {
        Intent request = new Intent();
        request.putExtra("req_type", type);
        request.putExtra("req_id", String.valueOf(mNextRequestId.getAndIncrement()));
        request.putExtra("account", account);
        return request;
    }

    private Intent newPostRequest(int type, String account, Uri postUri, String postTitle,
            String picasaAlbumId) {
        Intent request = newRequest(type, account);
        request.putExtra("post_uri", postUri.toString());
        request.putExtra("post_title", postTitle);
        request.putExtra("default", picasaAlbumId);
        return request;
    }

    private String startRequest(Context context, Intent request) {
        request.setClass(context, ServiceHelper.getServiceClass());
        String requestId = request.getStringExtra("req_id");
        mPendingRequests.put(requestId, request);
        context.startService(request);
        return requestId;
    }
}
