/*
 * Drives SettingsActivity on Robolectric and checks that choices made in its list end up in
 * Preferences. The test clicks list rows and idles the main looper so the dialog shows and closes,
 * then reads the stored values back.
 */
package com.google.android.apps.blogger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.google.android.apps.blogger.utils.PhotoUtil;
import com.google.android.apps.blogger.utils.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

  private final Context mContext = RuntimeEnvironment.getApplication();

  @Test
  public void pickedSettingsAreWhatPreferencesReturns() {
    SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class,
        new Intent(mContext, SettingsActivity.class)).setup().get();
    ListView settings = activity.getListView();
    // The image size starts at medium, so the later xlarge check proves the pick changed it.
    assertEquals(PhotoUtil.IMAGESIZE_MEDIUM, Preferences.getImageSize(mContext));

    // image size: its list's dialog shows, then "Extra large" is picked
    settings.performItemClick(null, 0, 0);
    // The click posts the dialog's showing to the main looper, and idling it lets
    // getLatestAlertDialog return the image size dialog.
    shadowOf(Looper.getMainLooper()).idle();
    // The size constant is passed as the list position, so the test relies on the dialog's items
    // being in the same order as the PhotoUtil size values.
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(PhotoUtil.IMAGESIZE_XLARGE);
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    assertEquals(PhotoUtil.IMAGESIZE_XLARGE, Preferences.getImageSize(mContext));

    // the publish warning check box
    assertFalse(Preferences.isPostPublishWarningEnabled(mContext));
    // Row 4 is the publish warning check box; one click turns the stored flag from false to true
    // with no dialog in between.
    settings.performItemClick(null, 4, 4);
    assertTrue(Preferences.isPostPublishWarningEnabled(mContext));
  }
}
