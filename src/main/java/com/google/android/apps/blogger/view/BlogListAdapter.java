/*
 * Shows each Blog from an array as a list row, inflating the given layout for new rows and reusing
 * the recycled ones it is handed. A holder kept in each row's tag caches the row's child views.
 * Each bind sets the title and the formatted last-updated date. It also tags all three buttons
 * with the blog's id, so a clicked button's tag identifies its blog. The context must be an
 * Activity, because getView casts it to get a layout inflater.
 */
package com.google.android.apps.blogger.view;

import android.app.Activity;
import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.apps.blogger.R;
import com.google.android.apps.blogger.model.Blog;

import java.util.Arrays;
import java.util.List;

public class BlogListAdapter extends ArrayAdapter<Blog> {
  private List<Blog> mBlogs;
  private Context mContext;
  private int mLayoutId;

  public BlogListAdapter(Context context, int layoutId, Blog[] blogs) {
    super(context, layoutId, blogs);
    mLayoutId = layoutId;
    mContext = context;
    // Arrays.asList gives a fixed-size list backed by the array, and getCount and getView read
    // this list.
    mBlogs = Arrays.asList(blogs);
  }

  @Override
  public int getCount() {
    return mBlogs.size();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View row = convertView;
    BlogHolder holder;
    if (row == null) {
      // Throws ClassCastException if the adapter was built with a non-Activity context.
      LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
      // With attachToRoot false, the parent only supplies layout params, and the list adds the row
      // itself.
      row = inflater.inflate(mLayoutId, parent, false);
      holder = new BlogHolder();
      holder.composeButton = (ImageButton) row.findViewById(R.id.list_compose);
      holder.postsButton = (ImageButton) row.findViewById(R.id.list_posts);
      holder.viewBlogButton = (Button) row.findViewById(R.id.list_view_blog);
      holder.title = (TextView) row.findViewById(R.id.blog_title);
      holder.lastUpdated = (TextView) row.findViewById(R.id.last_updated);
      // Storing the holder lets recycled rows skip all five findViewById lookups.
      row.setTag(holder);
    } else {
      holder = (BlogHolder) row.getTag();
    }

    Blog blog = mBlogs.get(position);
    holder.title.setText(blog.getTitle());
    holder.lastUpdated.setText(formatDate(blog.getLastUpdated()));
    // Every button of a row carries the same blog id, read back through getTag on click.
    holder.composeButton.setTag(blog.getId());
    holder.postsButton.setTag(blog.getId());
    holder.viewBlogButton.setTag(blog.getId());

    return row;
  }

  private CharSequence formatDate(long timeInMillis) {
    // Shows day, abbreviated month and year in the device locale's order.
    return DateUtils.formatDateTime(mContext, timeInMillis, DateUtils.FORMAT_SHOW_DATE
        | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH);
  }

  /**
   * ViewHolder for all components of row.
   */
  private static class BlogHolder {
    TextView title;
    TextView lastUpdated;
    Button viewBlogButton;
    ImageButton composeButton;
    ImageButton postsButton;
  }
}
