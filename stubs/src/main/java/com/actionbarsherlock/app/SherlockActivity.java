// Stand-in for ActionBarSherlock's com.actionbarsherlock.app.SherlockActivity:
// the framework Activity's action bar and menu items under ActionBarSherlock's types.
package com.actionbarsherlock.app;

import android.app.Activity;

import com.actionbarsherlock.view.MenuItem;

public class SherlockActivity extends Activity {
  public ActionBar getSupportActionBar() {
    return getActionBar() == null ? null : new ActionBar(getActionBar());
  }

  @Override
  public final boolean onOptionsItemSelected(android.view.MenuItem item) {
    return onOptionsItemSelected(new MenuItem(item));
  }

  public boolean onOptionsItemSelected(MenuItem item) {
    return false;
  }
}
