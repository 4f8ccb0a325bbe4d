/*
 * Tests HomeActivity, the dashboard, against the shared server. The cases are the current-blog
 * title and switching blogs through its dialog, no loading dialog on a screen recreated from saved
 * state, and exactly one accounts dialog when no account is stored. Accounts come from
 * BloggerTestServer.addAccount. The current account and blog come from Preferences, which the
 * screen reads when it is set up.
 */
package com.google.android.apps.blogger;

import static com.google.android.apps.blogger.BloggerTestServer.SERVER;
import static com.google.android.apps.blogger.BloggerTestServer.addAccount;
import static com.google.android.apps.blogger.BloggerTestServer.runServicesUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.apps.blogger.utils.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

  private final Context mContext = RuntimeEnvironment.getApplication();

  @Test
  public void showsTheCurrentBlogAndSwitchesToTheOther() throws Exception {
    addAccount("pat@example.com", "pat");
    SERVER.addBlog("pat", "131", "Pat's travels", "http://travels.example.com/", true, "a1");
    SERVER.addBlog("pat", "132", "Pat's kitchen", "http://kitchen.example.com/", true, "a2");
    Preferences.setAccountName(mContext, "pat@example.com");
    // Blog 132 is stored as current, so once the blogs are fetched the title should read Pat's
    // kitchen rather than the other blog's name.
    Preferences.setBlogId(mContext, "132");
    Intent intent = new Intent(mContext, HomeActivity.class)
        .putExtra(HomeActivity.EXTRA_SHOW_LOADING_ACCOUNT_INFO, true);
    ActivityController<HomeActivity> controller =
        Robolectric.buildActivity(HomeActivity.class, intent).setup();
    HomeActivity activity = controller.get();
    TextView title = (TextView) activity.findViewById(R.id.title_current_blog);
    // The title changes only after the services have fetched the account's blogs.
    runServicesUntil(() -> title.getText().toString().equals("Pat's kitchen"));
    assertEquals(2, activity.getBlogs().size());

    title.performClick();
    CharSequence[] blogs = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
    shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        .clickOnItem(Arrays.asList(blogs).indexOf("Pat's travels"));
    // Picking a blog updates both the stored blog id and the title at once, with no services to
    // run.
    assertEquals("131", Preferences.getBlogId(mContext));
    assertEquals("Pat's travels", title.getText().toString());
    // ends the screen, so its listener leaves the shared session
    controller.pause().stop().destroy();
  }

  @Test
  public void theLoadingDialogIsNotShownAgainWhenTheDashboardIsRecreated() throws Exception {
    addAccount("ray@example.com", "ray");
    Preferences.setAccountName(mContext, "ray@example.com");
    Intent intent = new Intent(mContext, HomeActivity.class)
        .putExtra(HomeActivity.EXTRA_SHOW_LOADING_ACCOUNT_INFO, true);
    Bundle saved = new Bundle();
    // Saves the state after pause, as Android does before destroying a screen; saved is what the
    // new instance receives.
    Robolectric.buildActivity(HomeActivity.class, intent).setup()
        .pause().saveInstanceState(saved).stop().destroy();

    // e.g. on rotation, Android creates the screen anew from its intent and saved state
    HomeActivity again =
        Robolectric.buildActivity(HomeActivity.class, intent).create(saved).get();
    // The intent still asks for the loading info, yet the recreated screen has created no progress
    // dialog.
    assertNull(again.mProgressDialog);
  }

  @Test
  public void aSignedOutDashboardShowsOneAccountChooser() throws Exception {
    // Only a device account is added; no account name is stored, so the dashboard opens signed
    // out.
    addAccount("una@example.com", "una");
    ActivityController<HomeActivity> controller =
        Robolectric.buildActivity(HomeActivity.class).setup();
    shadowOf(Looper.getMainLooper()).idle();

    int choosers = 0;
    // Counts the dialogs still showing with the accounts title; a second chooser would make the
    // count two.
    for (Dialog dialog : ShadowDialog.getShownDialogs()) {
      if (dialog.isShowing() && mContext.getString(R.string.dialog_accounts_title)
          .equals(shadowOf((AlertDialog) dialog).getTitle().toString())) {
        choosers++;
      }
    }
    assertEquals(1, choosers);
    controller.pause().stop().destroy();
  }
}
