// Stand-in for ActionBarSherlock's com.actionbarsherlock.app.ActionBar:
// over the framework's android.app.ActionBar.
package com.actionbarsherlock.app;

import android.widget.SpinnerAdapter;

public class ActionBar {
  public static final int NAVIGATION_MODE_LIST = android.app.ActionBar.NAVIGATION_MODE_LIST;

  public interface OnNavigationListener {
    boolean onNavigationItemSelected(int itemPosition, long itemId);
  }

  private final android.app.ActionBar mActionBar;

  /**
   * Needs a framework action bar; ActionBarSherlock also supplies its own bar where the platform
   * has none.
   */
  public ActionBar(android.app.ActionBar actionBar) {
    mActionBar = actionBar;
  }

  public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
    mActionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
  }

  public void setDisplayShowTitleEnabled(boolean showTitle) {
    mActionBar.setDisplayShowTitleEnabled(showTitle);
  }

  public void setTitle(CharSequence title) {
    mActionBar.setTitle(title);
  }

  public void setNavigationMode(int mode) {
    mActionBar.setNavigationMode(mode);
  }

  public void setListNavigationCallbacks(SpinnerAdapter adapter,
      final OnNavigationListener callback) {
    mActionBar.setListNavigationCallbacks(adapter,
        new android.app.ActionBar.OnNavigationListener() {
          @Override
          public boolean onNavigationItemSelected(int itemPosition, long itemId) {
            return callback.onNavigationItemSelected(itemPosition, itemId);
          }
        });
  }

  public void setSelectedNavigationItem(int position) {
    mActionBar.setSelectedNavigationItem(position);
  }
}
