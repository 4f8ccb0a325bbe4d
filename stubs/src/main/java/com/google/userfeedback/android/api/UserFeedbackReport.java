// Stand-in for Google's feedback library com.google.userfeedback.android.api.UserFeedbackReport:
// a report built on the device.
package com.google.userfeedback.android.api;

import java.util.List;

public class UserFeedbackReport {
  public String category;
  public List<String> runningApplications;
}
