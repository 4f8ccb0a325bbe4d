package com.google.android.apps.blogger.utils;

import android.content.Context;

import com.google.android.apps.blogger.R;

/**
 * User interface utilities.
 */
public class UiUtils {
  
  /**
   * Returns true if this device is a tablet.
   */
  public static boolean isTabletDevice(Context context) {
    return context.getResources().getBoolean(R.bool.is_tablet_device);
  }
}
