// Stand-in for ActionBarSherlock's com.actionbarsherlock.view.MenuItem:
// over the framework's android.view.MenuItem.
package com.actionbarsherlock.view;

import android.view.ActionProvider;

public class MenuItem {
  private final android.view.MenuItem mItem;

  public MenuItem(android.view.MenuItem item) {
    mItem = item;
  }

  public int getItemId() {
    return mItem.getItemId();
  }

  public MenuItem setVisible(boolean visible) {
    mItem.setVisible(visible);
    return this;
  }

  /**
   * Returns the framework ActionProvider, unlike ActionBarSherlock's own type.
   */
  public ActionProvider getActionProvider() {
    return mItem.getActionProvider();
  }
}
