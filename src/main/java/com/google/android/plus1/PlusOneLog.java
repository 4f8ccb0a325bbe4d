package com.google.android.plus1;

import android.util.Log;

/**
 * Logging helper class which wraps around android.util.Log
 */
public class PlusOneLog {
  
  /**
   * Boolean to control logging below the error level.
   * If true, all logging statements will be shown if loggable.
   */
  private static boolean debugLoggingEnabled = false;
  
  /**
   * Sets whether debug logging is enabled.
   * @param enabled By default, debug logging is disabled.
   */
  public static void setDebugLogging(boolean enabled) {
    debugLoggingEnabled = enabled;
  }
  
  /**
   * Returns whether logging is enabled for the given tag and log level.
   * 
   * @param tag Specifies the source of a log message. It usually identifies the class or activity
   *        where the log call occurs.
   * @param level Indicates what type of log messages the caller is requesting to be logged. Values
   *        are VERBOSE, DEBUG, INFO, WARN, ERROR and ASSERT.
   * @return Whether a message with the given tag and level should be logged.
   */
  public static boolean isLoggable(String tag, int level) {
    return (debugLoggingEnabled || level == Log.ERROR) && Log.isLoggable(tag, level);
  }

}
