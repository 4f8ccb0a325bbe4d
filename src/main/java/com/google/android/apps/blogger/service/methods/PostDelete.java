/*
 * Reads the post at the content URI and, when it has an edit URL, sends an HTTP DELETE for it to
 * Blogger, then removes its local row. The local delete runs only after the server delete has
 * succeeded or was not needed. An auth or I/O failure returns early and keeps the local post.
 */
package com.google.android.apps.blogger.service.methods;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.apps.blogger.account.AccountAuthenticationException;
import com.google.android.apps.blogger.account.AuthenticationHelper;
import com.google.android.apps.blogger.model.BlogPost;
import com.google.android.apps.blogger.model.BloggerUrl;
import com.google.android.apps.blogger.provider.PostDbHelper;
import com.google.api.client.http.HttpMethod;
import com.google.api.client.http.HttpRequest;

import java.io.IOException;

/**
 * Deletes a post on the server (at its edit link) and locally.
 */
public class PostDelete extends GdataMethod {

    private final Context mContext;
    private final String mAccount;
    private final Uri mPostUri;

    public PostDelete(Intent reqIntent, MethodListener l, Context context, String account,
            Uri postUri) {
        super(reqIntent, l);
        mContext = context;
        mAccount = account;
        mPostUri = postUri;
    }

    @Override
    protected Exception doInBackground(Void... params) {
        BlogPost post = BlogPost.readFromContentUri(mContext, mPostUri);
        if (post == null) {
            // A post that can no longer be read counts as success: there is nothing to delete, and
            // onPostExecute reports code 200.
            return null;
        }
        // A post that was never uploaded only lives here.
        if (!TextUtils.isEmpty(post.getEditUrl())) {
            AuthenticationHelper helper = AuthenticationHelper.getInstance(
                    AuthenticationHelper.Service.BLOGGER, mContext);
            try {
                String token = helper.getAuthToken(mAccount);
                // Sent with no content; since the request is a real DELETE, no
                // X-HTTP-Method-Override is needed.
                HttpRequest request = mTransport.createRequestFactory().buildRequest(
                        HttpMethod.DELETE, new BloggerUrl(post.getEditUrl()), null);
                setHeaders(request, token, null, null);
                request.execute();
            } catch (AccountAuthenticationException e) {
                return e;
            } catch (IOException e) {
                return e;
            }
        }
        // Reached only when no exception was returned, so a failed server delete leaves the local
        // row untouched.
        PostDbHelper.deletePost(mContext, post.getRowId());
        return null;
    }
}
