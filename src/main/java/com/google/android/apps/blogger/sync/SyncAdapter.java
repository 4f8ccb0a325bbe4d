/*
 * Runs an account sync in two steps: it asks the active app session to fetch recent posts, then
 * finds every post of the account with status "saved locally" and asks the session to upload each
 * as a draft. A sync-running preference guards against overlapping runs; it is set before work
 * starts and cleared when no drafts are pending, when an exception escapes, or when the listener
 * counts down the last draft upload completion. The pending count is static, so all adapter
 * instances share it.
 */
package com.google.android.apps.blogger.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.android.apps.blogger.binding.AppSession;
import com.google.android.apps.blogger.binding.AppSessionListener;
import com.google.android.apps.blogger.model.Blog;
import com.google.android.apps.blogger.model.BlogPost;
import com.google.android.apps.blogger.model.PostEntry;
import com.google.android.apps.blogger.provider.BlogDbHelper;
import com.google.android.apps.blogger.provider.BlogProvider;
import com.google.android.apps.blogger.utils.Preferences;

import java.util.ArrayList;

/**
 * Sync adapter that fetches recent posts and uploads pending local drafts.
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter {

    /**
     * Set to the number of drafts queued and decremented once per upload completion callback;
     * reaching zero ends the run.
     */
    private static int sPendingDraftsCount;

    private static final String TAG = "Blogger";
    private final Context mContext;

    private AppSession mAppSession;

    /**
     * Receives the session's draft upload callbacks that drive the pending count down.
     */
    private final AppSessionListener mAppSessionListener = new BlogPostListener();

    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        mContext = context;
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
            ContentProviderClient provider, SyncResult syncResult) {
        try {
            // While another run holds the flag, this sync does nothing at all.
            if (!Preferences.isSyncRunning(mContext)) {
                Preferences.setSyncRunning(mContext, true);
                fetchAndSyncRecentPosts(account);
                syncPendingLocalDrafts(account);
            }
        } catch (NullPointerException npe) {
            syncResult.stats.numParseExceptions++;
            Log.e(TAG, "Exception during sync: ", npe);
            Preferences.setSyncRunning(mContext, false);
        } catch (Exception e) {
            syncResult.stats.numParseExceptions++;
            Log.e(TAG, "Exception during sync: ", e);
            Preferences.setSyncRunning(mContext, false);
        }
    }

    /**
     * Load the recent posts from blogger
     *
     * @param account the account for which to fetch posts.
     */
    private void fetchAndSyncRecentPosts(Account account) {
        mAppSession = AppSession.getActiveSession();
        // one listener for this adapter, whatever the number of syncs
        mAppSession.removeListener(mAppSessionListener);
        mAppSession.addListener(mAppSessionListener);
        mAppSession.getPosts(mContext, account.name, false);
    }

    private void syncPendingLocalDrafts(Account account) {
        ArrayList<BlogPost> pendingDraftsToSync = getPendingDraftsForSync(account);
        // Null means no drafts are pending, so no upload callback will ever clear the flag; it is
        // cleared here instead.
        if (pendingDraftsToSync == null) {
            Preferences.setSyncRunning(mContext, false);
            return;
        }

        mAppSession = AppSession.getActiveSession();
        // Upload the pending drafts
        sPendingDraftsCount = pendingDraftsToSync.size();
        for (BlogPost draftPost : pendingDraftsToSync) {
            // Looked up on each pass with the blog id from preferences, not from the draft, so
            // every draft uses the same blog's album.
            Blog blog = BlogDbHelper.queryBlog(mContext, account.name,
                    Preferences.getBlogId(mContext));
            mAppSession.uploadDraftPost(mContext, account.name,
                    ContentUris.withAppendedId(BlogProvider.POSTS_URI,
                            draftPost.getRowId()),
                    draftPost.getTitle(),
                    blog.getPicasaAlbumId());
        }
    }

    /**
     * Returns null, not an empty list, when nothing matches. Ids are collected and the cursor
     * closed before each full post is loaded by its own URI.
     */
    private ArrayList<BlogPost> getPendingDraftsForSync(Account account) {
        final Uri postsUri = BlogProvider.POSTS_URI;
        // Builds "user = ? AND status = ?", matched against the account name and "saved locally".
        String query = String.format(
                "%s = ? AND %s = ?",
                "user",
                "status");
        final String[] selectionArgs = new String[] {
                account.name,
                "saved locally"
        };

        final String[] projection = new String[] {
                "_id"
        };
        ContentResolver cr = mContext.getContentResolver();
        Cursor c = cr.query(postsUri, projection, query, selectionArgs, null);
        ArrayList<BlogPost> list = null;
        if (c.moveToFirst()) {
            ArrayList<Long> pendingDraftIds = new ArrayList<Long>();
            while (!c.isAfterLast()) {
                pendingDraftIds.add(c.getLong(0));
                c.moveToNext();
            }
            c.close();

            list = new ArrayList<BlogPost>();
            for (long id : pendingDraftIds) {
                Uri postUri = ContentUris.withAppendedId(BlogProvider.POSTS_URI, id);
                list.add(BlogPost.readFromContentUri(mContext, postUri));
            }
        } else {
            c.close();
        }

        return list;
    }

    public class BlogPostListener extends AppSessionListener {

        @Override
        public void onDraftPostUploadComplete(AppSession session, String requestId,
                int responseCode, String reasonPhrase, Exception ex, PostEntry data) {

            // Pre-decrement: with three drafts, the third callback takes the count from 1 to 0 and
            // clears the flag.
            if (--sPendingDraftsCount == 0) {
                Preferences.setSyncRunning(mContext, false);
            }

            super.onDraftPostUploadComplete(session, requestId, responseCode, reasonPhrase, ex, data);
        }
    }
}
