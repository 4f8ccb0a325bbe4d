package com.google.android.apps.blogger.model;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.android.apps.blogger.provider.PhotosProvider;
import com.google.android.apps.blogger.utils.Preconditions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

/**
 * A data object for blog posts.
 */
public class BlogPost extends Observable implements Cloneable, Parcelable {
    /**
     * Post status: saved as draft locally.
     */
    public static final String STATUS_DRAFT = "saved locally";

    /**
     * Post status: saved as draft already synced to the server.
     */
    public static final String STATUS_SYNCED_DRAFT = "draft";

    /**
     * Post status: published locally.
     */
    public static final String STATUS_PUBLISHED = "published";

    /**
     * Post status: published locally and already saved as draft on the server.
     */
    public static final String STATUS_PUBLISHED_DRAFT = "published, saved locally";

    /**
     * Post status: publishing.
     */
    public static final String STATUS_PUBLISHING = "publishing";

    /**
     * Post status: publish failed.
     */
    public static final String STATUS_PUBLISH_FAILED = "publish failed";

    /**
     * Post status: scheduled to be published.
     */
    public static final String STATUS_SCHEDULED = "scheduled";

    /**
     * Post status: saving.
     */
    public static final String STATUS_SAVING = "saving";

    /**
     * Post status: deleting.
     */
    public static final String STATUS_DELETING = "deleting";

    /**
     * Post status: delete failed.
     */
    public static final String STATUS_DELETE_FAILED = "delete failed";

    /**
     * Column order here must match the INDEX_* constants below, because readFromCursor reads
     * columns by position. Adding or moving a column means renumbering those constants.
     */
    public static final String[] POST_PROJ = {
            "_id", "id", "etag",
            "blog_id", "title", "body",
            "labels", "lat_long", "loc",
            "user", "status", "edit_url",
            "self_url", "published_url",
            "updated", "created",
    };

    public static final int INDEX_ID = 0;

    public static final int INDEX_POST_ID = 1;

    public static final int INDEX_ETAG = 2;

    public static final int INDEX_BLOG_ID = 3;

    public static final int INDEX_TITLE = 4;

    public static final int INDEX_BODY = 5;

    public static final int INDEX_LABELS = 6;

    public static final int INDEX_LAT_LONG = 7;

    public static final int INDEX_LOC = 8;

    public static final int INDEX_USER = 9;

    public static final int INDEX_STATUS = 10;

    public static final int INDEX_EDIT_URL = 11;

    public static final int INDEX_SELF_URL = 12;

    public static final int INDEX_PUBLISHED_URL = 13;

    public static final int INDEX_UPDATED = 14;

    public static final int INDEX_CREATED = 15;

    /**
     * The INDEX_* constants do not fit this shorter projection: position 2 is blog_id here but
     * etag in POST_PROJ. A cursor built from it must not go through readFromCursor.
     */
    public static final String[] POST_PROJ_LITE = {
            "_id", "id", "blog_id",
            "title", "labels", "user",
            "status", "edit_url", "self_url",
            "published_url", "updated"
    };

    /**
     * The primary key in the local sqlite DB
     */
    private long mRowId;

    /**
     * The post id on server
     */
    private String mPostId;

    private String mEtag;

    private String mAccount;

    /**
     * The owner blog id on server
     */
    private String mBlogId;

    private String mTitle;

    private String mBody;

    /**
     * Like: "47.68209760000001 -122.3466852"
     */
    private String mLatLong;

    /**
     * Like: "Woodland Park Zoo, N 59th St, Seattle, WA, United States"
     */
    private String mLocation;

    private List<String> mLabels;

    /**
     * Key: content_uri. Value: picasa_url.
     */
    private Map<String, String> mPhotos;

    private String mStatus;

    /**
     * Location of this entry for edit operations (update, delete)
     * 
     * <pre>
     * Sample edit URL:
     * http://www.blogger.com/feeds/blogID/posts/default/postID
     * </pre>
     */
    private String mEditUrl;

    /**
     * Location of this entry to get its latest data up on the server
     */
    private String mSelfUrl;

    /**
     * Location of the published version of this entry on the web
     */
    private String mPublishedUrl;

    private long mUpdated;

    private long mCreated;

    /**
     * Constructs a new <code>BlogPost</code> instance.
     */
    public BlogPost(long rowId, String postId,
            String etag, String account, String blogId, String title, String body,
            String latLong, String loc, List<String> labels, Map<String, String> photos,
            String status, String editUrl, String selfUrl, String pubUrl, long updated,
            long created) {
        mRowId = rowId;
        mPostId = postId;
        mEtag = etag;
        mAccount = account;
        mBlogId = blogId;
        mTitle = title;
        mBody = body;
        mLatLong = latLong;
        mLocation = loc;
        mLabels = labels;
        mPhotos = photos;
        mStatus = status;
        mEditUrl = editUrl;
        mSelfUrl = selfUrl;
        mPublishedUrl = pubUrl;
        mUpdated = updated;
        mCreated = created;
    }

    public BlogPost(long rowId, String account, String blogId, String status) {
        // A null or empty status becomes STATUS_DRAFT. Labels, photos and URLs start null, and
        // both timestamps start at 0.
        this(rowId, null, null, account, blogId, null, null, null, null, null,
                null, TextUtils.isEmpty(status) ? STATUS_DRAFT : status, null, null, null, 0,
                0);
    }

    public BlogPost(long rowId, String account, String status) {
        this(rowId, account, null, status);
    }

    /**
     * Description: Creates a default empty blog post, useful for starting a new
     * post
     */
    public BlogPost(String account, String status) {
        // Starts with row id -1 and no blog id.
        this(-1, account, status);
    }

    /**
     * Description: Creates a default empty blog post, useful for starting a new
     * post
     */
    public BlogPost(String account) {
        // A null status ends up as STATUS_DRAFT.
        this(account, null);
    }

    /**
     * Afterwards labels and photos are non-null, even if they were null when written.
     */
    public BlogPost(Parcel in) {
        readFromParcel(in);
    }

    /**
     * The copy is shallow: both posts share one labels list and one photos map, so changing either
     * through one post shows in the other. Returns null if cloning throws.
     */
    @Override
    public Object clone() {
        Object object = null;
        try {
            object = super.clone();
        } catch (Exception e) {
        }
        return object;
    }

    /**
     * Only blog id, body, title, labels and photos take part; row id, status, URLs and timestamps
     * are ignored. Null and empty count as equal, and labels must match in order.
     */
    @Override
    public boolean equals(Object object) {
        if (object instanceof BlogPost) {
            BlogPost anothBlogPost = (BlogPost) object;
            if (stringCompare(getBlogId(), anothBlogPost.mBlogId)
                    && stringCompare(getBody(), anothBlogPost.mBody)
                    && stringCompare(getTitle(), anothBlogPost.mTitle)
                    && ((getLabels() == null || getLabels().size() == 0) ?
                            (anothBlogPost.mLabels == null || anothBlogPost.mLabels.isEmpty()) :
                            getLabels().equals(anothBlogPost.mLabels))
                    && ((getPhotos() == null || getPhotos().size() == 0) ?
                            (anothBlogPost.mPhotos == null || anothBlogPost.mPhotos.isEmpty()) :
                            getPhotos().equals(anothBlogPost.mPhotos))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Equal posts have titles that are equal or both empty.
        return TextUtils.isEmpty(mTitle) ? 0 : mTitle.hashCode();
    }

    /**
     * Boxed from the primitive field, so it is never null.
     */
    public Long getRowId() {
        return mRowId;
    }

    public String getPostId() {
        return mPostId;
    }

    public String getEtag() {
        return mEtag;
    }

    public String getAccount() {
        return mAccount;
    }

    public String getBlogId() {
        return mBlogId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getBody() {
        return mBody;
    }

    public String getLatLong() {
        return mLatLong;
    }

    public String getLocation() {
        return mLocation;
    }

    public List<String> getLabels() {
        return mLabels;
    }

    /**
     * Gets the photos map, which maps from local content uri to remote picasa
     * url.
     */
    public Map<String, String> getPhotos() {
        return mPhotos;
    }

    public String getStatus() {
        return mStatus;
    }

    public String getEditUrl() {
        return mEditUrl;
    }

    public String getSelfUrl() {
        return mSelfUrl;
    }

    public String getPublishedUrl() {
        return mPublishedUrl;
    }

    public long getUpdated() {
        return mUpdated;
    }

    public long getCreated() {
        return mCreated;
    }

    /**
     * Sets the created time in milliseconds.
     */
    public void setCreated(long created) {
        mCreated = created;
    }

    /**
     * Sets the row id for the blog post.
     */
    public void setRowId(long rowId) {
        mRowId = rowId;
    }

    public void setPostId(String postId) {
        mPostId = postId;
    }

    public void setEtag(String etag) {
        mEtag = etag;
    }

    /**
     * Sets the account the post belongs to.
     */
    public void setAccount(String account) {
        mAccount = account;
    }

    public void setBlogId(String blogId) {
        mBlogId = blogId;
    }

    public void setBody(String body) {
        mBody = body;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setLatLong(String latLong) {
        mLatLong = latLong;
    }

    public void setLocation(String loc) {
        mLocation = loc;
    }

    public void setLabels(List<String> labels) {
        mLabels = labels;
    }

    /**
     * Sets the photos map, which maps from local content uri to remote picasa
     * url.
     */
    public void setPhotos(Map<String, String> photos) {
        mPhotos = photos;
    }

    public void setStatus(String status) {
        mStatus = status;
    }

    public void setEditUrl(String editUrl) {
        mEditUrl = editUrl;
    }

    public void setSelfUrl(String selfUrl) {
        mSelfUrl = selfUrl;
    }

    public void setPublishedUrl(String pubUrl) {
        mPublishedUrl = pubUrl;
    }

    /**
     * True if the post is already published, no matter it is saved as draft
     * locally or not. If it returns {@code true}, the publishedUrl is not null
     * or empty.
     */
    public boolean isPublished() {
        // The status is read only when the published URL is non-empty, and then it must be
        // non-null.
        return !TextUtils.isEmpty(getPublishedUrl())
                && (getStatus().equals(STATUS_PUBLISHED) || getStatus().equals(
                        STATUS_PUBLISHED_DRAFT));
    }

    /**
     * True if the post is published with a created time in the future.
     */
    public boolean isScheduled() {
        // The created time is compared with System.currentTimeMillis(), so the result turns false
        // once that moment passes, with no change to the post. The status is read only while
        // created lies in the future.
        return getCreated() > System.currentTimeMillis()
                && getStatus().equals(STATUS_PUBLISHED);
    }

    /**
     * True if the post is saved as draft locally.
     */
    public boolean isSavedLocally() {
        // This check and the status checks below call equals on the status, so it must be
        // non-null.
        return getStatus().equals(STATUS_DRAFT)
                || getStatus().equals(STATUS_PUBLISHED_DRAFT);
    }

    /**
     * True if the post is under deleting.
     */
    public boolean isDeleting() {
        return getStatus().equals(STATUS_DELETING);
    }

    /**
     * True if the post is under publishing.
     */
    public boolean isPublishing() {
        return getStatus().equals(STATUS_PUBLISHING);
    }

    /**
     * True if the post is under saving.
     */
    public boolean isSaving() {
        return getStatus().equals(STATUS_SAVING);
    }

    /**
     * Sets the updated timestamp in milliseconds.
     */
    public void setUpdate(long updated) {
        mUpdated = updated;
    }

    /**
     * Gets the last '-'-separated segment of the blog id.
     */
    public String getBlogPubhishId() {
        // Keeps the last '-'-separated part: "a-b-42" gives "42", and an id without '-' comes back
        // whole. Trailing empty parts are dropped, so "a-b-" gives "b", and an id made only of '-'
        // gives null. The blog id must be non-null.
        String ids[] = mBlogId.split("-");
        return (ids.length > 0) ? ids[ids.length - 1] : null;
    }

    /**
     * Returns null when the URI matches no rows; with several rows only the first is read.
     */
    public static BlogPost readFromContentUri(Context context, Uri uri) {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(uri);
        BlogPost blogPost = null;

        Cursor cs = context.getContentResolver().query(uri, POST_PROJ, null, null, null);
        if (cs.getCount() == 0) {
            cs.close();
        } else {
            cs.moveToFirst(); // Move cursor to the first entry.
            blogPost = readFromCursor(context, cs);
            cs.close();
        }
        return blogPost;
    }

    /**
     * The cursor must already sit on a row and carry the POST_PROJ columns in that order. Each
     * call runs a second query to load the photos.
     */
    public static BlogPost readFromCursor(Context context, Cursor cursor) {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(cursor);
        Long rowId = cursor.getLong(INDEX_ID);
        String postId = cursor.getString(INDEX_POST_ID);
        String etag = cursor.getString(INDEX_ETAG);
        String blogId = cursor.getString(INDEX_BLOG_ID);
        String title = cursor.getString(INDEX_TITLE);
        String body = cursor.getString(INDEX_BODY);
        String labelsStr = cursor.getString(INDEX_LABELS);
        List<String> labels = new ArrayList<String>();
        if (!TextUtils.isEmpty(labelsStr)) {
            // Labels are stored comma-separated; each entry is trimmed and blanks are dropped, so
            // " a, ,b " gives [a, b]. The list is never null, even for an empty column.
            String[] labelsArray = TextUtils.split(labelsStr, ",");
            for (String label : labelsArray) {
                label = label.trim();
                if (!TextUtils.isEmpty(label)) {
                    labels.add(label);
                }
            }
        }
        String latLong = cursor.getString(INDEX_LAT_LONG);
        String loc = cursor.getString(INDEX_LOC);
        // The user column fills the account field.
        String userName = cursor.getString(INDEX_USER);
        String status = cursor.getString(INDEX_STATUS);
        String editUrl = cursor.getString(INDEX_EDIT_URL);
        String selfUrl = cursor.getString(INDEX_SELF_URL);
        String pubUrl = cursor.getString(INDEX_PUBLISHED_URL);
        long updated = cursor.getLong(INDEX_UPDATED);
        long created = cursor.getLong(INDEX_CREATED);
        BlogPost blogPost = new BlogPost(rowId, postId, etag, userName, blogId,
                title, body, latLong, loc,
                labels, null /* photos */, status, editUrl, selfUrl, pubUrl,
                updated, created);
        attachPhotos(context, blogPost);
        return blogPost;
    }

    /**
     * Photos stay null when no photo rows match. The map keeps the query's row order, and a
     * repeated content_uri keeps the last picasa_url seen.
     */
    private static BlogPost attachPhotos(Context context, BlogPost blogPost) {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(blogPost);

        String[] proj = {
                "content_uri", "picasa_url",
        };
        Cursor cs = context.getContentResolver().query(PhotosProvider.PHOTO_URI, proj,
                "post_id IN(?)", new String[] {
                    "" + blogPost.mRowId
                }, null);

        if (cs.getCount() > 0) {
            cs.moveToFirst(); // Move cursor to the first entry.
            Map<String, String> photos = new LinkedHashMap<String, String>();
            do {
                String contentUri = cs.getString(0);
                String picasaUrl = cs.getString(1);
                photos.put(contentUri, picasaUrl);
            } while (cs.moveToNext()); // Move to the next row in the cursor.
            blogPost.setPhotos(photos);
        }
        cs.close();
        return blogPost;
    }

    /**
     * Null and "" count as equal; otherwise the match is exact and case-sensitive.
     */
    private static boolean stringCompare(String string1, String string2) {
        return TextUtils.isEmpty(string1) ? TextUtils.isEmpty(string2) : string1.equals(string2);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any change to this order must be made in readFromParcel as well.
        dest.writeLong(mRowId);
        dest.writeString(mPostId);
        dest.writeString(mEtag);
        dest.writeString(mAccount);
        dest.writeString(mBlogId);
        dest.writeString(mTitle);
        dest.writeString(mBody);
        dest.writeString(mLatLong);
        dest.writeString(mLocation);
        dest.writeList(mLabels);
        dest.writeMap(mPhotos);
        dest.writeString(mStatus);
        dest.writeString(mEditUrl);
        dest.writeString(mSelfUrl);
        dest.writeString(mPublishedUrl);
        dest.writeLong(mUpdated);
        dest.writeLong(mCreated);
    }

    /**
     * Required by Parcelable; it rebuilds through the Parcel constructor, which reads fields in
     * writeToParcel order.
     */
    public static final Parcelable.Creator<BlogPost> CREATOR = new Parcelable.Creator<BlogPost>() {
        @Override
        public BlogPost createFromParcel(Parcel source) {
            return new BlogPost(source);
        }

        @Override
        public BlogPost[] newArray(int size) {
            return new BlogPost[size];
        }
    };

    /**
     * Field order must mirror writeToParcel exactly. A null labels list or photos map comes back
     * as an empty one, which equals treats as the same. On an object that already holds labels or
     * photos, the parceled entries are added to the existing ones.
     */
    public void readFromParcel(Parcel source) {
        mRowId = source.readLong();
        mPostId = source.readString();
        mEtag = source.readString();
        mAccount = source.readString();
        mBlogId = source.readString();
        mTitle = source.readString();
        mBody = source.readString();
        mLatLong = source.readString();
        mLocation = source.readString();
        if (mLabels == null) {
            mLabels = new ArrayList<String>();
        }
        source.readList(mLabels, null);
        if (mPhotos == null) {
            mPhotos = new LinkedHashMap<String, String>();
        }
        source.readMap(mPhotos, null);
        mStatus = source.readString();
        mEditUrl = source.readString();
        mSelfUrl = source.readString();
        mPublishedUrl = source.readString();
        mUpdated = source.readLong();
        mCreated = source.readLong();
    }
}
