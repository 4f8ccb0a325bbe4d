/*
 * Publishes a locally stored blog post to Blogger as a background method: it reads the post from
 * its content URI, uploads photos that still lack a remote URL, then builds an Atom post entry and
 * sends it with an auth token. Photo upload has to finish first, because the returned photo URLs
 * are appended as HTML to the post body before the request is built. If photo upload or publishing
 * returns an error, the stored post's status is marked. On success the stored row is updated with
 * the entry the server returned, which is kept in publishedPost. An unauthorized or forbidden
 * reply invalidates the token and retries once with a new one.
 */
package com.google.android.apps.blogger.service.methods;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.apps.blogger.R;
import com.google.android.apps.blogger.account.AccountAuthenticationException;
import com.google.android.apps.blogger.account.AuthenticationHelper;
import com.google.android.apps.blogger.model.BlogPost;
import com.google.android.apps.blogger.model.BloggerUrl;
import com.google.android.apps.blogger.model.Category;
import com.google.android.apps.blogger.model.Control;
import com.google.android.apps.blogger.model.PostEntry;
import com.google.android.apps.blogger.provider.PhotoDbHelper;
import com.google.android.apps.blogger.provider.PostDbHelper;
import com.google.android.apps.blogger.utils.ArrayUtil;
import com.google.android.apps.blogger.utils.BloggerAppTracker;
import com.google.android.apps.blogger.utils.PhotoUtil;
import com.google.android.apps.blogger.utils.StringUtil;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpResponseException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PostPublish extends GdataMethod {

    //Blogger api specific
    private static final String BLOGGER_CATEGORY_SCHEME = "http://www.blogger.com/atom/ns#";

    /**
     * Used as the method override only when the entry already carries an id; otherwise null is
     * passed and the request stays the POST it was built as.
     */
    private static final String METHOD_PUT = "PUT";

    private final Context mContext;
    private final String mAccount;
    private final Uri mPostUri;
    private final String mLatLong;
    private final String mFeatureName;
    /**
     * Decides both whether the entry is sent with a draft control and which status string a
     * failure writes back.
     */
    private boolean mIsDraft;

    /**
     * Album that every PhotoUpload started by this method targets.
     */
    private String mPicasaAlbumId;

    private BlogPost mBlogPost;
    private PostEntry mPostEntry;

    /**
     * Set only by makeRequest from the parsed server response, so it stays null whenever
     * publishing fails.
     */
    public PostEntry publishedPost;

    // Number of times auth has to be re-attempted in case of failure
    private int mRetryAuthAttempts = 1;


    public PostPublish(Intent reqIntent, MethodListener listener, Context context,
            String account, Uri postUri, String picasaAlbumId,
            String latLong, String featureName, boolean isDraft) {
        super(reqIntent, listener);
        mContext = context;
        mAccount = account;
        mPostUri = postUri;
        mPicasaAlbumId = picasaAlbumId;
        mLatLong = latLong;
        mFeatureName = featureName;
        mIsDraft = isDraft;
    }

    @Override
    protected Exception doInBackground(Void... params) {
        Exception ex = null;
        // Must run before anything else, since every later step dereferences mBlogPost.
        mBlogPost = BlogPost.readFromContentUri(mContext, mPostUri);
        ex = uploadPhotos();

        // A failed photo upload skips publishing entirely; the post is never sent with a partial
        // set of images.
        if (ex != null) {
            updateStatus();
            return ex;
        }

        ex = publishPost();
        if (ex != null) {
            updateStatus();
        } else {
            // Update the stored post with the published post
            PostDbHelper.updatePublishedOrSyncedPost(mContext,
                    mBlogPost.getRowId(), publishedPost, mIsDraft);

        }

        return ex;
    }

    /**
     * Update the status of the post according to the status of the post publish
     */
    private void updateStatus() {
        // A failed draft falls back to "saved locally", the exact status SyncAdapter queries when
        // collecting drafts to upload again; other posts become "publish failed".
        PostDbHelper.updateStatus(mContext, mBlogPost.getRowId(),
                mIsDraft ? "saved locally"
                        : "publish failed");
    }

    /**
     * Map keys are local paths or URLs, and a value is the remote URL once known; an empty or null
     * value means not yet uploaded. Keys that are already valid URLs map to themselves without an
     * upload. The first failed upload stops the loop and returns its exception, leaving earlier
     * entries already updated in the map. Each outcome is tracked with the total photo count.
     */
    private Exception uploadPhotos() {
        Map<String, String> photos = mBlogPost.getPhotos();
        if (mBlogPost.getPhotos() != null) {
            long numberOfPhotos = photos.size();
            for (String photoPath : photos.keySet()) {
                if (TextUtils.isEmpty(photos.get(photoPath))) {
                    if (StringUtil.isValidUrl(photoPath)) {
                        photos.put(photoPath, photoPath);
                        continue;
                    }
                    PhotoUpload upload = new PhotoUpload(getIntent(),
                            getListener(),
                            mContext, mAccount,
                            photoPath, mPicasaAlbumId);
                    Exception e = upload.start();
                    if (e != null) {
                        BloggerAppTracker.getInstance().trackEventAttachPhoto(e, numberOfPhotos);
                        return e;
                    }
                    // If no photo comes back, the value keeps its old contents; a null value later
                    // makes publishPost fail with the photo-upload error.
                    if (upload.photo != null) {
                        photos.put(photoPath, upload.photo.media.content.url);
                    }
                }
            }
            BloggerAppTracker.getInstance().trackEventAttachPhoto(null, numberOfPhotos);
            mBlogPost.setPhotos(photos);
        }
        return null;
    }

    /**
     * Returns null on success or the exception to report, never throws for auth failure.
     */
    private Exception publishPost() {

        // Publish post
        AuthenticationHelper helper = AuthenticationHelper.getInstance(
                AuthenticationHelper.Service.BLOGGER,
                mContext);
        String authToken;
        try {
            authToken = helper.getAuthToken(mAccount);
        } catch (AccountAuthenticationException e) {
            return e;
        }

        mPostEntry = new PostEntry();
        BloggerUrl publishUrl;
        // A stored edit URL means the post already exists on the server, so the request goes there
        // instead of to the blog's publish URL.
        if (!TextUtils.isEmpty(mBlogPost.getEditUrl())) {
            publishUrl = new BloggerUrl(mBlogPost.getEditUrl());
        } else {
            publishUrl = BloggerUrl.forPostPublish(mBlogPost
                    .getBlogPubhishId());
        }

        if (!TextUtils.isEmpty(mBlogPost.getPostId())) {
            mPostEntry.id = mBlogPost.getPostId();
        }
        mPostEntry.title = mBlogPost.getTitle();
        // Starting from an empty string keeps an empty body from adding anything, while photo tags
        // can still be appended.
        mPostEntry.content = "";
        if (!TextUtils.isEmpty(mBlogPost.getBody())) {
            mPostEntry.content += mBlogPost.getBody();
        }

        if (mBlogPost.getPhotos() != null) {
            for (String photoUrl : mBlogPost.getPhotos().values()) {
                // A null URL means an upload never produced a result, so the post is not sent.
                if (photoUrl == null) {
                    return new Exception(mContext.getString(
                            R.string.err_photo_upload_failed), new Exception());
                }
                mPostEntry.content += getPhotosHtmlTag(photoUrl);
            }

            // Once the image tags are part of the stored body, the photo rows for this post are
            // deleted, but only when exactly one post row was updated.
            if (PostDbHelper.updatePostBody(mContext,
                    mBlogPost.getRowId(), mPostEntry.content) == 1) {
                PhotoDbHelper.deletePhoto(mContext,
                        "post_id = " + mBlogPost.getRowId(),
                        null);
            }
        }

        // An empty location is sent as null, while an empty feature name below is sent as an empty
        // string.
        if (!TextUtils.isEmpty(mLatLong)) {
            mPostEntry.latlong = mLatLong;
        } else {
            mPostEntry.latlong = null;
        }

        if (!TextUtils.isEmpty(mFeatureName)) {
            mPostEntry.featurename = mFeatureName;
        } else {
            mPostEntry.featurename = "";
        }

        List<String> labels = mBlogPost.getLabels();
        if (!ArrayUtil.isEmpty(labels)) {
            mPostEntry.categories = populateCategories(mBlogPost.getLabels());
        }

        // Only drafts get a control element with draft set to yes.
        if (mIsDraft) {
            Control blogControl = new Control();
            blogControl.draft = "yes";
            mPostEntry.control = blogControl;
        }

        return makeRequest(publishUrl, mPostEntry, helper, authToken);
    }

    /**
     * Sizes the image source to the device display width and wraps it in a link to the full photo
     * URL, formatted by a string resource with the link first and the source second.
     */
    private String getPhotosHtmlTag(String photoUrl) {
        int limitingFactor = PhotoUtil.getDisplayWidth(mContext);
        String imageSrcUrl = PhotoUtil.getPicasaSrcImageUrl(photoUrl,
                limitingFactor);
        String imageHyperlinkUrl = PhotoUtil.getPicasaHyperLinkUrl(photoUrl);

        return mContext.getString(R.string.post_image_html_tags,
                imageHyperlinkUrl, imageSrcUrl);
    }

    /**
     * At most one retry: mRetryAuthAttempts starts at 1, so a second 401 or 403 returns the auth
     * error. If fetching a new token fails, the original exception is wrapped with the auth-failed
     * message. Other I/O errors report network connectivity, and an IllegalStateException reports
     * an unknown error.
     */
    private Exception makeRequest(BloggerUrl publishUrl, PostEntry post,
            AuthenticationHelper helper, String authToken) {
        try {
            HttpRequest request = mTransport.createRequestFactory()
                    .buildPostRequest(publishUrl, getAtomContent(mContext, post));

            // PUT when updating an existing post, POST otherwise
            setHeaders(request, authToken, null,
                    !TextUtils.isEmpty(post.id) ? METHOD_PUT : null);

            setParser(request, 0);
            // Execute the HTTP request

            HttpResponse response = request.execute();
            publishedPost = response.parseAs(PostEntry.class);
        } catch (IOException ioe) {
            String msg = mContext.getString(R.string.err_network_connectivity);
            if (ioe instanceof HttpResponseException) {
                HttpResponseException httpRespEx = (HttpResponseException) ioe;
                int statusCode = httpRespEx.getStatusCode();
                if (statusCode == ErrorCode.UNAUTHORIZED
                        || statusCode == ErrorCode.FORBIDDEN) {
                    helper.invalidateAuthToken(authToken);
                    msg = mContext.getString(R.string.err_auth_failed);
                    // Try to get a new auth token
                    if (mRetryAuthAttempts > 0) {
                        mRetryAuthAttempts--;
                        try {
                            String newAuthToken = helper.getNewAuthToken(
                                    mAccount, authToken);
                            return makeRequest(publishUrl, post, helper,
                                    newAuthToken);
                        } catch (AccountAuthenticationException e) {
                        }
                    }
                }
            }
            return new Exception(msg, ioe);
        } catch (IllegalStateException ise) {
            return new Exception(mContext.getString(R.string.err_unknown), ise);
        }
        // We got here, so everything is successful!
        return null;
    }

    /**
     * Builds one category per label in the Blogger scheme, keeping the list's order and any
     * duplicates.
     */
    private List<Category> populateCategories(List<String> list) {
        List<Category> categories = new ArrayList<Category>();

        for (String cat : list) {
            Category category = new Category();
            category.scheme = BLOGGER_CATEGORY_SCHEME;
            category.term = cat;
            categories.add(category);
        }

        return categories;
    }

}
