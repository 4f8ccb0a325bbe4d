/*
 * Shows one stored post, picked by its local row id, in the preview pane. The row id comes from
 * the arguments in onCreate, or from setSelectedRowId later. onCreateView keeps the inflated view,
 * and onActivityCreated fills it for the first time. switchContentLayouts can be called again to
 * refresh the pane. Each refresh that finds a view ends by casting the host activity to
 * BloggerActivity and hiding its loading indicator.
 */
package com.google.android.apps.blogger;

import android.content.ContentUris;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.android.apps.blogger.model.BlogPost;
import com.google.android.apps.blogger.provider.BlogProvider;

/**
 * The preview pane of the post list on a tablet: the title, labels and body
 * of the selected post.
 */
public class PostPreviewFragment extends SherlockFragment {

  private static final String ARG_POST_ROW_ID = "post_row_id";

  /**
   * Stays in place until onCreate overwrites it from the arguments. Any id not greater than
   * INVALID_POST_ROW_ID shows the empty text.
   */
  private long mSelectedRowId = BlogPostListFragment.INVALID_POST_ROW_ID;

  private View mView;

  public static PostPreviewFragment newInstance(long rowId) {
    PostPreviewFragment f = new PostPreviewFragment();
    Bundle args = new Bundle();
    args.putLong(ARG_POST_ROW_ID, rowId);
    f.setArguments(args);
    return f;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // This overwrites any id given to setSelectedRowId before onCreate ran.
    mSelectedRowId = getArguments().getLong(ARG_POST_ROW_ID);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    mView = inflater.inflate(R.layout.post_preview, container, false);
    return mView;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    switchContentLayouts();
  }

  /**
   * Only stores the id; the pane changes on the next switchContentLayouts call.
   */
  public void setSelectedRowId(long rowId) {
    mSelectedRowId = rowId;
  }

  /**
   * Shows the selected post, or the empty text when no post is selected, and
   * stops the loading indicator of the activity.
   */
  public void switchContentLayouts() {
    // Before onCreateView there is nothing to fill, and the loading indicator is left as it is.
    if (mView == null) {
      return;
    }
    BlogPost post = null;
    // The id is appended to POSTS_URI to read the row. A null result from the read also leads to
    // the empty text.
    if (mSelectedRowId > BlogPostListFragment.INVALID_POST_ROW_ID) {
      post = BlogPost.readFromContentUri(getActivity(),
          ContentUris.withAppendedId(BlogProvider.POSTS_URI, mSelectedRowId));
    }
    mView.findViewById(R.id.preview_empty).setVisibility(post == null ? View.VISIBLE : View.GONE);
    mView.findViewById(R.id.preview_content).setVisibility(post == null ? View.GONE : View.VISIBLE);
    // Missing labels or body show as empty text. The labels are joined with ", ", so "a" and "b"
    // read "a, b", and the body is rendered as HTML.
    if (post != null) {
      ((TextView) mView.findViewById(R.id.preview_title)).setText(post.getTitle());
      ((TextView) mView.findViewById(R.id.preview_labels)).setText(
          post.getLabels() == null ? "" : TextUtils.join(", ", post.getLabels()));
      ((TextView) mView.findViewById(R.id.preview_body)).setText(
          Html.fromHtml(post.getBody() == null ? "" : post.getBody()));
    }
    ((BloggerActivity) getActivity()).showLoadingProgress(false);
  }
}
