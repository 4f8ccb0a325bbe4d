/*
 * Shows the settings screen over the shared-preferences file that Preferences uses. ListPreference
 * works in strings while Preferences keeps the two image sizes as ints. So onCreate seeds each
 * list from the int, and onPreferenceChange parses the picked string back and saves it.
 */
package com.google.android.apps.blogger;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.google.android.apps.blogger.utils.Preferences;

/**
 * The settings {@link Preferences} reads, kept in its preferences file. The
 * image sizes are numbers there, so the picked list value is stored through
 * {@link Preferences}.
 */
public class SettingsActivity extends PreferenceActivity
    implements Preference.OnPreferenceChangeListener {

  private static final String PREF_IMAGESIZE = "imagesize";

  private static final String PREF_IMAGE_UPLOAD_SIZE = "image_upload_size";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The file name must be set before addPreferencesFromResource, so the inflated preferences
    // bind to that file.
    getPreferenceManager().setSharedPreferencesName(Preferences.PREF);
    addPreferencesFromResource(R.xml.preferences);
    ListPreference imageSize = (ListPreference) findPreference(PREF_IMAGESIZE);
    imageSize.setValue(String.valueOf(Preferences.getImageSize(this)));
    imageSize.setOnPreferenceChangeListener(this);
    ListPreference uploadSize = (ListPreference) findPreference(PREF_IMAGE_UPLOAD_SIZE);
    uploadSize.setValue(String.valueOf(Preferences.getImageUploadSize(this)));
    uploadSize.setOnPreferenceChangeListener(this);
  }

  @Override
  public boolean onPreferenceChange(Preference preference, Object newValue) {
    // The list values must be numeric strings, or parseInt throws NumberFormatException.
    int size = Integer.parseInt((String) newValue);
    if (PREF_IMAGESIZE.equals(preference.getKey())) {
      Preferences.setImageSize(this, size);
    } else {
      Preferences.setImageUploadSize(this, size);
    }
    // Returning true accepts the change, so the list shows the new value.
    return true;
  }
}
