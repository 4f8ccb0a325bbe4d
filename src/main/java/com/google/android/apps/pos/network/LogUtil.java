package com.google.android.apps.pos.network;

/**
 * Reads the settings given per log tag as system properties "log.tag.&lt;tag&gt;".
 */
class LogUtil {

  private static final String LOG_TAG_PREFIX = "log.tag.";

  private LogUtil() { }

  /**
   * Returns the value of the property "log.tag.&lt;tag&gt;", or defaultValue when it is not set.
   */
  static String getLogTagProperty(String tag, String defaultValue) {
    return System.getProperty(LOG_TAG_PREFIX + tag, defaultValue);
  }
}
