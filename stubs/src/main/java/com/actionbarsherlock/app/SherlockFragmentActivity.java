// Stand-in for ActionBarSherlock's com.actionbarsherlock.app.SherlockFragmentActivity:
// the framework Activity's action bar, menus and window features under ActionBarSherlock's types.
package com.actionbarsherlock.app;

import android.support.v4.app.FragmentActivity;

import com.actionbarsherlock.ActionBarSherlock;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

public class SherlockFragmentActivity extends FragmentActivity {
  private ActionBarSherlock mSherlock;

  /**
   * Returns null without a framework action bar and a new wrapper on each call, whereas
   * ActionBarSherlock always returns its one bar.
   */
  public ActionBar getSupportActionBar() {
    return getActionBar() == null ? null : new ActionBar(getActionBar());
  }

  public MenuInflater getSupportMenuInflater() {
    return new MenuInflater(getMenuInflater());
  }

  protected final ActionBarSherlock getSherlock() {
    if (mSherlock == null) {
      mSherlock = new ActionBarSherlock(this);
    }
    return mSherlock;
  }

  @Override
  public final boolean onCreateOptionsMenu(android.view.Menu menu) {
    return onCreateOptionsMenu(new Menu(menu));
  }

  @Override
  public final boolean onPrepareOptionsMenu(android.view.Menu menu) {
    return onPrepareOptionsMenu(new Menu(menu));
  }

  @Override
  public final boolean onOptionsItemSelected(android.view.MenuItem item) {
    return onOptionsItemSelected(new MenuItem(item));
  }

  public boolean onCreateOptionsMenu(Menu menu) {
    return true;
  }

  public boolean onPrepareOptionsMenu(Menu menu) {
    return true;
  }

  public boolean onOptionsItemSelected(MenuItem item) {
    return false;
  }
}
