// Stand-in for Google Analytics' com.google.analytics.tracking.android.EasyTracker:
// keeps the context, the started activities and, in its Tracker, the events; sends nothing.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class EasyTracker {
  private static EasyTracker sInstance;
  private static Tracker sTracker;

  private Context mContext;
  private final List<Activity> mStartedActivities = new ArrayList<Activity>();

  public static EasyTracker getInstance() {
    if (sInstance == null) {
      sInstance = new EasyTracker();
    }
    return sInstance;
  }

  public static Tracker getTracker() {
    if (sTracker == null) {
      sTracker = new Tracker();
    }
    return sTracker;
  }

  public void setContext(Context context) {
    mContext = context;
  }

  /**
   * Only records the activity; Google Analytics' EasyTracker can also send a screen view here.
   */
  public void activityStart(Activity activity) {
    mStartedActivities.add(activity);
  }

  public void activityStop(Activity activity) {
    mStartedActivities.remove(activity);
  }
}
