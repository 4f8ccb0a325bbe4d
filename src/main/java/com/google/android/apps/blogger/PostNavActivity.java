/*
 * Lists the current blog's posts in a three-tab pager and manages deleting several of them at
 * once. onCreate sends a user with no account to sign-in. It then shows the lists for a blog
 * already in the database, or first fetches the account's blogs through the shared AppSession and
 * decides once they arrive. The post list views register through setPostLists and read and write
 * the selection, tab, session and listener state through the public accessors. Checked posts are
 * kept in mCheckedBoxIds across all tabs, and the action mode exists only while that map is
 * non-empty.
 */
package com.google.android.apps.blogger;

import android.content.ContentUris;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TabHost;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.apps.blogger.binding.AppSession;
import com.google.android.apps.blogger.binding.AppSessionListener;
import com.google.android.apps.blogger.model.Blog;
import com.google.android.apps.blogger.model.BlogEntity;
import com.google.android.apps.blogger.provider.BlogDbHelper;
import com.google.android.apps.blogger.provider.BlogProvider;
import com.google.android.apps.blogger.provider.PostDbHelper;
import com.google.android.apps.blogger.utils.Preferences;
import com.google.android.apps.blogger.utils.UiUtils;
import com.google.android.apps.blogger.view.BloggerTabs;
import com.google.android.apps.blogger.view.PostListView;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The posts of the current blog in three tabs (all, published, drafts) and, on
 * a tablet, the preview of the selected post beside them.
 */
public class PostNavActivity extends BloggerActivity implements BloggerTabs.BloggerTabListener {

  /**
   * Sizes mPostLists, the pager's page count and the tab builder. Changing it needs matching
   * labels and indices in showPostLists.
   */
  private static final int TAB_COUNT = 3;

  /**
   * Static, so isRunning reports whether any instance is between onResume and onPause.
   */
  private static boolean sIsRunning = false;

  /**
   * INVALID_POST_ROW_ID means no post is selected; deleteBlogPost resets to it when the selected
   * post is deleted.
   */
  private long mSelectedRowId = BlogPostListFragment.INVALID_POST_ROW_ID;

  private long mPreviousRowId = BlogPostListFragment.INVALID_POST_ROW_ID;

  private boolean mIsDualPane;

  private boolean mIsBackPressed = false;

  private boolean mIsFetchingInBackground = false;

  private int mSelectedTabPosition = 0;

  /**
   * Slots are indexed by tab position and stay null until that tab's list registers through
   * setPostLists.
   */
  private final PostListView[] mPostLists = new PostListView[TAB_COUNT];

  // The account's stored blogs, offered in the action bar
  private List<Blog> mBlogs;

  // The session and listeners the post lists and the blogs fetch use
  private AppSession mSession;

  /**
   * Installed by the post lists; removePostsSessionListener detaches it from mSession.
   */
  private PostListView.BlogPostsListener mPostsSessionListener;

  /**
   * Non-null only while a fetch started by fetchBlogs has not yet delivered this account's result.
   */
  private AppSessionListener mBlogsSessionListener;

  // The checked posts (row id to the tab they were checked in) and the action mode on them
  private final Map<Long, Integer> mCheckedBoxIds = new HashMap<Long, Integer>();

  /**
   * Null when no action mode is open. It is cleared before finishing, so onDestroyActionMode can
   * tell a finish started here from the user closing the mode.
   */
  private ActionMode mActionMode;

  public static boolean isRunning() {
    return sIsRunning;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Window features must be requested before setContentView, or Android throws.
    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    setContentView(R.layout.post_nav_screen);
    // On a tablet, the details pane beside the lists is made visible.
    mIsDualPane = UiUtils.isTabletDevice(this);
    if (mIsDualPane) {
      findViewById(R.id.details).setVisibility(View.VISIBLE);
    }
    // Returns before enabling sync or reading blogs, since both need an account.
    if (!isAccountSet()) {
      finishAndGoToSignInScreen();
      return;
    }
    enableSync(SYNC_POLL_FREQUENCY_FOREGROUND);
    mBlog = findCurrentBlog();
    // A blog stored locally shows the lists at once; otherwise they wait for the network fetch.
    if (mBlog != null) {
      showPostLists();
    } else {
      fetchBlogs();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    sIsRunning = true;
  }

  @Override
  protected void onPause() {
    sIsRunning = false;
    super.onPause();
  }

  @Override
  protected void onDestroy() {
    // The session is a process-wide singleton. A listener left by an unfinished fetch is detached
    // so it stops receiving results for this destroyed activity.
    if (mBlogsSessionListener != null) {
      AppSession.getActiveSession().removeListener(mBlogsSessionListener);
    }
    removePostsSessionListener();
    super.onDestroy();
  }

  @Override
  public void onBackPressed() {
    mIsBackPressed = true;
    super.onBackPressed();
  }

  /**
   * The stored blog of the preferences, or the account's first stored blog.
   */
  private Blog findCurrentBlog() {
    // Also refreshes mBlogs, which the action bar's switcher lists.
    List<Blog> blogs = BlogDbHelper.queryBlogs(getApplicationContext(), mAccount);
    mBlogs = blogs;
    // With no stored blogs, the saved blog id is left untouched.
    if (blogs.isEmpty()) {
      return null;
    }
    String blogId = Preferences.getBlogId(getApplicationContext());
    for (Blog blog : blogs) {
      if (blog.getId().equals(blogId)) {
        return blog;
      }
    }
    // The saved id matches no stored blog, so the first one becomes current and is saved. For
    // example, saved id b9 with blogs [b1, b2] saves and returns b1.
    Preferences.setBlogId(getApplicationContext(), blogs.get(0).getId());
    return blogs.get(0);
  }

  /**
   * Fetches the account's blogs; shows the posts of the current one, or the
   * no-blogs dialog when the account has none.
   */
  private void fetchBlogs() {
    mBlogsSessionListener = new AppSessionListener() {
      @Override
      public void onBlogsGetComplete(AppSession session, String account, int statusCode,
          String responseData, Exception error, List<BlogEntity> blogs) {
        // Results for another account, or arriving while finishing, are ignored, and the listener
        // stays registered for the matching result.
        if (isFinishing() || !TextUtils.equals(account, mAccount)) {
          return;
        }
        // Removed first so the listener handles only one result.
        session.removeListener(this);
        mBlogsSessionListener = null;
        showProgress(null, false);
        // The fetch stores the blogs, so the database is queried again instead of using the blogs
        // argument.
        mBlog = findCurrentBlog();
        if (mBlog != null) {
          showPostLists();
        } else if (statusCode == HttpURLConnection.HTTP_OK) {
          showNoBlogsDialog();
        } else {
          showNoConnectivityDialog();
        }
      }
    };
    AppSession session = AppSession.getActiveSession();
    // Registered before the request starts, so a fast completion cannot be missed.
    session.addListener(mBlogsSessionListener);
    showProgress(null, true);
    session.getBlogs(getApplicationContext(), mAccount);
  }

  private void showPostLists() {
    setTitle(mBlog.getTitle());
    if (isActionBarSupported()) {
      // The title is shown here, but setBlogs then hides it in favour of the blog dropdown.
      new ActionBarHelper(this, mBlog, false, true, mBlog.getTitle()).setBlogs(mBlogs, mBlog);
    }
    // the lists of this blog fetch its posts afresh
    PostListView.setPostsFetched(false);
    PostListView.setNoMorePosts(false);
    TabHost tabHost = (TabHost) findViewById(android.R.id.tabhost);
    // setup must run before tabs are added to a TabHost obtained through findViewById.
    tabHost.setup();
    ViewPager pager = (ViewPager) findViewById(R.id.pager);
    pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
      @Override
      public int getCount() {
        return TAB_COUNT;
      }

      @Override
      public Fragment getItem(int position) {
        // Each page gets its own list fragment, keyed by its tab position.
        return BlogPostListFragment.newInstance(position);
      }
    });
    BloggerTabs tabs = new BloggerTabs(this, tabHost, pager, this);
    // Labels pair with positions 0, 1 and 2, in the order of the pager's pages.
    tabs.buildTabs(new String[] {getString(R.string.tab_all), getString(R.string.tab_published),
        getString(R.string.tab_drafts)}, new int[] {0, 1, 2}, TAB_COUNT);
    // Reselects the last tab picked, or tab 0 the first time.
    tabs.setSelectedTab(mSelectedTabPosition);
  }

  @Override
  public void onBloggerTabSelected(int position) {
    mSelectedTabPosition = position;
  }

  // ---------------------- Options menu ----------------------

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getSupportMenuInflater().inflate(R.menu.menu_post_nav, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.menu_compose) {
      // Compose reuses the title bar handler, which gets no view.
      titleBarComposeClickHandler(null);
    } else if (item.getItemId() == R.id.menu_feedback) {
      showFeedbackOptions();
    } else if (item.getItemId() == R.id.menu_sign_out) {
      signOut();
      finishAndGoToSignInScreen();
    } else {
      return false;
    }
    return true;
  }

  // ---------------------- Checked posts ----------------------

  /**
   * Checks or unchecks the post of the check box (its tag holds the post's row
   * id); the action mode offering to delete the checked posts lasts while
   * posts are checked.
   */
  public void checkBoxClicked(View view) {
    CheckBox checkBox = (CheckBox) view;
    // The tag must be the post's Long row id; any other tag makes this cast fail.
    long rowId = (Long) checkBox.getTag();
    if (mCheckedBoxIds.containsKey(rowId)) {
      mCheckedBoxIds.remove(rowId);
    } else {
      // Remembers the tab the post was checked in.
      mCheckedBoxIds.put(rowId, mSelectedTabPosition);
    }
    // Sets the box from the map rather than trusting its own toggle, so the view always matches
    // the map.
    checkBox.setChecked(mCheckedBoxIds.containsKey(rowId));
    // Unchecking the last post ends the action mode.
    if (mCheckedBoxIds.isEmpty()) {
      clearCheckBoxesAndFinishActionMode();
      return;
    }
    if (mActionMode == null) {
      // startActionMode may return null, hence the null check before setting the title.
      mActionMode = startActionMode(new CheckedPostsActionMode());
    }
    if (mActionMode != null) {
      // The title shows the current count; for example, three checked posts format selected_posts
      // with 3.
      mActionMode.setTitle(getString(R.string.selected_posts, mCheckedBoxIds.size()));
    }
    // invalidateViews redraws the visible rows of every registered list, so boxes in other tabs
    // reflect the map too.
    refreshPostLists();
  }

  public void clearCheckBoxesAndFinishActionMode() {
    mCheckedBoxIds.clear();
    if (mActionMode != null) {
      // mActionMode is nulled before finish, so the onDestroyActionMode call that finish triggers
      // does not clear again.
      ActionMode actionMode = mActionMode;
      mActionMode = null;
      actionMode.finish();
    }
    refreshPostLists();
  }

  /**
   * Returns the live map, so the list views see and share the same checked set.
   */
  public Map<Long, Integer> getCheckedBoxIds() {
    return mCheckedBoxIds;
  }

  public ActionMode getActionMode() {
    return mActionMode;
  }

  /**
   * Deletes the checked posts (the confirmation dialog's answer).
   */
  @Override
  protected void deleteBlogPost() {
    showProgress(getString(R.string.progress_post_delete), true);
    // Iterates a copy of the keys, because the map is cleared right after the requests are sent.
    for (long rowId : new ArrayList<Long>(mCheckedBoxIds.keySet())) {
      // Each row id becomes a post URI; for example, row 42 becomes POSTS_URI with 42 appended.
      AppSession.getActiveSession().deletePost(getApplicationContext(), mAccount,
          ContentUris.withAppendedId(BlogProvider.POSTS_URI, rowId));
      if (rowId == mSelectedRowId) {
        mSelectedRowId = BlogPostListFragment.INVALID_POST_ROW_ID;
      }
    }
    clearCheckBoxesAndFinishActionMode();
  }

  private void refreshPostLists() {
    for (PostListView postList : getPostLists()) {
      postList.getListView().invalidateViews();
    }
  }

  private class CheckedPostsActionMode implements ActionMode.Callback {
    @Override
    public boolean onCreateActionMode(ActionMode mode, android.view.Menu menu) {
      mode.getMenuInflater().inflate(R.menu.menu_post_actions, menu);
      return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, android.view.Menu menu) {
      // Returning false reports the menu as unchanged.
      return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, android.view.MenuItem item) {
      if (item.getItemId() == R.id.menu_delete) {
        // Only asks for confirmation here; deletion happens in deleteBlogPost.
        showDeleteConfirmationDialog(getString(R.string.dialog_posts_delete_title),
            getString(R.string.are_you_sure));
        return true;
      }
      return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
      if (mActionMode != null) {
        // closed by the user: uncheck the posts
        mActionMode = null;
        clearCheckBoxesAndFinishActionMode();
      }
    }
  }

  // ---------------------- Posts ----------------------

  /**
   * Opens the post: a published post in the web view when previewing, any
   * other post in the compose screen.
   */
  public void goToPost(long rowId, boolean shouldPreview) {
    String url = PostDbHelper.getPostUrl(getApplicationContext(), rowId);
    Intent intent;
    // Previewing needs the post's stored URL. A post without one opens in the compose screen even
    // when a preview is asked for.
    if (shouldPreview && !TextUtils.isEmpty(url)) {
      intent = new Intent(this, BloggerWebViewActivity.class);
      intent.putExtra(BloggerWebViewActivity.EXTRA_BLOGGER_URL, url);
      intent.putExtra(BloggerWebViewActivity.EXTRA_IS_BLOG, true);
    } else {
      intent = new Intent(this, BlogPostActivity.class);
    }
    // Both screens get the row id.
    intent.putExtra(BlogPostFragment.EXTRA_POST_ROW_ID, rowId);
    startActivity(intent);
  }

  public void cancelProgressDialog() {
    showProgress(null, false);
  }

  // ---------------------- State shared with the post lists ----------------------

  public long getSelectedRowId() {
    return mSelectedRowId;
  }

  public void setSelectedRowId(long rowId) {
    mSelectedRowId = rowId;
  }

  public long getPreviousRowId() {
    return mPreviousRowId;
  }

  public void setPreviousRowId(long rowId) {
    mPreviousRowId = rowId;
  }

  public boolean isDualPane() {
    return mIsDualPane;
  }

  public boolean isBackPressed() {
    return mIsBackPressed;
  }

  public boolean isFetchingInBackground() {
    return mIsFetchingInBackground;
  }

  public void setFetchingInBackground(boolean fetching) {
    mIsFetchingInBackground = fetching;
  }

  public int getSelectedTabPosition() {
    return mSelectedTabPosition;
  }

  public AppSession getSession() {
    return mSession;
  }

  public void setSession(AppSession session) {
    mSession = session;
  }

  public String getAccount() {
    return mAccount;
  }

  public Blog getBlog() {
    return mBlog;
  }

  /**
   * @return the post lists of the tabs built so far
   */
  public PostListView[] getPostLists() {
    // Skips tabs whose list has not registered yet; for example, with only tabs 0 and 1 built, the
    // array has two items.
    List<PostListView> postLists = new ArrayList<PostListView>();
    for (PostListView postList : mPostLists) {
      if (postList != null) {
        postLists.add(postList);
      }
    }
    return postLists.toArray(new PostListView[postLists.size()]);
  }

  public void setPostLists(int position, PostListView postList) {
    // position must be 0 to TAB_COUNT - 1, or the array index throws.
    mPostLists[position] = postList;
  }

  public PostListView.BlogPostsListener getPostsSessionListener() {
    return mPostsSessionListener;
  }

  public void setPostsSessionListener(PostListView.BlogPostsListener listener) {
    mPostsSessionListener = listener;
  }

  public void removePostsSessionListener() {
    if (mSession != null && mPostsSessionListener != null) {
      mSession.removeListener(mPostsSessionListener);
    }
    // Cleared even when there was no session to detach from.
    mPostsSessionListener = null;
  }
}
