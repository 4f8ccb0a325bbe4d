// Stand-in for ActionBarSherlock's com.actionbarsherlock.ActionBarSherlock:
// the window features of the activity it belongs to, handed to the framework Activity.
package com.actionbarsherlock;

import android.app.Activity;

public class ActionBarSherlock {
  private final Activity mActivity;

  public ActionBarSherlock(Activity activity) {
    mActivity = activity;
  }

  public void setProgressBarIndeterminateVisibility(boolean visible) {
    mActivity.setProgressBarIndeterminateVisibility(visible);
  }
}
