package com.google.android.apps.blogger.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

/**
 * Reads the Google location setting ("use location for services") of the
 * device's Google settings provider.
 */
public class GoogleLocationSettingHelper {

  private static final String ACTION_GOOGLE_LOCATION_SETTINGS =
      "com.google.android.gsf.GOOGLE_LOCATION_SETTINGS";

  private static final Uri GOOGLE_SETTINGS_CONTENT_URI =
      Uri.parse("content://com.google.settings/partner");

  private static final String USE_LOCATION_FOR_SERVICES = "use_location_for_services";

  /** The setting has not been chosen (0 is off, 1 on). */
  private static final int USE_LOCATION_FOR_SERVICES_NOT_SET = 2;

  /**
   * @return true if the device has the Google location setting, so that it applies
   */
  public static boolean isEnforceable(Context context) {
    return context.getPackageManager().resolveActivity(
        new Intent(ACTION_GOOGLE_LOCATION_SETTINGS), 0) != null;
  }

  /**
   * @return the Google location setting: 0 off, 1 on, 2 not set
   */
  public static int getUseLocationForServices(Context context) {
    String value = null;
    Cursor cursor = null;
    try {
      cursor = context.getContentResolver().query(GOOGLE_SETTINGS_CONTENT_URI,
          new String[] {"value"}, "name=?", new String[] {USE_LOCATION_FOR_SERVICES}, null);
      if (cursor != null && cursor.moveToNext()) {
        value = cursor.getString(0);
      }
    } catch (RuntimeException e) {
      // No Google settings provider on this device
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    if (value == null) {
      return USE_LOCATION_FOR_SERVICES_NOT_SET;
    }
    try {
      return Integer.parseInt(value);
    } catch (NumberFormatException e) {
      return USE_LOCATION_FOR_SERVICES_NOT_SET;
    }
  }
}
