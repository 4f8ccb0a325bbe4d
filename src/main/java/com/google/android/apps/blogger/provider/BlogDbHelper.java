/*
 * Reads rows of the provider's blogs table into Blog objects. It can return all blogs of an
 * account ordered by creation time, or one blog matched by account and id, either with every
 * column or with only the first four. Columns are read by fixed position, so the INDEX constants
 * must follow the order of PROJECTION, and the first four must also follow PROJECTION_LITE. Each
 * query method closes its cursor before returning.
 */
package com.google.android.apps.blogger.provider;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.android.apps.blogger.model.Blog;
import com.google.android.apps.blogger.utils.Preconditions;

import java.util.ArrayList;
import java.util.List;

/**
 * Database access helper class for blogs.
 */
public class BlogDbHelper {

    /**
     * Positions refer to PROJECTION; indices 0 to 3 also match PROJECTION_LITE, which lets the
     * lite reader reuse them.
     */
    private static final int INDEX_ROW_ID = 0;
    private static final int INDEX_ID = 1;
    private static final int INDEX_TITLE = 2;
    private static final int INDEX_URL = 3;
    private static final int INDEX_POSTS_FEED_URL = 4;
    private static final int INDEX_IS_PUBLIC = 5;
    private static final int INDEX_PICASA_ALBUM_ID = 6;
    private static final int INDEX_DESCRIPTION = 7;
    private static final int INDEX_LAST_UPDATED = 8;
    private static final int INDEX_CREATED = 9;
    private static final int INDEX_CATEGORY = 10;

    private static final String[] PROJECTION = new String[]{
    "_id",
    "id",
    "title",
    "url",
    "posts_feed_url",
    "is_public",
    "picasa_album_id",
    "desc",
    "updated",
    "created",
    "category",
    };

    private static final String[] PROJECTION_LITE = new String[]{
    "_id",
    "id",
    "title",
    "url"
    };

    /**
     * Returns an empty list when the account has no blogs; results come in ascending created
     * order, as the query sorts by that column.
     */
    public static List<Blog> queryBlogs(Context context, String accountName) {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(accountName);
        final List<Blog> blogs = new ArrayList<Blog>();

        final Cursor cursor = context.getContentResolver()
        .query(BlogProvider.BLOGS_URI, PROJECTION,
               "user" + " IN(?)", new String[]{accountName},
               "created");
        // The count check is needed because the do-while reads the first row before it tests
        // moveToNext.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                blogs.add(getBlogFromCursor(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return blogs;
    }

    public static Blog queryBlog(Context context, String accountName, String id) {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(accountName);
        // A null or empty id returns null without running a query.
        if (!TextUtils.isEmpty(id)) {
        	final Cursor cursor = context.getContentResolver()
            	.query(BlogProvider.BLOGS_URI, PROJECTION,
            			"user" + " IN(?)" + " AND " + "id" + " IN(?)",
            			new String[]{accountName, id}, null);
        	// Exactly one match is required; zero or several matches close the cursor and return
        	// null.
        	if (cursor.getCount() == 1) {
        		cursor.moveToFirst();
        		Blog blog = getBlogFromCursor(cursor);
        		cursor.close();
        		return blog;
        	} else {
        		cursor.close();
        	}
        }
        return null;
    }

    public static Blog queryBlogLite(Context context, String accountName, String id) {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(accountName);
        if (!TextUtils.isEmpty(id)) {
        	final Cursor cursor = context.getContentResolver()
            	.query(BlogProvider.BLOGS_URI, PROJECTION_LITE,
            			"user" + " IN(?)" + " AND " + "id" + " IN(?)",
            			new String[]{accountName, id}, null);
        	if (cursor.getCount() == 1) {
        		cursor.moveToFirst();
        		Blog blog = getBlogLiteFromCursor(cursor);
        		cursor.close();
        		return blog;
        	} else {
        		cursor.close();
        	}
        }
        return null;
    }

    /**
     * Reads only the first four positions, so it works on cursors from either projection.
     */
    private static Blog getBlogLiteFromCursor(Cursor cursor) {
        // The first 4 columns are what we get in the lite version
    	final long rowId = cursor.getLong(INDEX_ROW_ID);
        final String id = cursor.getString(INDEX_ID);
        final String title = cursor.getString(INDEX_TITLE);
        final String url = cursor.getString(INDEX_URL);

        return new Blog(rowId, id, title, url);

    }
    private static Blog getBlogFromCursor(Cursor cursor) {
        final long rowId = cursor.getLong(INDEX_ROW_ID);
        final String id = cursor.getString(INDEX_ID);
        final String title = cursor.getString(INDEX_TITLE);
        final String url = cursor.getString(INDEX_URL);
        final String postsFeedUrl = cursor.getString(INDEX_POSTS_FEED_URL);
        // the column's default TRUE reads back as "1", or as "TRUE" on older SQLite
        final String isPublicValue = cursor.getString(INDEX_IS_PUBLIC);
        // Any other stored value, null included, reads as not public.
        final boolean isPublic = "true".equalsIgnoreCase(isPublicValue)
                || "1".equals(isPublicValue);
        final String picasaAlbumId = cursor.getString(INDEX_PICASA_ALBUM_ID);
        final String description = cursor.getString(INDEX_DESCRIPTION);
        // Timestamp columns are read as long values, as they are stored in the posts table.
        final long lastUpdated = cursor.getLong(INDEX_LAST_UPDATED);
        final long created = cursor.getLong(INDEX_CREATED);
        final String category = cursor.getString(INDEX_CATEGORY);

        return new Blog(rowId, id, title, url, postsFeedUrl,
                        isPublic, picasaAlbumId, description, lastUpdated,
                        created, category);
    }
}
