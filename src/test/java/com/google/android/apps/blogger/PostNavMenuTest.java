/*
 * Tests the post list's options menu. Report a problem must list the running processes, and sign
 * out must clear the stored account. openPostList adds and stores the account, opens
 * PostNavActivity with an explicit intent and keeps its controller, which close tears down after
 * each test; no services are run, so the server is not reached.
 */
package com.google.android.apps.blogger;

import static com.google.android.apps.blogger.BloggerTestServer.addAccount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListAdapter;

import com.google.android.apps.blogger.utils.Preferences;
import com.google.userfeedback.android.api.ShowStringListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/** The post list's options menu: feedback and sign out. */
@RunWith(RobolectricTestRunner.class)
public class PostNavMenuTest {

  private final Context mContext = RuntimeEnvironment.getApplication();
  private ActivityController<PostNavActivity> mController;

  /** Ends the screen, so its listener leaves the shared session. */
  @After
  public void close() {
    mController.pause().stop().destroy();
  }

  /** The post list as the sign-in opens it, for a signed-in account. */
  private PostNavActivity openPostList(String user) {
    addAccount(user + "@example.com", user);
    Preferences.setAccountName(mContext, user + "@example.com");
    mController = Robolectric.buildActivity(PostNavActivity.class,
        new Intent(mContext, PostNavActivity.class)).setup();
    return mController.get();
  }

  @Test
  public void reportAProblemShowsTheRunningApplications() {
    ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
    process.processName = "com.example.music";
    // Gives the ActivityManager shadow one running process, com.example.music, which is the only
    // name the report should show.
    shadowOf((ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE))
        .setProcesses(Arrays.asList(process));
    PostNavActivity activity = openPostList("mo");

    // clickMenuItem returns true only when the screen handled the item.
    assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_feedback));
    // Item 1 of the feedback dialog starts ShowStringListActivity. The test builds that screen
    // from the started intent and checks that its list holds just the one process name.
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
    Intent report = shadowOf(activity).getNextStartedActivity();
    assertEquals(ShowStringListActivity.class.getName(), report.getComponent().getClassName());
    ListAdapter shown = Robolectric.buildActivity(ShowStringListActivity.class, report).setup()
        .get().getListAdapter();
    assertEquals(1, shown.getCount());
    assertEquals("com.example.music", shown.getItem(0));
  }

  @Test
  public void signOutClearsTheStoredAccount() {
    PostNavActivity activity = openPostList("ned");

    // Sign out clears the stored account name, finishes the post list and starts SignInActivity.
    assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_sign_out));
    assertNull(Preferences.getAccountName(mContext));
    assertTrue(activity.isFinishing());
    assertEquals(SignInActivity.class.getName(),
        shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
  }
}
