/*
 * Holds one blog's fields as immutable values; the shorter constructors chain into the full one,
 * which fills the rest with null, false or 0. Equality compares only id, title, url, visibility
 * and album id, using null-safe string matches, and the hash uses the id alone, so equal blogs
 * always hash alike.
 */
package com.google.android.apps.blogger.model;

import android.text.TextUtils;

/**
 * A blog of the signed-in account, as stored by the blog provider.
 */
public class Blog {

    /**
     * Not part of equals, so the same server blog stored in two rows compares equal.
     */
    private final long mRowId;
    private final String mId;
    private final String mTitle;
    private final String mUrl;
    private final String mPostsFeedUrl;
    private final boolean mIsPublic;
    private final String mPicasaAlbumId;
    private final String mDescription;
    private final long mLastUpdated;
    private final long mCreated;
    private final String mCategory;

    public Blog(long rowId, String id, String title) {
        this(rowId, id, title, null);
    }

    public Blog(long rowId, String id, String title, String url) {
        // Feed url, album id, description and category become null, visibility false, and both
        // times 0.
        this(rowId, id, title, url, null, false, null, null, 0L, 0L, null);
    }

    public Blog(long rowId, String id, String title, String url, String postsFeedUrl,
            boolean isPublic, String picasaAlbumId, String description, long lastUpdated,
            long created, String category) {
        mRowId = rowId;
        mId = id;
        mTitle = title;
        mUrl = url;
        mPostsFeedUrl = postsFeedUrl;
        mIsPublic = isPublic;
        mPicasaAlbumId = picasaAlbumId;
        mDescription = description;
        mLastUpdated = lastUpdated;
        mCreated = created;
        mCategory = category;
    }

    public String getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getPicasaAlbumId() {
        return mPicasaAlbumId;
    }

    public long getLastUpdated() {
        return mLastUpdated;
    }

    /** The blog's labels, comma-joined. */
    public String getLabels() {
        return mCategory;
    }

    /**
     * Two blogs are equal when what the server tells of them is: id, title, url,
     * visibility and photo album.
     */
    @Override
    public boolean equals(Object o) {
        // instanceof is also false for null, so equals(null) returns false without a null check.
        if (!(o instanceof Blog)) {
            return false;
        }
        Blog other = (Blog) o;
        // TextUtils.equals treats two nulls as equal, so two blogs both lacking a url still match.
        return TextUtils.equals(mId, other.mId) && TextUtils.equals(mTitle, other.mTitle)
                && TextUtils.equals(mUrl, other.mUrl) && mIsPublic == other.mIsPublic
                && TextUtils.equals(mPicasaAlbumId, other.mPicasaAlbumId);
    }

    @Override
    public int hashCode() {
        // Hashing only the id keeps hashCode consistent with equals, since equal blogs share their
        // id; a null id hashes to 0.
        return mId == null ? 0 : mId.hashCode();
    }
}
