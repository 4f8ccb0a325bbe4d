package com.google.android.apps.blogger.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.apps.blogger.R;

/**
 * Preferences and account utilities for Blogger
 */
public class Preferences {

  /**
   * Preferences file for blogger
   * @hide
   */
  public static final String PREF = "BloggerPrefs";

  /**
   * Account name preference key
   * @hide
   */
  private static final String PREF_ACCOUNT_NAME = "account_name";

  /**
   * Blog id preference key
   * @hide
   */
  private static final String PREF_BLOG_ID = "blog_id";

  /**
   * Sync preference key
   * @hide
   */
  private static final String PREF_SYNC_RUNNING = "sync_running";
  
  /**
   * Image size preference key
   * @hide
   */
  private static final String PREF_IMAGESIZE = "imagesize";

  /**
   * Image upload size preference key
   * @hide
   */
  private static final String PREF_IMAGE_UPLOAD_SIZE = "image_upload_size";

  /**
   * Notification preference key
   * @hide
   */
  private static final String PREF_NOTIFICATIONS = "notifications";

  /**
   * Posts order preferences key to determine if posts should be ordered by updated or published.
   * @hide
   */
  private static final String PREF_POSTS_ORDER = "posts_order";

  /**
   * setting to enable publish warning.
   *  @hide
   */
  private static final String PREF_PUBLISH_WARNING = "publish_warning";

  /**
   * Last auto login time in millis preference key.
   * @hide
   */
  private static final String PREF_AUTOLOGIN_TIME = "auto_login_time";

  /**
   * Returns the account name used for the last sign in.
   * @return the name of the account previously used. null if none
   */
  public static String getAccountName(Context context) {
    // All keys live in the single private "BloggerPrefs" file. Returns null when no account was
    // ever stored.
    SharedPreferences settings = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
    return settings.getString(PREF_ACCOUNT_NAME, null);
  }

  /**
   * Sets the accountName used while user signs in, which will be saved as preference.
   */
  public static void setAccountName(Context context, String accountName) {
    SharedPreferences settings = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();
    
    editor.putString(PREF_ACCOUNT_NAME, accountName);
    // commit writes to disk synchronously on the calling thread, and its boolean result is
    // ignored. The setters below follow the same pattern.
    editor.commit();
  }

  /**
   * Returns the last blog id which were shown to the user.
   * @return the last blog id set.
   */
  public static String getBlogId(Context context) {
    SharedPreferences settings = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
    return settings.getString(PREF_BLOG_ID, null);
  }

  /**
   * Sets the last blog id, which were shown to user and was chosen.
   */
  public static void setBlogId(Context context, String id) {
    SharedPreferences settings = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();
    
    editor.putString(PREF_BLOG_ID, id);
    editor.commit();
  }
  
  /**
   * Returns true if the sync is currently running.
   */
  public static boolean isSyncRunning(Context context) {
    SharedPreferences settings = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
    // The flag is persisted, so it stays true across a process restart until setSyncRunning(false)
    // is called.
    return settings.getBoolean(PREF_SYNC_RUNNING, false);
  }

  /**
   * Sets the sync running status.
   */
  public static void setSyncRunning(Context context, boolean status) {
    SharedPreferences settings = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();
    
    editor.putBoolean(PREF_SYNC_RUNNING, status);
    editor.commit();
  }

  /**
   * Returns the image size preference setting.
   * 
   * @return PhotoUtil.IMAGESIZE_ORIGINAL to PhotoUtil.IMAGESIZE_XLARGE
   */
  public static int getImageSize(Context context) {
    SharedPreferences settings = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
    // The default is a string resource parsed as an int on every call, even when a value is
    // stored; a non-numeric resource throws NumberFormatException.
    int resolution =
        Integer.parseInt(context.getString(R.string.image_resolution_default_key));
    return settings.getInt(PREF_IMAGESIZE, resolution);
  }

  /**
   * Sets the imagesize preferences settings.
   */
  public static void setImageSize(Context context, int imagesize) {
    SharedPreferences settings = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();
    
    // Stored as given with no range check; getImageDisplaySize maps unknown values to the xlarge
    // size.
    editor.putInt(PREF_IMAGESIZE, imagesize);
    editor.commit();    
  }

  /**
   * Expected to be PhotoUtil.IMAGE_UPLOAD_SIZE_ORIGINAL or IMAGE_UPLOAD_SIZE_SMALL, since
   * PhotoUtil.getImageSize turns any other value into (0, 0). The default is parsed from a string
   * resource as in getImageSize.
   */
  public static int getImageUploadSize(Context context) {
    SharedPreferences settings = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
    int resolution =
      Integer.parseInt(context.getString(R.string.image_upload_resolution_default_key));
    return settings.getInt(PREF_IMAGE_UPLOAD_SIZE, resolution);
  }

  public static void setImageUploadSize(Context context, int imageSize) {
    SharedPreferences settings = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();
    
    // Stored as given with no range check.
    editor.putInt(PREF_IMAGE_UPLOAD_SIZE, imageSize);
    editor.commit();
  }

  /**
   * Returns true if notifications is enabled by user.
   * By default they are enabled.
   */
  public static boolean isNotificationEnabled(Context context) {
    SharedPreferences settings = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
    return settings.getBoolean(PREF_NOTIFICATIONS, true);
  }

  /**
   * Sets the notification enabled settings.
   */
  public static void setNotification(Context context, boolean enable) {
    SharedPreferences settings = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();
    
    editor.putBoolean(PREF_NOTIFICATIONS, enable);
    editor.commit();
  }

  /**
   * Returns true if posts should be ordered by updated time. True by default.
   */
  public static boolean arePostsOrderedByUpdated(Context context) {
    SharedPreferences settings = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
    // Returns true when the key was never written.
    return settings.getBoolean(PREF_POSTS_ORDER, true);
  }

  /**
   * Returns true if the publish warning is enabled by user.
   * By default it is disabled.
   */
  public static boolean isPostPublishWarningEnabled(Context context) {
    SharedPreferences settings = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
    // Returns false when the key was never written, unlike notifications and post ordering.
    return settings.getBoolean(PREF_PUBLISH_WARNING, false);
  }

  /**
   * Sets the publish warning enabled settings.
   */
  public static void setPublishWarning(Context context, boolean enable) {
    SharedPreferences settings = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();
    
    editor.putBoolean(PREF_PUBLISH_WARNING, enable);
    editor.commit();
  }

  /**
   * Sets whether posts should be ordered by updated time.
   */
  public static void setPostsOrderedByUpdated(Context context, boolean updated) {
    SharedPreferences settings = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();
    
    editor.putBoolean(PREF_POSTS_ORDER, updated);
    editor.commit();
  }
  
  /**
   * Returns the timestamp of the last autologin.
   * 
   * @return timestamp of the last autologin attempt. -1 if none.
   */
  public static long getLastAutoLoginTime(Context context) {
    SharedPreferences settings = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
    // -1 means no auto login was ever recorded; the unit is whatever setLastAutoLoginTime was
    // given.
    return settings.getLong(PREF_AUTOLOGIN_TIME, -1);
  }

  /**
   * Sets the timestamp of the last autologin attempt.
   */
  public static void setLastAutoLoginTime(Context context, long time) {
    SharedPreferences settings = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();
    
    editor.putLong(PREF_AUTOLOGIN_TIME, time);
    editor.commit();
  }
}
