/*
 * Configures a screen's action bar and can turn it into a blog switcher. The constructor applies
 * the up button, title visibility and title. setBlogs then fills list navigation with the blog
 * titles and registers this object as the listener, so later picks arrive in
 * onNavigationItemSelected. mBlogs and mBlog are shared between the two: a pick indexes mBlogs by
 * position and compares ids with mBlog. setBlogs must run before any pick can be handled, since
 * mBlogs starts empty.
 */
package com.google.android.apps.blogger;

import android.app.Activity;
import android.content.Context;
import android.widget.ArrayAdapter;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.google.android.apps.blogger.model.Blog;
import com.google.android.apps.blogger.utils.Preferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Sets up a screen's action bar: home as up, the title, a blog switcher and
 * the share action.
 */
public class ActionBarHelper implements ActionBar.OnNavigationListener {
  private final Context mContext;
  private final ActionBar mActionBar;
  private Blog mBlog;
  /**
   * Positions in this list match the dropdown's item positions, because setBlogs builds the titles
   * from it in the same order.
   */
  private List<Blog> mBlogs = new ArrayList<Blog>();

  public ActionBarHelper(SherlockFragmentActivity activity, Blog blog, boolean homeAsUp,
      boolean showTitle, String title) {
    this(activity, activity.getSupportActionBar(), blog, homeAsUp, showTitle, title);
  }

  public ActionBarHelper(Context context, ActionBar actionBar, Blog blog, boolean homeAsUp,
      boolean showTitle, String title) {
    mContext = context;
    mActionBar = actionBar;
    mBlog = blog;
    mActionBar.setDisplayHomeAsUpEnabled(homeAsUp);
    mActionBar.setDisplayShowTitleEnabled(showTitle);
    mActionBar.setTitle(title);
  }

  /** Shows the blogs in the action bar's list, the given one selected. */
  public void setBlogs(List<Blog> blogs, Blog blog) {
    mBlogs = blogs;
    mBlog = blog;
    List<String> titles = new ArrayList<String>();
    // Falls back to the first item when blog is null or its id is not in the list. For example,
    // blogs [A, B, C] with blog B give titles [A, B, C] and selected 1.
    int selected = 0;
    for (int i = 0; i < blogs.size(); i++) {
      titles.add(blogs.get(i).getTitle());
      if (blog != null && blogs.get(i).getId().equals(blog.getId())) {
        selected = i;
      }
    }
    // The dropdown takes the title's place, so the title is hidden even if the constructor showed
    // it.
    mActionBar.setDisplayShowTitleEnabled(false);
    mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
    mActionBar.setListNavigationCallbacks(new ArrayAdapter<String>(mContext,
        android.R.layout.simple_spinner_dropdown_item, titles), this);
    // mBlog was already set above, so if this selection is reported back through
    // onNavigationItemSelected the ids match and nothing restarts.
    mActionBar.setSelectedNavigationItem(selected);
  }

  /** Switches to the picked blog and starts the screen again for it. */
  @Override
  public boolean onNavigationItemSelected(int itemPosition, long itemId) {
    Blog blog = mBlogs.get(itemPosition);
    // A null mBlog counts as a change. Picking the blog already shown does nothing.
    if (mBlog == null || !blog.getId().equals(mBlog.getId())) {
      mBlog = blog;
      Preferences.setBlogId(mContext, blog.getId());
      // Only an Activity context can be relaunched; otherwise just mBlog and the stored id change.
      if (mContext instanceof Activity) {
        Activity activity = (Activity) mContext;
        // Relaunches with the same intent so the new instance starts from the blog id just stored.
        // finish drops the old instance.
        activity.startActivity(activity.getIntent());
        activity.finish();
      }
    }
    return true;
  }

  /**
   * The menu must already hold the action_share item; otherwise findItem returns null and this
   * call throws.
   */
  public ShareActionProvider initializeShareActionProvider(Menu menu) {
    return (ShareActionProvider) menu.findItem(R.id.action_share).getActionProvider();
  }
}
