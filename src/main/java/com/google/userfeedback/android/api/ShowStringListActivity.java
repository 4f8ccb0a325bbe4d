/*
 * Lists one string field of the current feedback report, chosen by the field name in the launching
 * intent, and finishes at once when no report exists.
 */
package com.google.userfeedback.android.api;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import java.util.List;

public class ShowStringListActivity extends ListActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    String fieldName = getIntent().getStringExtra("feedback.FIELD_NAME");
    // The report is read from shared feedback state, so it must be set before this activity
    // starts.
    UserFeedbackReport feedbackReport = UserFeedback.userFeedback().getReport();
    if (feedbackReport != null) {
      List<String> arrayList = null;
      // Only the running-applications field is matched, and matching it also sets the title.
      if ("runningApplications".equals(fieldName)) {
        arrayList = feedbackReport.runningApplications;
        setTitle(R.string.gf_error_report_running_apps);
      }
      ArrayAdapter<String> adapter =
        new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, arrayList);
      setListAdapter(adapter);
    } else {
      finish();
    }
  }

}
