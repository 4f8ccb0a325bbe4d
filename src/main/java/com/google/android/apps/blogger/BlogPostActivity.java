/*
 * Finds the blog to write for and hosts the compose fragment, forwarding every action to it.
 * onCreate reads the account and blog id from Preferences and looks the blog up in the database.
 * Without an account or a matching blog, the user is sent to sign-in and no fragment is made.
 * Every click handler and the delete and publish hooks call mFragment, so they depend on onCreate
 * having attached it.
 */
package com.google.android.apps.blogger;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.android.apps.blogger.provider.BlogDbHelper;
import com.google.android.apps.blogger.utils.Preferences;

/**
 * The compose screen: hosts {@link BlogPostFragment} for a new post, the post
 * of the extra "post_row_id", or the text and images shared with the
 * application.
 */
public class BlogPostActivity extends BloggerActivity {

  private static final String TAG_FRAGMENT_POST = "post_fragment";

  private BlogPostFragment mFragment;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Marks the compose as started from the camera when the launching intent asks for it, before
    // the blog check below.
    if (getIntent().getBooleanExtra(LAUNCH_INTO_CAMERA, false)) {
      setComposeFromCamera(true);
    }
    // the post is written for the current blog
    mAccount = Preferences.getAccountName(getApplicationContext());
    // An empty account name skips the database lookup.
    if (!TextUtils.isEmpty(mAccount)) {
      mBlog = BlogDbHelper.queryBlog(getApplicationContext(), mAccount,
          Preferences.getBlogId(getApplicationContext()));
    }
    if (mBlog == null) {
      // no blog to write for yet: sign in first
      finishAndGoToSignInScreen();
      // Returning here keeps a fragment from being added to a screen that is already finishing.
      return;
    }
    // After a configuration change, the fragment manager restores the fragment under this tag.
    // Reusing it avoids stacking a second one on android.R.id.content.
    mFragment = (BlogPostFragment) getSupportFragmentManager()
        .findFragmentByTag(TAG_FRAGMENT_POST);
    if (mFragment == null) {
      mFragment = new BlogPostFragment();
      getSupportFragmentManager().beginTransaction()
          .add(android.R.id.content, mFragment, TAG_FRAGMENT_POST).commit();
    }
  }

  @Override
  protected void deleteBlogPost() {
    mFragment.deleteBlogPost();
  }

  @Override
  protected void publishBlogPost() {
    mFragment.publishBlogPost();
  }

  // ---------------------- Click handlers of the layout ----------------------

  public void publishButtonClickHandler(View view) {
    // With the warning enabled, this only shows the confirmation dialog; publishing waits for the
    // user's answer.
    if (Preferences.isPostPublishWarningEnabled(this)) {
      showPublishConfirmationDialog(getString(R.string.dialog_publish_title),
          getString(R.string.dialog_publish_message));
    } else {
      // With the warning off, publishing starts at once through the same path the dialog would
      // take.
      publishBlogPost();
    }
  }

  public void saveButtonClickHandler(View view) {
    // Each handler below forwards the clicked view or the action unchanged to the fragment.
    mFragment.saveButtonClickHandler(view);
  }

  public void deleteButtonClickHandler(View view) {
    mFragment.deleteButtonClickHandler(view);
  }

  public void galleryButtonClickHandler(View view) {
    mFragment.selectPhotoFromGallery();
  }

  public void cameraButtonClickHandler(View view) {
    mFragment.capturePhotoFromCamera();
  }

  public void onLocationButtonClick(View view) {
    mFragment.onLocationButtonClick(view);
  }

  public void deletePhotoButtonClickHandler(View view) {
    mFragment.deletePhotoButtonClickHandler(view);
  }

  public void labelsClearButtonClicked(View view) {
    mFragment.labelsClearButtonClicked(view);
  }

  public void removeLocationButtonClicked(View view) {
    mFragment.removeLocationButtonClicked(view);
  }
}
