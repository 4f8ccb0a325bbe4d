package com.google.android.apps.blogger;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.android.apps.blogger.provider.PostDbHelper;
import com.google.android.apps.blogger.view.PostListView;

/**
 * One tab of the post list. The tab index comes from the arguments set by newInstance, so create
 * instances through it.
 */
public class BlogPostListFragment extends SherlockFragment {

  // database IDs of the post
  public static final long INVALID_POST_ROW_ID = -1;

  private static final String POST_POSITION = "pos";

  private int mCurrentTabIndex;

  private PostNavActivity mActivity;

  private ListView mListView;

  private PostListView mPostListView;
  
  private View mView;

  /**
   * Create a new instance of PostListFragment, provides position as an
   * argument.
   */
  static BlogPostListFragment newInstance(int pos) {
    BlogPostListFragment f = new BlogPostListFragment();

    Bundle args = new Bundle();
    args.putInt(POST_POSITION, pos);
    f.setArguments(args);
    return f;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // The root view is kept in mView because the child views are looked up later, in
    // onActivityCreated.
    mView = inflater.inflate(R.layout.blog_post_list_view, null);
    return mView;
  }

  /*
   * This is called once XML layout is inflated
   */
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // This needs the arguments bundle set by newInstance.
    mCurrentTabIndex = getArguments().getInt(POST_POSITION);
    mListView = (ListView) mView.findViewById(R.id.post_list);
    TextView emptyText = (TextView) mView.findViewById(R.id.empty_text);
    ProgressBar listProgressBar = (ProgressBar) mView.findViewById(R.id.list_progress);
    
    mActivity = (PostNavActivity) getActivity();
    
    // While the activity is finishing, no list is built, so mPostListView stays null and onStart
    // skips the preview.
    if (!mActivity.isFinishing()) {
      // set up ListView and related view objects 
      mPostListView = new PostListView(mActivity, mListView,
          emptyText, listProgressBar, mCurrentTabIndex);
      mPostListView.buildPostsList();
      // Registers this tab's list with the activity under the same index.
      mActivity.setPostLists(mCurrentTabIndex, getPostListView());
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    // only the first tab shows a preview of the selected post
    if (mCurrentTabIndex == 0) {
      long selectedRowId = mActivity.getSelectedRowId();
      // no post list is built while the activity is finishing
      if (mActivity.isDualPane() &&
          selectedRowId > INVALID_POST_ROW_ID && mPostListView != null) {
        mPostListView.showPostPreviewFor(selectedRowId);
      }
    }
  }

  @Override
  public void onDestroy() {
    // Only the first tab purges, and only when leaving through back, so tearing down the other
    // tabs never deletes posts.
    if (mActivity.isBackPressed() && mCurrentTabIndex == 0) {
      purgePosts();
    }
    super.onDestroy();
  }

  public PostListView getPostListView() {
    return mPostListView;
  }

  // -------- Handling Keyboard-related callbacks ----------

  void onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      purgePosts();
    }
  }

  void purgePosts() {
    // Purge older posts in the database, keeping the selected one,
    // if the list holds more than 20 posts
    if (mListView != null && mListView.getCount() > 20) {
      PostDbHelper.deleteOlderPostsFromBlog(mActivity.getApplicationContext(),
          mActivity.mBlog.getId(), mActivity.getSelectedRowId(), false);
    }
  }
}
