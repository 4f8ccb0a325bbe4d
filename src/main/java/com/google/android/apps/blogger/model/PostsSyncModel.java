/*
 * Reconciles the local posts table for one account and the blog id kept in preferences with a list
 * of feed entries. doSync loads the existing rows into a map from server post id to row id. It
 * then sorts each entry into insert, server-wins update or upload of a newer local draft, by
 * comparing etags and update times. Next it purges orphaned rows, applies updates (dropping the
 * photo rows of updated posts), bulk-inserts new posts and hands drafts to the active AppSession.
 * parseDate and parseTime turn feed timestamps into dates and millis, and getOldestPostTimestamp
 * turns millis back into a feed-style string.
 */
package com.google.android.apps.blogger.model;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.apps.blogger.binding.AppSession;
import com.google.android.apps.blogger.provider.BlogDbHelper;
import com.google.android.apps.blogger.provider.BlogProvider;
import com.google.android.apps.blogger.provider.PhotoDbHelper;
import com.google.android.apps.blogger.utils.Preferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Used for syncing user's posts table w/ server.
 */
public class PostsSyncModel {
    /**
     * The trailing Z expects an offset with no colon, such as -0700, so parseDate strips the colon
     * from feed timestamps and getOldestPostTimestamp puts it back.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    // REL for given PostEntry's URL to obtain HTML content.
    private static final String LINK_REL_ALT =
            "alternate";

    // REL for given PostEntry's URL to obtain post entry.
    private static final String LINK_REL_EDIT =
            "edit";

    // REL for a post-specific post feed.
    private static final String LINK_REL_POSTS_FEED =
            "http://schemas.google.com/g/2005#post";

    // _ID
    private static final int INDEX_ROW_ID = 0;

    /**
     * Column positions refer to PROJ, so they must change together with it; the server post id
     * read here becomes the key of the map built in doSync.
     */
    private static final int INDEX_POST_ID = 1;

    private static final String[] PROJ = new String[] {
        "_id",
        "id",
        "etag",
    };

    /**
     * Static state that doSync overwrites on every call; the photo cleanup and upload steps read
     * these fields rather than the method parameters.
     */
    private static AppSession mAppSession;
    private static Context mContext;
    private static String mBlogId;

    /**
     * Updates DB w/ posts in given feed.
     * @param context
     *
     *     application context for DB
     * @param postEntries
     *     posts to add to db
     */
    public static void doSync(
            Context context, List<PostEntry> postEntries, String account, boolean reverseChron) {
        // Stored before anything else because later steps in this call use mContext instead of the
        // context argument.
        mContext = context;
        List<PostEntry> toAdd = null;
        List<PostEntry> toUpdate = null;
        List<BlogPost> toUpload = null;

        // Only rows of this preference-selected blog are compared, whatever blog the feed entries
        // belong to.
        mBlogId = Preferences.getBlogId(context);

        String selection = "user=? AND blog_id =?";
        String[] selectionArgs = new String[] {
                String.valueOf(account),
                String.valueOf(mBlogId)};

        // First get appropriate postEntries from db
        final Cursor cursor = context.getContentResolver().query(
        		BlogProvider.POSTS_URI,
        		PROJ,
        		selection,
        		selectionArgs,
        		null);

        // Build map of posts from db
        final Map<String, Long> dbPostEntriesMap = new HashMap<String, Long>();
        // The do-while reads a row before advancing, so it needs at least one row; if a server id
        // appears twice, the later row id replaces the earlier one.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
            	long rowId = cursor.getLong(INDEX_ROW_ID);
            	String postId = cursor.getString(INDEX_POST_ID);
            	dbPostEntriesMap.put(postId, rowId);
            } while (cursor.moveToNext());
        }
        cursor.close();

        // A null list means no feed was received, which is handled by the else branch; an empty
        // list passes here and only runs the purge.
        if (postEntries != null) {
            // Determine which of those postEntries we need to insert/update
            for (PostEntry postEntry : postEntries) {
                if (!dbPostEntriesMap.containsKey(postEntry.id)) {
                    // If entry doesn't exist in db, mark post for insert
                    if (toAdd == null) {
                        toAdd = new ArrayList<PostEntry>();
                    }
                    toAdd.add(postEntry);
                } else {
                    Uri uri = ContentUris.withAppendedId(
                            BlogProvider.POSTS_URI, dbPostEntriesMap.get(postEntry.id));
                    // The full row is reread to get its etag, update time and status, which the
                    // cursor above does not supply.
                    BlogPost dbPost = BlogPost.readFromContentUri(context, uri);
                    // A row with no etag is never updated or uploaded here, and matching etags
                    // mean both copies are the same.
                    if (dbPost == null ||
                        dbPost.getEtag() == null ||
                        dbPost.getEtag().equals(postEntry.etag)) {
                        // Skip if our db post was deleted.
                        // Skip equal etags, unneeded insert.
                        continue;
                    }
                    // Local millis are compared with the server's update time; for example, local
                    // 1000 against server 2000 gives a negative result and the server copy wins.
                    // Equal times with different etags match neither branch, so nothing is done.
                    int updatedCompare =
                        new Date(dbPost.getUpdated()).compareTo(
                                parseDate(postEntry.updated));

                    if (updatedCompare < 0) {
                        // Server copy is newer, server wins.
                        if (toUpdate == null) {
                            toUpdate = new ArrayList<PostEntry>();
                        }
                        toUpdate.add(postEntry);
                    } else if (updatedCompare > 0 &&
                               dbPost.getStatus().equals("saved locally")) {
                        // Local copy is newer and not yet uploaded.
                        if (toUpload == null) {
                            toUpload = new ArrayList<BlogPost>();
                        }
                        toUpload.add(dbPost);
                    }
                }
            }

            // Purge any posts in db that are no longer in feed
            removeOrphanedPosts(context, postEntries, reverseChron);

            if (toUpdate != null) {
                // Update existing posts if needed.
                for (PostEntry postEntry : toUpdate) {
                    // The update matches on server id alone, with no user or blog condition.
                    String postSelection = getPostIdSelection();
                    String[] postSelectionArgs = new String[] {String.valueOf(postEntry.id)};
                    ContentValues value = getContentValue(postEntry, account);

                    context.getContentResolver().update(
                            BlogProvider.POSTS_URI, value, postSelection, postSelectionArgs);

                    // Delete existing photo rows after update.
                    final Cursor postCursor =
                        mContext.getContentResolver().query(
                            BlogProvider.POSTS_URI,
                            new String[] { "_id" },
                            postSelection,
                            postSelectionArgs,
                            null);

                    // The row id is fetched again after the update because photo rows are keyed by
                    // the post's row id, not its server id.
                    if (postCursor.moveToFirst()) {
                        long postId = postCursor.getLong(0);
                        PhotoDbHelper.deletePhoto(context,
                                                  getPostRowIdSelection(postId),
                                                  null);
                    }
                    postCursor.close();
                }
            }

            // Insert new posts if needed
            if (toAdd != null && !toAdd.isEmpty()) {
                // All new posts go to the provider in a single bulkInsert call, in feed order.
                ContentValues[] values = getContentValues(toAdd, account);
                context.getContentResolver().bulkInsert(
                    BlogProvider.POSTS_URI, values);
            }

            // Upload local-saved posts separately.
            if (toUpload != null && !toUpload.isEmpty() && !TextUtils.isEmpty(mBlogId)) {
                // The blog row is needed only for its Picasa album id; if no single matching blog
                // exists, no upload happens.
                Blog blog = BlogDbHelper.queryBlog(mContext, account, mBlogId);
                if (blog != null) {
                    for (BlogPost blogPost : toUpload) {
                        // The active session is fetched again on each iteration and also stored in
                        // the static field.
                        mAppSession = AppSession.getActiveSession();
                        mAppSession.uploadDraftPost(
                                mContext,
                                account,
                                ContentUris.withAppendedId(BlogProvider.POSTS_URI, blogPost.getRowId()),
                                blogPost.getTitle(),
                                blog.getPicasaAlbumId());
                    }
                }
            }
        } else if (dbPostEntriesMap.size() > 0 && !reverseChron) {
            // No posts in the feed: purge the synced posts in db.
            removeOrphanedPosts(context, postEntries, reverseChron);
        }
    }

    /**
     * Removes any posts in the db that are not in the new feed.
     *
     * @param context
     *     application context for DB
     * @param postEntries
     *     posts to sync to db
     */
    private static void removeOrphanedPosts(
        Context context, List<PostEntry> postEntries, boolean reverseChron) {
        // -1 marks a null list, as distinct from an empty one; both skip the id placeholders. With
        // reverseChron false, -1 or 0 also drops the timestamp bound, so every row of the blog
        // that is not saved locally gets deleted.
        final int numPosts = postEntries == null ? -1 : postEntries.size();
        long oldestPostTimestamp = 0;
        int i = 0;
        String postIdPlaceholders = "";
        final List<String> selectionArgs = new ArrayList<String>();

        // The preference decides whether the purge window uses updated or created times, matching
        // the feed field read below.
        boolean sortByUpdated = Preferences.arePostsOrderedByUpdated(context);
        final String timestampType =
                sortByUpdated ? "updated" : "created";

        // postEntries is in reverse chronological order.
        if (numPosts > 0) {
            // The last entry is taken as the oldest because the list is expected in reverse
            // chronological order.
            final PostEntry oldestPost = postEntries.get(postEntries.size() - 1);
            oldestPostTimestamp = parseTime(
                    sortByUpdated ? oldestPost.updated : oldestPost.published);
            for (PostEntry postEntry : postEntries) {
                // Builds one placeholder per entry with commas between them, so three entries give
                // "?,?,?".
                postIdPlaceholders +=
                        "?" +
                        ((i < postEntries.size() - 1) ? "," : "");
                selectionArgs.add(String.valueOf(postEntry.id));
                i++;
            }
        }

        // when reloading backwards, we do not purge the posts that are newer than what the older
        // version of posts we got back.
        // there is a special case when numPosts < 20 and not reloading backwards,
        // we do not limit it by the timestamp.
        String selection =
            (reverseChron && numPosts > 0 ?
                      timestampType + " < " +
                      parseTime(sortByUpdated ?
                              postEntries.get(0).updated : postEntries.get(0).published) +
                              " AND " : "") +

            (numPosts < 20 && !reverseChron ?
                      "" : timestampType + " > " + oldestPostTimestamp + " AND ") +

            "status <> '" + "saved locally" + "' AND " +

            (TextUtils.isEmpty(postIdPlaceholders) ? "" : "id" +
                    " NOT IN (" + postIdPlaceholders + ") AND ") +
            "blog_id" + "=?";
        // The blog id is added last because blog_id=? ends the selection after the id
        // placeholders. Example: three entries with reverseChron false give "status <> 'saved
        // locally' AND id NOT IN (?,?,?) AND blog_id=?" with four args. With 25 entries and
        // reverseChron true, the time window runs from below the newest entry's time to above the
        // oldest's; the times are written into the SQL as numbers rather than passed as args.
        selectionArgs.add(String.valueOf(Preferences.getBlogId(context)));

        context.getContentResolver().delete(BlogProvider.POSTS_URI, selection,
                selectionArgs.toArray(new String[selectionArgs.size()]));
    }

    /**
     * Gets {@link ContentValues} for a list of {@link PostEntry}.
     */
    private static ContentValues[] getContentValues(
    		List<PostEntry> postEntries, String account) {
        // Produces one ContentValues per entry, in list order, for bulkInsert.
        ContentValues[] ret = new ContentValues[postEntries.size()];
        int i = 0;
        for (PostEntry postEntry : postEntries) {
            ret[i++] = getContentValue(postEntry, account);
        }
        return ret;
    }

    /**
     * Gets {@link ContentValues} for a {@link PostEntry}.
     */
    public static ContentValues getContentValue(PostEntry postEntry, String account) {
        ContentValues ret = new ContentValues();
        ret.put("etag", postEntry.etag);
        ret.put("id", postEntry.id);
        ret.put("title", postEntry.title);
        ret.put("body", postEntry.content);
        // Can be null when the post id does not have the blog-/.post- form.
        ret.put("blog_id", extractBlogIdFromPostId(postEntry.id));

        Control control = postEntry.control;
        // Only an exact "yes" draft flag gives draft status; a missing control or any other value
        // means published.
        if (control != null && control.draft != null && control.draft.equals("yes")) {
        	ret.put("status", "draft");
        } else {
        	ret.put("status", "published");
        }

        // The feed's published time is stored in the created column.
        ret.put("created", parseTime(postEntry.published));
        ret.put("updated", parseTime(postEntry.updated));
        ret.put("user", account);

        // When several links share a rel, the last one wins.
        if (postEntry.links != null) {
            for (Link link : postEntry.links) {
                if (LINK_REL_ALT.equals(link.rel)) {
                    ret.put("published_url", link.href);
                } else if (LINK_REL_POSTS_FEED.equals(link.rel)) {
                    ret.put("self_url", link.href);
                } else if (LINK_REL_EDIT.equals(link.rel)) {
                    ret.put("edit_url", link.href);
                }
            }
        }

        List<Category> categories = postEntry.categories;
        // The categories list must be non-null; terms a and b are stored as "a,b", and no
        // categories are stored as an empty string.
        if (!categories.isEmpty()) {
            StringBuilder sbld = new StringBuilder();
            for (int i = 0; i < categories.size(); i++) {
            	sbld.append(categories.get(i).term);
            	if (i < categories.size()-1) {
            		sbld.append(",");
            	}
            }
            ret.put("labels", sbld.toString());
        } else {
            ret.put("labels", "");
        }
        return ret;
    }

    public static long parseTime(String time) {
        return parseDate(time).getTime();
    }

    public static Date parseDate(String date) {
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
        Date d;
        try {
        	// format uses dates w/o colon notation for timezone. remove if present.
        	int lastColon = date.lastIndexOf(":");
        	String dateNoColonTzone = lastColon != -1 ?
        			date.substring(0, lastColon) + date.substring(lastColon+1) : date;
            d = format.parse(dateNoColonTzone);
        } catch (ParseException e) {
            Log.e("blogger", e.getMessage() + e);
            // A parse failure is logged and replaced by the current time, so callers never see an
            // exception from this path.
            d = new Date();
        }
        return d;
    }

    /**
     * Returns the earliest created or updated time among published and draft rows of the current
     * blog, formatted with the same pattern as feed timestamps.
     */
    public static String getOldestPostTimestamp(Context context){
        long oldestTime;

        final String timestampType = Preferences.arePostsOrderedByUpdated(context)
                ? "updated" : "created";

        String selection = "blog_id=?"
                + " AND status IN('published','draft')";
        String[] selectionArgs = new String[] {String.valueOf(Preferences.getBlogId(context))};

        Cursor cursor = context.getContentResolver().query(
                BlogProvider.POSTS_URI,
                new String[]{"MIN(" + timestampType +")"},
                selection,selectionArgs,null);

        // The MIN query yields one aggregate row; if no row comes back, epoch 0 is used.
        if (cursor.moveToFirst()) {
            oldestTime = cursor.getLong(0);
        } else {
            oldestTime = 0;
        }
        cursor.close();

        Date oldestTimeDate = new Date(oldestTime);

        SimpleDateFormat fmt = new SimpleDateFormat(DATE_FORMAT);
        String ts = fmt.format(oldestTimeDate);
        // Puts back the colon that the Z pattern omits, turning -0700 into -07:00.
        return  ts.substring(0, ts.length() - 2) + ":" + ts.substring(ts.length() - 2, ts.length());
    }

    private static String extractBlogIdFromPostId(String postId) {
    	String blogIdFound = null;
    	// split takes a regex, so the dot matches any character. An id ending in "blog-B.post-P"
    	// yields B, the text after the first "blog-" in the part before the split.
    	String[] bits = postId.split(".post-");
    	if (bits.length == 2) {
    		int pos = bits[0].indexOf("blog-");
    		if (pos != -1) {
    			blogIdFound = bits[0].substring(pos+5);
    		}
    	}
    	return blogIdFound;
    }

    private static String getPostIdSelection() {
    	return "id = ?";
    }

    /**
     * The row id is concatenated into the selection and matches photo rows on their post_id
     * column.
     */
    private static String getPostRowIdSelection(long postId) {
    	return "post_id = " + postId;
    }
}
