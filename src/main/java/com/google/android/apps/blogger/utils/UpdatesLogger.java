/*
 * Wraps android.util.Log so every message goes out under one shared tag, with the caller's label
 * prepended to the text instead of used as the tag.
 */
package com.google.android.apps.blogger.utils;

import android.util.Log;

/**
 * Logs messages with a fixed prefix under the Blogger log tag.
 */
public class UpdatesLogger {

  private static final String TAG = "Blogger";

  /**
   * Gates only the verbose, debug, info and warning methods; the constructor always sets it to
   * true.
   */
  private final boolean shouldLog;

  /**
   * Built once as the constructor argument plus ": ", so new UpdatesLogger("Sync").d("done")
   * writes "Sync: done" under the tag "Blogger".
   */
  private final String messagePrefix;

  public UpdatesLogger(String tag) {
    messagePrefix = tag + ": ";
    shouldLog = true;
  }

  public void v(String message) {
    if (shouldLog) {
      Log.v(TAG, messagePrefix + message);
    }
  }

  public void v(String message, Exception e) {
    if (shouldLog) {
      Log.v(TAG, messagePrefix + message, e);
    }
  }

  public void d(String message) {
    if (shouldLog) {
      Log.d(TAG, messagePrefix + message);
    }
  }

  public void d(String message, Exception e) {
    if (shouldLog) {
      Log.d(TAG, messagePrefix + message, e);
    }
  }

  public void i(String message) {
    if (shouldLog) {
      Log.i(TAG, messagePrefix + message);
    }
  }

  public void i(String message, Exception e) {
    if (shouldLog) {
      Log.i(TAG, messagePrefix + message, e);
    }
  }

  public void w(String message) {
    if (shouldLog) {
      Log.w(TAG, messagePrefix + message);
    }
  }

  public void w(String message, Exception e) {
    if (shouldLog) {
      Log.w(TAG, messagePrefix + message, e);
    }
  }

  /**
   * Error output skips the shouldLog check and is written unconditionally.
   */
  public void e(String message) {
    Log.e(TAG, messagePrefix + message);
  }

  public void e(String message, Exception e) {
    Log.e(TAG, messagePrefix + message, e);
  }
}
