package com.google.android.apps.blogger;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost and its TabSpec run the framework's own code on Robolectric: robolectric.properties
 * names these shadows in place of Robolectric's ShadowTabHost, which keeps the tab indicators out
 * of the TabWidget, so that getCurrentTabView, which BloggerTabs reads, finds none.
 */
@Implements(TabHost.class)
public class FrameworkTabHostShadow extends ShadowViewGroup {

  /**
   * It declares no methods, so every TabSpec call runs the framework's code.
   */
  @Implements(TabHost.TabSpec.class)
  public static class FrameworkTabSpecShadow {
  }
}
