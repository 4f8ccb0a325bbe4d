// Stand-in for Google's feedback library com.google.userfeedback.android.api.UserFeedback:
// builds the report on the device (category, running applications from ActivityManager),
// sends nothing, and shows the running applications with ShowStringListActivity.
package com.google.userfeedback.android.api;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class UserFeedback {
  private static UserFeedback sUserFeedback;

  private UserFeedbackReport mReport;

  public static UserFeedback userFeedback() {
    return sUserFeedback;
  }

  public UserFeedbackReport getReport() {
    return mReport;
  }

  public void startFeedback(UserFeedbackSpec spec) {
    mReport = new UserFeedbackReport();
    mReport.category = spec.mCategory;
    mReport.runningApplications = new ArrayList<String>();
    ActivityManager activityManager =
        (ActivityManager) spec.mActivity.getSystemService(Context.ACTIVITY_SERVICE);
    List<ActivityManager.RunningAppProcessInfo> processes =
        activityManager.getRunningAppProcesses();
    if (processes != null) {
      for (ActivityManager.RunningAppProcessInfo process : processes) {
        mReport.runningApplications.add(process.processName);
      }
    }
    sUserFeedback = this;
    Intent intent = new Intent(spec.mActivity, ShowStringListActivity.class);
    intent.putExtra("feedback.FIELD_NAME", "runningApplications");
    spec.mActivity.startActivity(intent);
  }
}
