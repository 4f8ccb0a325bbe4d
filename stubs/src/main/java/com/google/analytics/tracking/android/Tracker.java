// Stand-in for Google Analytics' com.google.analytics.tracking.android.Tracker:
// keeps the events it is given; sends nothing.
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.List;

public class Tracker {
  private final List<String> mEvents = new ArrayList<String>();

  public void sendEvent(String category, String action, String label, Long value) {
    mEvents.add(category + "/" + action + "/" + label + "/" + value);
  }
}
