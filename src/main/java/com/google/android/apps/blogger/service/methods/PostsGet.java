/*
 * Fetches one page of at most 20 posts of a blog from the GData feed, stores them with
 * PostsSyncModel.doSync and keeps them in mPosts. doInBackground gets an auth token and builds the
 * feed URL. makeRequest fetches the page, and on a 401 or 403 it retries once with a new token.
 * The returned exception, or null on success, goes to GdataMethod.onPostExecute. There an empty
 * page, reported as NoHttpResponseException, becomes the EMPTY code.
 */
package com.google.android.apps.blogger.service.methods;

import android.content.Context;
import android.content.Intent;

import com.google.android.apps.blogger.account.AccountAuthenticationException;
import com.google.android.apps.blogger.account.AuthenticationHelper;
import com.google.android.apps.blogger.model.BloggerUrl;
import com.google.android.apps.blogger.model.PostEntry;
import com.google.android.apps.blogger.model.PostsFeed;
import com.google.android.apps.blogger.model.PostsSyncModel;
import com.google.android.apps.blogger.utils.Preferences;
import com.google.api.client.http.HttpResponseException;

import org.apache.http.NoHttpResponseException;

import java.io.IOException;
import java.util.List;

/**
 * GData posts feed of the current blog, a page at a time.
 */
public class PostsGet extends GdataMethod {
    /**
     * "blogID" is replaced by the blog's id before the request is made.
     */
    private static final String POSTS_FEED_PATH = "feeds/blogID/posts/default";
    private static final int POSTS_PER_PAGE = 20;

    public List<PostEntry> mPosts = null;

    /**
     * Shared across the recursive calls of makeRequest, so the token is refreshed at most once per
     * instance.
     */
    private int mRetryAuthAttempts = 1;
    private final String mAccount;
    private final String mBlogId;
    private final Context mContext;
    private final boolean mOlderPosts;

    public PostsGet(Intent reqIntent, MethodListener l, String account, String blogId,
            Context context, boolean olderPosts) {
        super(reqIntent, l);
        mAccount = account;
        mBlogId = blogId;
        mContext = context;
        mOlderPosts = olderPosts;
    }

    @Override
    protected Exception doInBackground(Void... params) {
        AuthenticationHelper helper = AuthenticationHelper.getInstance(
                AuthenticationHelper.Service.BLOGGER, mContext);
        String token;
        try {
            token = helper.getAuthToken(mAccount);
        } catch (AccountAuthenticationException e) {
            // The exception is returned rather than thrown. onPostExecute turns it into
            // UNAUTHORIZED.
            return e;
        }

        // The same field both sorts the feed and names the bound parameter below, for example
        // "updated-max".
        String orderBy = Preferences.arePostsOrderedByUpdated(mContext) ? "updated" : "published";
        BloggerUrl url = BloggerUrl.relativeToRoot(POSTS_FEED_PATH.replace("blogID", mBlogId));
        url.put("max-results", POSTS_PER_PAGE);
        url.put("orderby", orderBy);
        // For older posts, the page is bounded by the oldest stored timestamp, so it picks up
        // after the posts already stored.
        if (mOlderPosts) {
            url.put(orderBy + "-max", PostsSyncModel.getOldestPostTimestamp(mContext));
        }
        return makeRequest(url, helper, token);
    }

    private Exception makeRequest(BloggerUrl url, AuthenticationHelper helper, String token) {
        try {
            mPosts = PostsFeed.executeGet(mTransport, url, token).posts;
            // Runs before the empty check, so the sync also sees a null or empty page.
            PostsSyncModel.doSync(mContext, mPosts, mAccount, mOlderPosts);
            if (mPosts == null || mPosts.isEmpty()) {
                // Reported as an empty answer so callers can tell that no more posts are left.
                return new NoHttpResponseException("no_more_posts");
            }
        } catch (IOException e) {
            // On a 401 or 403, fetch a new auth token and retry once.
            if (e instanceof HttpResponseException && mRetryAuthAttempts > 0) {
                int statusCode = ((HttpResponseException) e).getStatusCode();
                if (statusCode == ErrorCode.UNAUTHORIZED || statusCode == ErrorCode.FORBIDDEN) {
                    mRetryAuthAttempts--;
                    try {
                        // The retry's outcome, success or failure, replaces this attempt's
                        // exception.
                        return makeRequest(url, helper, helper.getNewAuthToken(mAccount, token));
                    } catch (AccountAuthenticationException authEx) {
                        // report the first failure
                    }
                }
            }
            // Reached for any other status, when no retry is left, or when getting a new token
            // failed, and then the first exception is reported.
            return e;
        }
        // Null means success.
        return null;
    }
}
