/*
 * Fetches the account's blogs feed, keeps the parsed list in the public blogs field and mirrors it
 * into the local database through BlogsSyncModel.doSync. doInBackground gets an auth token and
 * hands it to makeRequest, which does the GET and the sync. On a 401 or 403 it fetches a fresh
 * token and calls itself again, with mRetryAuthAttempts limiting how often. Failures are returned
 * as the result rather than thrown, and null means success.
 */
package com.google.android.apps.blogger.service.methods;

import android.content.Context;
import android.content.Intent;

import com.google.android.apps.blogger.account.AccountAuthenticationException;
import com.google.android.apps.blogger.account.AuthenticationHelper;
import com.google.android.apps.blogger.model.BlogEntity;
import com.google.android.apps.blogger.model.BloggerUrl;
import com.google.android.apps.blogger.model.BlogsFeed;
import com.google.api.client.http.HttpResponseException;

import java.io.IOException;
import java.util.List;

/**
 * GData Blogs List
 * 
 * 
 */
public class BlogsGet extends GdataMethod {
    private static final String BLOGS_FEED_PATH = "feeds/default/blogs";
    
    public List<BlogEntity> blogs = null;

    /**
     * Shared by the recursive makeRequest calls; starting at 1 allows one token refresh per
     * instance, so a second 401 or 403 ends the chain with that exception.
     */
    private int mRetryAuthAttempts = 1;
    private final String mAccount;
    private final Context mContext;
    
    public BlogsGet(Intent reqIntent, MethodListener l, String account, Context context) {
        super(reqIntent, l);
        mAccount = account;
        mContext = context;
    }

    @Override
    protected Exception doInBackground(Void... sp) {
        String token;
        AuthenticationHelper helper = AuthenticationHelper.getInstance(AuthenticationHelper.Service.BLOGGER,
                mContext);
        try {
            token = helper.getAuthToken(mAccount);
        } catch (AccountAuthenticationException e) {
            // An authentication failure is returned as the result, and no request is made.
            return e;
        }

        BloggerUrl url = BloggerUrl.relativeToRoot(BLOGS_FEED_PATH);
        return makeRequest(url, helper, token);
    }
    
    private Exception makeRequest(BloggerUrl url, AuthenticationHelper helper, String token) {
        Exception excepObj = null;
        try {
            BlogsFeed feed = BlogsFeed.executeGet(mTransport, url, token);
            blogs = feed.blogs;
            
            // Runs only after executeGet succeeds; an IOException thrown by the sync itself also
            // lands in the catch below.
            BlogsSyncModel.doSync(mContext, blogs, mAccount);
            
        } catch (IOException e) {
            excepObj = e;
            // On a 401 or 403, fetch a new auth token and retry
            // while mRetryAuthAttempts allows it.
            if (excepObj instanceof HttpResponseException) {
                HttpResponseException httpRespEx = (HttpResponseException) excepObj;
                int statusCode = httpRespEx.getStatusCode();
                if ((statusCode == ErrorCode.UNAUTHORIZED || statusCode == ErrorCode.FORBIDDEN)
                        && mRetryAuthAttempts > 0) {

                    mRetryAuthAttempts--;
                    try {
                        token = helper.getNewAuthToken(mAccount, token);
                        // The retry's result replaces the first exception, so a successful retry
                        // returns null; if a new token can't be obtained, the original HTTP
                        // exception is returned.
                        excepObj = makeRequest(url, helper, token);
                    } catch (AccountAuthenticationException authEx) {
                        // ignore
                    }
                }
            }
        }
        return excepObj;
    }
}
