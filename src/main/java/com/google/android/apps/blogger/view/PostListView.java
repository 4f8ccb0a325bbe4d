/*
 * Shows one tab of a blog's post list: a cursor loader fills a list from the local posts provider,
 * and scrolling near the end asks the app session to fetch more posts from the server. Each tab
 * gets its own instance, and the tab index chooses the filter (all, published, draft) and is also
 * the loader id. The owning activity holds the shared state: the session, the selected and
 * previous row ids, the background-fetch flag and the array of all tab instances. Callers must run
 * buildPostsList (which sets the filter) before the loader is created, since onCreateLoader reads
 * that filter. Tab 0 alone registers the session listener and reacts to load results, and it
 * refreshes the views of every tab.
 */
package com.google.android.apps.blogger.view;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.blogger.BlogPostListFragment;
import com.google.android.apps.blogger.PostNavActivity;
import com.google.android.apps.blogger.PostPreviewFragment;
import com.google.android.apps.blogger.R;
import com.google.android.apps.blogger.binding.AppSession;
import com.google.android.apps.blogger.binding.AppSessionListener;
import com.google.android.apps.blogger.model.BlogPost;
import com.google.android.apps.blogger.model.PostEntry;
import com.google.android.apps.blogger.provider.BlogProvider;
import com.google.android.apps.blogger.provider.EntriesFilter;
import com.google.android.apps.blogger.provider.PostDbHelper;
import com.google.android.apps.blogger.service.methods.ErrorCode;
import com.google.android.apps.blogger.utils.Preconditions;
import com.google.android.apps.blogger.utils.Preferences;

import java.util.List;

/**
 * Acts as click, long-click and loader callback for its own ListView, so one object owns the
 * adapter, the loader and the footer for a tab.
 */
public class PostListView implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        LoaderManager.LoaderCallbacks<Cursor> {
    private static final String TAG = "Blogger";

    // The number of footers at the bottom of the post list.
    public static final int COUNT_FOOTER_NO_POSTS = 1;

    public static final String EXTRA_POST_ROWIDS = "post_rowids";

    private static final String TAG_FRAGMENT_PREVIEW = "preview_fragment";

    /**
     * Delay in milliseconds, passed to Handler.postDelayed in updateListView before the list is
     * revealed.
     */
    private static final int POST_LIST_VISIBLE_DELAY = 500;

    private final ListView mListView;

    private PostCursorAdapter mPostAdapter;

    private final TextView mEmptyTextView;

    private final ProgressBar mListProgressBar;

    private final PostNavActivity mActivity;

    /**
     * Chosen in buildPostsList from the tab index and read by onCreateLoader to build the SQL
     * filter.
     */
    private EntriesFilter mCarouselFilter;

    /**
     * Static, so it is shared by every tab: once set, an empty result in updateListView no longer
     * starts a server fetch.
     */
    private static boolean sPostsFetched;

    /**
     * Static and shared by every tab; once true, the scroll listener stops asking for more posts
     * until setNoMorePosts clears it.
     */
    private static boolean sNoMorePosts;

    /**
     * Also used as the loader id, so each tab gets its own loader in the activity's one
     * LoaderManager.
     */
    private final int mCurrentTabIndex;

    /**
     * Assigned only in addFooter, and only when the list had no footer yet.
     */
    private View mFooterView;

    public PostListView(PostNavActivity activity, ListView listView,
            TextView emptyView, ProgressBar progressBar, int currentTabIndex) {
        mActivity = activity;
        mListView = listView;
        mEmptyTextView = emptyView;
        mListProgressBar = progressBar;
        mCurrentTabIndex = currentTabIndex;
    }

    public void buildPostsList() {
        // Indexes 0, 1 and 2 map to ALL, PUBLISHED and DRAFT; any other index leaves the filter as
        // it was.
        if (0 == mCurrentTabIndex) {
            mCarouselFilter = EntriesFilter.ALL;
        } else if (1 == mCurrentTabIndex) {
            mCarouselFilter = EntriesFilter.PUBLISHED;
        } else if (2 == mCurrentTabIndex) {
            mCarouselFilter = EntriesFilter.DRAFT;
        }

        // The filter must be set before fillData, because initLoader may call onCreateLoader at
        // once.
        fillData();
        updateCurrentView();
        // updateCurrentView may have just hidden the progress bar, so it is shown again until the
        // loader delivers data.
        mListProgressBar.setVisibility(View.VISIBLE);
        mEmptyTextView.setVisibility(View.GONE);

        // Only the first tab restores the preview of the row the activity had selected.
        if (0 == mCurrentTabIndex) {
            showPostPreviewFor(mActivity.getSelectedRowId());
        }
    }

    public void fillData() {
        // Only tab 0 binds the session listener, so server results are handled once and not once
        // per tab.
        if (0 == mCurrentTabIndex) {
            initSession();
        }

        // Now create a cursor adapter and set it to display
        mPostAdapter = new PostCursorAdapter(mActivity);
        LoaderManager loaderManager = mActivity.getSupportLoaderManager();

        if (loaderManager != null) {
            // initLoader reuses an existing loader with this id, which means onCreateLoader is not
            // called again for it.
            loaderManager.initLoader(mCurrentTabIndex, null, this);
        }

        // The footer is added before setAdapter, so the ListView wraps the adapter and its count
        // includes the footer row.
        addFooter(mListView);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        mListView.setItemsCanFocus(false);
        mListView.setAdapter(mPostAdapter);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                // Loading is turned off when the server has reported no more posts or when a fetch
                // is already running.
                boolean shouldLoad = true;

                if (noMorePosts()) {
                    shouldLoad = false;
                }

                if (mActivity.isFetchingInBackground()) {
                    shouldLoad = false;
                }

                // Only execute logic when the associated tab is selected and
                // more than one row is visible.
                if (mActivity.getSelectedTabPosition() == mCurrentTabIndex && visibleItemCount > 1) {

                    // If the footer view is visible, then the footer counts
                    // towards the total.
                    boolean userVisibleRowFullyOnscreen = (firstVisibleItem
                            + visibleItemCount) >= totalItemCount;

                    if (shouldLoad) {
                        // If it's more than one page, the list is scrolled to
                        // the bottom, and you're not already loading posts,
                        // then show the loader.
                        if (0 == mCurrentTabIndex) {
                            // On tab 0 a load starts only when there are more than 20 rows, the
                            // last row is on screen and no more than 20 rows are visible; for
                            // example first 20, visible 5, total 25 gives 25 >= 25, so more posts
                            // are requested.
                            if (totalItemCount <= 20
                                    || (!userVisibleRowFullyOnscreen || visibleItemCount > 20)) {
                                shouldLoad = false;
                            }
                        } else if (!userVisibleRowFullyOnscreen) {
                            shouldLoad = false;
                        }
                        // The network check runs last, so it is only made when every other
                        // condition allowed a load.
                        if (shouldLoad && !Preconditions.isNetworkAvailable(mActivity)) {
                            shouldLoad = false;
                        }

                        if (shouldLoad) {
                            // Passing true asks the session to fetch from the last synced post
                            // onward.
                            loadMorePostsInBackground(true);
                        }
                    }
                }

            }
        });
    }

    public void addFooter(ListView listView) {
        // Adding footer
        if (listView.getFooterViewsCount() < 1) {
            View footerView = mActivity.getLayoutInflater().inflate(R.layout.blog_post_list_footer,
                    null);
            listView.addFooterView(footerView);
            // The footer is looked up through the list after it is added, and it stays hidden
            // until a background fetch shows it.
            mFooterView = mListView.findViewById(R.id.post_list_footer);
            mFooterView.setVisibility(View.GONE);
        }
    }

    public void refreshData() {
        // The shared activity flag blocks a second request while one is running;
        // onPostsGetComplete and recreatePostList clear it.
        if (!mActivity.isFetchingInBackground()) {
            mActivity.setFetchingInBackground(true);

            AppSession session = mActivity.getSession();
            Context context = mActivity.getApplicationContext();
            // Passing false asks for a plain fetch, not a continuation from the last synced post,
            // and unlike loadMorePostsInBackground the loading footers are left as they are.
            session.getPosts(context, mActivity.getAccount(), false);
        }
    }

    public void recreatePostList() {
        mActivity.setFetchingInBackground(false);
        // Clearing the static flag lets the next empty load in updateListView start a fresh server
        // fetch.
        sPostsFetched = false;
        mListProgressBar.setVisibility(View.VISIBLE);
        mEmptyTextView.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);

        // Effectively clear out the adapter by telling the loader to remove the
        // cursor from
        // the adapter
        mPostAdapter = new PostCursorAdapter(mActivity);
        // Remove the cursor from the adapter.
        LoaderManager loaderManager = mActivity
                .getSupportLoaderManager();
        if (loaderManager != null) {
            // Destroying the loader makes the next initLoader for this tab build a new loader, so
            // onCreateLoader runs again with the current filter and sort order.
            loaderManager.destroyLoader(mCurrentTabIndex);
        }
        // And re-apply the empty adapter
        mListView.setAdapter(mPostAdapter);
    }

    public void removePreview() {
        if (mActivity.isDualPane()) {
            // Passing the invalid row id makes the preview fragment show no post.
            showPostPreviewFor(BlogPostListFragment.INVALID_POST_ROW_ID);
        }
    }

    public void removeLoader() {
        LoaderManager loaderManager = mActivity.getSupportLoaderManager();
        if (loaderManager != null) {
            loaderManager.destroyLoader(mCurrentTabIndex);
        }
    }

    public void showOrHideLoadingFooters(boolean show) {

        int viewVisibility;
        if (show) {
            viewVisibility = View.VISIBLE;
        } else {
            viewVisibility = View.GONE;
        }

        // Update the footers of all tabs, not just this one.
        PostListView[] pages = mActivity.getPostLists();

        // Each tab's footer comes from its own addFooter call.
        for (PostListView tab : pages) {
            tab.getFooterView().setVisibility(viewVisibility);
        }
    }

    public void updateCurrentView() {
        // Any visible progress bar is hidden first, so the call also ends the loading state.
        if (mListProgressBar.getVisibility() == View.VISIBLE) {
            mListProgressBar.setVisibility(View.GONE);
        }

        // This is the ListView's adapter, which includes the footer, so a count of 1 means no post
        // rows are loaded.
        int num = mListView.getAdapter().getCount();

        if (num <= COUNT_FOOTER_NO_POSTS) {
            // Only the footer is in the list, so show the empty text.
            switchTo(mEmptyTextView);
        } else {
            switchTo(mListView);
        }
    }

    public void switchTo(View view) {
        // INVISIBLE, not GONE, keeps the hidden view's space in the layout.
        mListView.setVisibility(view == mListView ? View.VISIBLE : View.INVISIBLE);
        mEmptyTextView.setVisibility(view == mEmptyTextView ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Showing a footer, therefore not a post, and nothing to do.
        if (position >= (mListView.getCount() - COUNT_FOOTER_NO_POSTS)) {
            return;
        }

        BlogPost post = getBlogPostFromAdapter(position);

        // While an action mode is active a tap toggles the row's checkbox, but rows that are
        // scheduled, deleting, publishing or saving cannot be checked.
        if (mActivity.getActionMode() != null) {
            if (post != null && !post.isScheduled() && !post.isDeleting() && !post.isPublishing()
                    && !post.isSaving()) {
                mActivity.checkBoxClicked(v.findViewById(R.id.blog_list_checkbox));
            }
        } else {
            long postRowId = post != null ? post.getRowId() : BlogPostListFragment.INVALID_POST_ROW_ID;
            if (mActivity.isDualPane()) {
                // Save selected row for later
                mActivity.setSelectedRowId(postRowId);
                // The new row is highlighted in every tab, and the old row, if any and different,
                // is returned to its checked or plain look.
                setBackroundForRowId(true, postRowId);
                if (mActivity.getPreviousRowId() != BlogPostListFragment.INVALID_POST_ROW_ID
                        && postRowId != mActivity.getPreviousRowId()) {
                    setBackroundForRowId(false, mActivity.getPreviousRowId());
                }
                mActivity.setPreviousRowId(postRowId);
                // Force menu refresh
                mActivity.supportInvalidateOptionsMenu();
            } else {
                // On a single pane a tap ends any selection and then opens the post.
                mActivity.clearCheckBoxesAndFinishActionMode();
            }
            showPostPreviewFor(postRowId);
        }
    }

    public BlogPost getBlogPostFromAdapter(int position) {
        BlogPost result = null;
        // The adapter cursor may be closed or hold fewer rows than the list shows after a swap,
        // and both cases are reported as an invalid selection.
        Cursor cursor = mPostAdapter.getCursor();
        // Only read the post if the selected position is valid. Otherwise,
        // report an invalid selection.
        if (cursor.getCount() > position && !cursor.isClosed()) {
            cursor.moveToPosition(position);
            // The cursor is moved to the row and the post is read from there, so the cursor
            // position is changed as a side effect.
            result = BlogPost.readFromCursor(mActivity, cursor);
        } else {
            // The error is shown in the post nav activity.
            mActivity.showInvalidPostSelected();
        }
        return result;
    }

    public void showPostPreviewFor(long rowId) {
        // Kept in an outer variable so both catch blocks can log which row was being shown.
        long previousRowId = BlogPostListFragment.INVALID_POST_ROW_ID;
        try {
            if (mActivity.isDualPane()) {
                previousRowId = mActivity.getSelectedRowId();
                PostPreviewFragment previewFragment = (PostPreviewFragment) mActivity
                        .getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT_PREVIEW);
                // With an existing fragment and a valid previous selection, the fragment is
                // updated in place, and previousRowId is set to rowId so the replacement below is
                // skipped.
                if (previewFragment != null && previousRowId >= 0) {
                    mActivity.showLoadingProgress(true);
                    previewFragment.setSelectedRowId(rowId);
                    previewFragment.switchContentLayouts();
                    previousRowId = rowId;
                    mActivity.supportInvalidateOptionsMenu();
                } else if (previewFragment != null
                        && previousRowId == BlogPostListFragment.INVALID_POST_ROW_ID) {
                    mActivity.showLoadingProgress(true);
                    previewFragment.setSelectedRowId(rowId);
                    previewFragment.switchContentLayouts();
                }
                // A new fragment is created when there is none under the tag, or when the
                // requested row differs from the one the steps above left shown.
                if (previewFragment == null || rowId != previousRowId) {
                    previousRowId = rowId;
                    previewFragment = PostPreviewFragment.newInstance(rowId);

                    // Now, do the swap
                    FragmentTransaction transaction = mActivity.getSupportFragmentManager()
                            .beginTransaction();
                    // We need to specify the container to put the fragment, the
                    // fragment
                    // object itself, and a tag that we want to use to identify
                    // this fragment
                    transaction.replace(R.id.details, previewFragment, TAG_FRAGMENT_PREVIEW);
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    transaction.commit();
                }

                // Force menu refresh
                mActivity.supportInvalidateOptionsMenu();
            } else {
                // Only open a post when a valid row is selected
                if (rowId != BlogPostListFragment.INVALID_POST_ROW_ID) {
                    // On a single pane the post opens through the activity instead of in a side
                    // fragment.
                    mActivity.goToPost(rowId, true);
                }
            }
        } catch (NullPointerException e) {
            Log.e(TAG, "Couldn't generate preview for: " + previousRowId);
        } catch (IllegalStateException e) {
            Log.e(TAG, "Couldn't generate preview for: " + previousRowId);
        }
    }

    /**
     * Given the row id of a blog post finds the position.
     */
    public int getPositionForRowId(long rowId) {
        // Returns the cursor position of the row, or -1 when the cursor is null, closed or lacks
        // the id; the cursor is left moved to the last row it checked.
        int rowIdPosition = -1;
        Cursor cursor = mPostAdapter.getCursor();
        if (cursor != null) {
            cursor.moveToFirst();
            if (!cursor.isClosed()) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    int currentId = cursor.getInt(BlogPost.INDEX_ID);
                    if (currentId == rowId) {
                        rowIdPosition = i;
                        break;
                    }
                }
            }
        }
        return rowIdPosition;
    }

    /**
     * Returns the index among the ListView's on-screen children, not the adapter position, because
     * rows are matched by the row id stored as the checkbox tag.
     */
    public int getPositionForRowId(long rowId, ListView listView) {
        int rowIdPosition = -1;
        for (int i = 0; i < listView.getChildCount(); i++) {
            View view = listView.getChildAt(i);
            View cb = view.findViewById(R.id.blog_list_checkbox);
            if (cb == null) {
                // the footer, when it is on screen
                continue;
            }
            long currentId = (Long) cb.getTag();
            if (rowId == currentId) {
                rowIdPosition = i;
                break;
            }
        }
        return rowIdPosition;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
        BlogPost post = getBlogPostFromAdapter(position);
        if (post != null && !post.isScheduled() && !post.isDeleting() && !post.isPublishing()
                && !post.isSaving()) {
            mActivity.checkBoxClicked(v.findViewById(R.id.blog_list_checkbox));
        }
        return true;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // first, query by filter type
        String where = "blog_id IN(?) AND ( " + mCarouselFilter.getSqlExpression()
                + " ) ";

        // sort by the updated date if preferred, else by the created date
        String sortColumn = "created";
        // The sort column is read each time the loader is created, so a change of preference takes
        // effect only after the loader is destroyed and built again.
        boolean orderedByUpdated = Preferences.arePostsOrderedByUpdated(mActivity);
        if (orderedByUpdated) {
            sortColumn = "updated";
        }

        String order = sortColumn + " DESC";
        return new CursorLoader(mActivity, BlogProvider.POSTS_URI, BlogPost.POST_PROJ, where,
                new String[] {
                    mActivity.getBlog().getId()
                }, order);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Swap the new cursor in. (The framework will take care of closing the
        // old cursor once we return.)
        mPostAdapter.swapCursor(data);
        // Only tab 0 drives the first server fetch and the delayed reveal, which then update every
        // tab.
        if (mCurrentTabIndex == 0) {
            updateListView();
        }
    }

    /**
     * Bound to one blog id when created, so results that arrive after the user switches blogs can
     * be told apart and dropped.
     */
    public class BlogPostsListener extends AppSessionListener {

        String mBlogId;

        public BlogPostsListener(String blogId) {
            mBlogId = blogId;
        }

        @Override
        public void onPostPublishComplete(AppSession session, String requestId, int responseCode,
                String responseMessage, Exception error, PostEntry post) {
            // After a publish or draft upload ends, the preview of the selected row is rebuilt so
            // it shows the new state.
            mActivity.showLoadingProgress(false);
            showPostPreviewFor(mActivity.getSelectedRowId());
        };

        @Override
        public void onDraftPostUploadComplete(AppSession session, String requestId,
                int responseCode, String responseMessage, Exception error, PostEntry post) {
            mActivity.showLoadingProgress(false);
            showPostPreviewFor(mActivity.getSelectedRowId());
        };

        @Override
        public void onPostDeleteComplete(AppSession session, String requestId, int responseCode,
                String responseMessage, Exception error) {
            // Restore the UI and report the result of the deletion
            if (!mActivity.isFinishing()) {
                mActivity.showProgress(null, false);
                mActivity.showLoadingProgress(false);
                if (ErrorCode.SUCCESS == responseCode) {
                    updateAllViews();
                    Toast.makeText(mActivity, R.string.notification_post_delete_success,
                            Toast.LENGTH_SHORT).show();
                    showPostPreviewFor(mActivity.getSelectedRowId());
                } else {
                    // On failure the error's message is shown; the views and the preview are left
                    // unchanged.
                    Toast.makeText(mActivity, error.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public synchronized void onPostsGetComplete(AppSession session, String requestId,
                int responseCode, String responseMessage, Exception error, List<PostEntry> posts) {
            // If we fetched posts for a blog that is no longer selected,
            // ignore.
            if (!mActivity.isFinishing()
                    && mBlogId.equals(Preferences.getBlogId(mActivity))) {
                // The fetch flag and every loading footer are cleared before the response code is
                // checked, so a later scroll can start another fetch.
                mActivity.setFetchingInBackground(false);
                mActivity.showLoadingProgress(false);
                mActivity.cancelProgressDialog();
                showOrHideLoadingFooters(false); // hides loading indicator
                if (ErrorCode.SUCCESS == responseCode) {
                    if (mActivity.isDualPane()) {
                        showPostPreviewFor(mActivity.getSelectedRowId());
                    }
                } else {
                    // Non-OK response codes.
                    if (ErrorCode.EMPTY != responseCode) {
                        updateAllViews();
                        Preconditions.isNetworkAvailable(mActivity);
                    } else if (ErrorCode.EMPTY == responseCode
                            && mListView.getAdapter().getCount() == COUNT_FOOTER_NO_POSTS
                            && mPostAdapter.getCursor() != null) {
                        // No posts were fetched and the list only holds the
                        // footer, so show the empty view and clear the
                        // selection.
                        updateAllViews();
                        mActivity.setSelectedRowId(BlogPostListFragment.INVALID_POST_ROW_ID);
                        if (mActivity.isDualPane()) {
                            showPostPreviewFor(BlogPostListFragment.INVALID_POST_ROW_ID);
                        }
                    } else if (ErrorCode.EMPTY == responseCode
                            && mListView.getAdapter().getCount() > COUNT_FOOTER_NO_POSTS) {
                        if ("no_more_posts".equals(error.getMessage())) {
                            // Sets the static flag so the scroll listener on every tab stops
                            // asking for more.
                            sNoMorePosts = true;
                        } else if ("no_response".equals(error.getMessage())) {
                            // Delete the posts older than the selected one so
                            // that they can be fetched again.
                            Context context = mActivity.getApplicationContext();
                            long postId = mActivity.getSelectedRowId();
                            int numDeleted = PostDbHelper.deleteOlderPostsFromBlog(context,
                                    mActivity.getBlog().getId(), postId, true);
                            updateAllViews();
                            // A new fetch starts only when rows were deleted; with nothing deleted
                            // the list stays as it is.
                            if (numDeleted > 0) {
                                // Posts were removed, so fetch them again.
                                refreshData();
                            }
                        }

                    }
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // This is called when the last Cursor provided to onLoadFinished()
        // above is about to be closed. We need to make sure we are no
        // longer using it.
        mPostAdapter.swapCursor(null);
    }

    public View getFooterView() {
        return mFooterView;
    }

    public ListView getListView() {
        return mListView;
    }

    public int getCurrentTabIndex() {
        return mCurrentTabIndex;
    }

    // Replaces the posts listener on the active session
    private void initSession() {
        // The listener is stored on the activity, so a rebuilt tab 0 replaces the old one instead
        // of adding a second listener to the session.
        AppSession session = mActivity.getSession();
        BlogPostsListener listener = mActivity.getPostsSessionListener();

        if (session != null && listener != null) {
            mActivity.removePostsSessionListener();
        }

        // The session saved on the activity is replaced by the active session, which refreshData
        // and loadMorePostsInBackground use later.
        session = AppSession.getActiveSession();
        listener = new BlogPostsListener(mActivity.getBlog().getId());
        mActivity.setPostsSessionListener(listener);
        session.addListener(listener);

        mActivity.setSession(session);
    }

    private void loadMorePostsInBackground(boolean loadLastSyncedPostOnwards) {
        // Same guard as refreshData; the loading footers of all tabs are shown only when a request
        // really starts.
        if (!mActivity.isFetchingInBackground()) {
            mActivity.setFetchingInBackground(true);

            AppSession session = mActivity.getSession();
            Context context = mActivity.getApplicationContext();
            session.getPosts(context, mActivity.getAccount(), loadLastSyncedPostOnwards);
            showOrHideLoadingFooters(true);
        }
    }

    public static void setPostsFetched(boolean value) {
        sPostsFetched = value;
    }

    public static void setNoMorePosts(boolean value) {
        sNoMorePosts = value;
    }

    public static boolean noMorePosts() {
        return sNoMorePosts;
    }

    private void updateAllViews() {
        // Each tab in the activity's array picks the list or the empty text from its own adapter
        // count.
        PostListView[] pages = mActivity.getPostLists();
        for (PostListView tab : pages) {
            tab.updateCurrentView();
        }
    }

    private void setBackroundForRowId(boolean focused, long rowId) {
        PostListView[] pages = mActivity.getPostLists();
        for (PostListView page : pages) {
            ListView listView = page.getListView();
            // The row is looked up in each tab's list, since the same post can be on screen in
            // more than one tab.
            int position = getPositionForRowId(rowId, listView);
            // A row that is not on screen gives -1, which passes this check, but getChildAt(-1)
            // returns null and the row is skipped.
            if (listView.getChildCount() > position) {
                View v = listView.getChildAt(position);
                if (v != null) {
                    if (focused) {
                        v.setBackgroundResource(R.color.holo_blue_item_selected);
                    } else if (mActivity.getCheckedBoxIds() != null
                            && !mActivity.getCheckedBoxIds().isEmpty()
                            && mActivity.getCheckedBoxIds().containsKey(rowId)) {
                        v.setBackgroundResource(R.color.holo_blue_light);
                    } else {
                        v.setBackgroundDrawable(null);
                    }
                }
            }
        }
    }

    private void updateListView() {
        // An empty result starts a server fetch only once, because sPostsFetched is set right
        // after; a later empty load then shows the empty view instead.
        if (0 == mPostAdapter.getCount() && !sPostsFetched) {
            refreshData();
        } else {
            // The Handler is made on the thread that delivered onLoadFinished, so the runnable
            // runs there after POST_LIST_VISIBLE_DELAY milliseconds.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    // Show the list after a short delay.
                    removeLoadingIndicator();
                    updateAllViews();
                }
            }, POST_LIST_VISIBLE_DELAY);
        }
        sPostsFetched = true;
    }

    private void removeLoadingIndicator() {
        // Both the activity's loading indicator and this tab's progress bar are hidden.
        mActivity.showLoadingProgress(false);
        if (mListProgressBar != null) {
            mListProgressBar.setVisibility(View.GONE);
        }
    }
}
