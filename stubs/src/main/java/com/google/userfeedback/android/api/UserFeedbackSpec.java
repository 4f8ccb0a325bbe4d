// Stand-in for Google's feedback library com.google.userfeedback.android.api.UserFeedbackSpec:
// what a feedback report is built from.
package com.google.userfeedback.android.api;

import android.app.Activity;
import android.view.View;

public class UserFeedbackSpec {
  final Activity mActivity;
  final View mScreenshotView;
  final String mLogcatFilter;
  final String mCategory;

  public UserFeedbackSpec(Activity activity, View screenshotView, String logcatFilter,
      String category) {
    mActivity = activity;
    mScreenshotView = screenshotView;
    mLogcatFilter = logcatFilter;
    mCategory = category;
  }
}
