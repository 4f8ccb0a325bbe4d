/*
 * Static helpers that read and write blog post rows through the content provider at
 * BlogProvider.POSTS_URI. They turn BlogPost objects into ContentValues, update single columns of
 * a row addressed by its id, and delete a blog's posts while keeping some of them. Inserting a
 * post also writes its photo map as child rows keyed by the new row id, so the post row is
 * inserted before its photos. Entries returned after publishing or syncing update the local row's
 * status, body, id, etag and URL columns, with the URL chosen by each link's rel value. The only
 * state is constants, and the throwing constructor keeps the class from being instantiated.
 */
package com.google.android.apps.blogger.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.apps.blogger.model.BlogPost;
import com.google.android.apps.blogger.model.Link;
import com.google.android.apps.blogger.model.PostEntry;
import com.google.android.apps.blogger.utils.Preconditions;
import com.google.android.apps.blogger.utils.Preferences;

import java.util.List;
import java.util.Map;

/**
 * A convenience class for managing posts.
 */
public class PostDbHelper {

    /**
     * Throwing here also stops instantiation through reflection, since every member is static.
     */
    private PostDbHelper() {
        throw new UnsupportedOperationException();
    }

    /**
     * Link rel values that updatePublishedOrSyncedPost maps to the published_url, edit_url and
     * self_url columns.
     */
    private static final String LINK_REL_ALT = "alternate";
    private static final String LINK_REL_EDIT = "edit";
    private static final String LINK_REL_SELF = "self";

    /**
     * EMPTY is what getPostStringColumn returns when no row matches, and the labels value stored
     * for a post with no labels. DELIMITER joins the labels into that one column.
     */
    private static final String EMPTY = "";
    private static final String DELIMITER = ",";
    
    /**
     * The row id is taken from the URI that the insert returns, and each photo row is linked to
     * it. The post's URI is returned either way.
     */
    public static Uri insertPost(Context context, BlogPost post) {
        Preconditions.checkNotNull(context);
        ContentValues values = getContentValues(post);
        Uri uri = context.getContentResolver().insert(BlogProvider.POSTS_URI, values);
        if (post.getPhotos() != null && !post.getPhotos().isEmpty()) {
            long rowId = BlogProvider.getRowId(uri);
            Map<String, String> photos = post.getPhotos();

            // The array is sized to the map and filled in key order, so three photos fill indexes
            // 0, 1 and 2.
            ContentValues[] photoValues = new ContentValues[photos.size()];
            int count = 0;
            for (String key : photos.keySet()) {
                photoValues[count++] = PhotoDbHelper.getContentValues(rowId, key, photos.get(key));
            }
            PhotoDbHelper.insertPhotos(context, photoValues);
        }

        return uri;
    }

    /**
     * The id is appended to POSTS_URI, so only that row is targeted. The result is the number of
     * rows deleted, which is 0 when no row has that id.
     */
    public static int deletePost(Context context, long postId) {
        Preconditions.checkNotNull(context);
        Uri uri = ContentUris.withAppendedId(BlogProvider.POSTS_URI, postId);
        int count = context.getContentResolver().delete(uri, null, null);
        return count;
    }

    /**
     * Deletes posts of blog blogId other than selectedRowId, keeping posts
     * that are saved locally or failed to publish.
     *
     * @param context   The context to use
     * @param blogId The id of the blog whose posts are deleted
     * @param selectedRowId Id of post currently being viewed
     * @param deleteAllPosts true if the newest posts of the blog have to be deleted too
     *
     */
    public static int deleteOlderPostsFromBlog(Context context, String blogId,
            long selectedRowId, boolean deleteAllPosts) {
        // When deleteAllPosts is false, the subquery keeps the blog's 20 newest posts, ordered by
        // updated or created according to the preference. The rest of the clause always keeps
        // selectedRowId and the three local statuses, and limits deletion to blogId.
        Preconditions.checkNotNull(context);
        StringBuffer where = new StringBuffer();
        if (!deleteAllPosts) {
            where.append("_id NOT IN (SELECT _id");
            where.append(" FROM post WHERE ");
            where.append("blog_id");
            where.append(" = ?");
            where.append(" ORDER BY "
                    + (Preferences.arePostsOrderedByUpdated(context) ? "updated" : 
                        "created"));
            where.append(" DESC LIMIT ");
            where.append(20);
            where.append(") AND ");
        }
        where.append("_id NOT IN ("+selectedRowId+") AND ");
        where.append("status NOT IN ('"
                +"saved locally', '"
                +"published, saved locally', '"
                +"publish failed') AND ");
        where.append("blog_id");
        where.append(" = ?");
        // The number of arguments must match the ? placeholders. The subquery adds one, so blogId
        // "42" gives {"42","42"} when newer posts are kept and {"42"} when deleteAllPosts is true.
        String[] args = deleteAllPosts
                ? new String[] { String.valueOf(blogId) }
                : new String[] { String.valueOf(blogId), String.valueOf(blogId) };
        int count = context.getContentResolver().delete(BlogProvider.POSTS_URI,
                where.toString(), args);
        return count;
    }

    /**
     * The caller's selection and args go to the provider unchanged, so the number of placeholders
     * is the caller's to match.
     */
    public static int deletePosts(Context context, String where, String[] args) {
        Preconditions.checkNotNull(context);
        int count = context.getContentResolver().delete(BlogProvider.POSTS_URI, where, args);
        return count;
    }

    /**
     * Unlike the single-column updates below, this addresses the row with an "_id IN(?)" selection
     * on the collection URI. Because the values come from getContentValues, updated is reset to
     * the current time unless the post's updated value is -1.
     */
    public static int updatePost(Context context, long rowId, BlogPost post) {
        Preconditions.checkNotNull(context);
        ContentValues values = getContentValues(post);
        int count = context.getContentResolver().update(BlogProvider.POSTS_URI, values,
                "_id IN(?)", new String[] {
                    rowId + ""
                });
        return count;
    }

    /**
     * Each single-column update appends postId to POSTS_URI, changes only the one column put into
     * values, and returns the number of rows changed.
     */
    public static int updateBlogId(Context context, long postId, String newBlogId) {
        Preconditions.checkNotNull(context);
        ContentValues values = new ContentValues();
        values.put("blog_id", newBlogId);
        Uri uri = ContentUris.withAppendedId(BlogProvider.POSTS_URI, postId);
        int count = context.getContentResolver().update(uri, values, null, null);
        return count;
    }

    public static int updatePostBody(Context context, long postId, String newBody) {
        Preconditions.checkNotNull(context);
        ContentValues values = new ContentValues();
        values.put("body", newBody);
        Uri uri = ContentUris.withAppendedId(BlogProvider.POSTS_URI, postId);
        int count = context.getContentResolver().update(uri, values, null, null);
        return count;
    }

    public static int updateStatus(Context context, long postId, String status) {
        Preconditions.checkNotNull(context);
        ContentValues values = new ContentValues();
        values.put("status", status);
        Uri uri = ContentUris.withAppendedId(BlogProvider.POSTS_URI, postId);
        int count = context.getContentResolver().update(uri, values, null, null);
        return count;
    }

    public static int updatePublishedOrSyncedPost(Context context, long postId, PostEntry publishedPost,
            boolean isDraft) {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(publishedPost);
        ContentValues values = new ContentValues();
        // The status is always overwritten, with "draft" or "published".
        values.put("status", isDraft ? "draft"
                : "published");
        // TextUtils.isEmpty treats null as empty, so a missing content, id or etag leaves the
        // existing column unchanged.
        if (!TextUtils.isEmpty(publishedPost.content)) {
            values.put("body", publishedPost.content);
        }
        if (!TextUtils.isEmpty(publishedPost.id)) {
            values.put("id", publishedPost.id);
        }

        if (!TextUtils.isEmpty(publishedPost.etag)) {
            values.put("etag", publishedPost.etag);
        }

        // Links with any other rel are ignored. If two links share a rel, the later href wins,
        // because put overwrites the earlier value.
        if (publishedPost.links != null && !publishedPost.links.isEmpty()) {
            for (Link link : publishedPost.links) {
                if (LINK_REL_ALT.equals(link.rel)) {
                    values.put("published_url", link.href);
                } else if (LINK_REL_EDIT.equals(link.rel)) {
                    values.put("edit_url", link.href);
                } else if (LINK_REL_SELF.equals(link.rel)) {
                    values.put("self_url", link.href);
                }
            }
        }

        Uri uri = ContentUris.withAppendedId(BlogProvider.POSTS_URI, postId);
        int count = context.getContentResolver().update(uri, values, null, null);
        return count;
    }

    /**
     * @param context The context to use
     * @param blogId The id of the blog whose post ids are needed
     * @return An array containing ids of posts corresponding to blog with id
     *         blogId. If no posts corresponding to blog id exist, returns null
     */
    public static long[] getPostRowIds(Context context, String blogId) {
        final String[] projection = new String[] {
            "_id"
        };
        // Rows whose published_url is the text 'null' are skipped. Under SQL comparison rules, a
        // NULL published_url also fails <>, so those rows are skipped too. The results are sorted
        // by updated in ascending order.
        Cursor cursor = context.getContentResolver().query(BlogProvider.POSTS_URI,
                projection, "blog_id IN(?)"
                        + " AND " + "published_url<> 'null'",
                new String[] {
                    blogId
                },
                "updated");
        // posts stays null when the cursor has no rows, which gives the documented null result.
        // The array is allocated on the first row, sized by getCount.
        long[] posts = null;
        if (cursor.moveToFirst()) {
            int i = 0;
            do {
                if (posts == null) {
                    posts = new long[cursor.getCount()];
                }
                posts[i++] = cursor.getLong(0);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return posts;
    }

    public static String getPostUrl(Context context, long postId) {
        final String[] projection = new String[] {
            "published_url"
        };
        return getPostStringColumn(context, postId, projection);
    }

    public static String getPostTitle(Context context, long postId) {
        final String[] projection = new String[] {
            "title"
        };
        return getPostStringColumn(context, postId, projection);
    }

    /**
     * The method reads the first column of the first matching row, and returns EMPTY when no row
     * matches. The cursor is closed before the method returns.
     */
    private static String getPostStringColumn(Context context, long postId, String[] projection) {
        Cursor cursor = context.getContentResolver().query(BlogProvider.POSTS_URI,
                projection, "_id IN(?)",
                new String[] {
                    String.valueOf(postId)
                }, null);
        String result = EMPTY;
        if (cursor.moveToFirst()) {
            result = cursor.getString(0);
        }
        cursor.close();

        return result;
    }

    /**
     * blog_id is put only when it is non-null, so an update leaves a stored blog id alone instead
     * of clearing it.
     */
    private static ContentValues getContentValues(BlogPost post) {
        Preconditions.checkNotNull(post);
        ContentValues values = new ContentValues();
        if (post.getBlogId() != null) {
            values.put("blog_id", post.getBlogId());
        }
        values.put("user", post.getAccount());
        values.put("title", post.getTitle());
        values.put("body", post.getBody());
        List<String> labels = post.getLabels();
        if (labels != null && !labels.isEmpty()) {
            // Labels are joined with commas, so ["a","b"] becomes "a,b". A null or empty list
            // stores "".
            String labelsValue = TextUtils.join(DELIMITER, labels);
            values.put("labels", labelsValue);
        } else {
            values.put("labels", EMPTY);
        }
        // -1 leaves updated unset. Any other value is replaced by the current time, not the post's
        // own timestamp.
        if (post.getUpdated() != -1) {
            values.put("updated", System.currentTimeMillis());
        }
        values.put("loc", post.getLocation());
        values.put("status", post.getStatus());

        return values;
    }
}
