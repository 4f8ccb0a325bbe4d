/*
 * Activity that hosts the post body editor fragment and intercepts the Back key to guard against
 * losing unsaved edits. On Back, it either defers to the fragment's asynchronous body load or
 * compares the previous body with the current one. If they differ, it shows a Save / Discard /
 * Cancel dialog; if they match, it finishes. Action-mode start and finish events are forwarded to
 * the fragment before the superclass handles them.
 */
package com.google.android.apps.blogger;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.KeyEvent;

import com.actionbarsherlock.app.SherlockFragmentActivity;

public class PostBodyEditorActivity extends SherlockFragmentActivity {
    private static final String TAG_POST_BODY_EDITOR_FRAGMENT = "PostBodyEditor";
    /**
     * This is set in onCreate, either from the tagged fragment restored by the fragment manager or
     * from a newly added one. It is null only if an event arrives before onCreate.
     */
    private PostBodyEditorFragment mEditorFragment;

    @Override
    public void onActionModeFinished(ActionMode mode) {
        if (mEditorFragment != null) {
            mEditorFragment.onActionModeFinished();
        }

        super.onActionModeFinished(mode);
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        if (mEditorFragment != null) {
            mEditorFragment.onActionModeStarted();
        }

        super.onActionModeStarted(mode);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Only Back is consumed here, and only once the fragment exists; every other key returns
        // false.
        if (keyCode == KeyEvent.KEYCODE_BACK && mEditorFragment != null) {
            backConfirmationDialog();
            handled = true;
        }
        return handled;
    }

    protected void backConfirmationDialog() {
        // When the body must be loaded asynchronously, the comparison below cannot run yet, so the
        // fragment is handed the BACK action to resume once loading completes.
        if (mEditorFragment.shouldLoadBodyAsync()) {
            mEditorFragment.loadBodyAsync(PostBodyEditorFragment.Action.BACK);
        } else {
            mEditorFragment.setBackButtonPressed(true);
            // The non-WebView editor keeps its text in its own view, so it is copied into the post
            // body before the comparison. The WebView body is pulled only when Save is chosen.
            if (!mEditorFragment.isWebViewEditor()) {
                mEditorFragment.updatePostBodyFromEditor();
            }

            // For example, if the previous body is "Hi" and the edited body is "Hi!", the dialog
            // is shown; if both are "Hi", the activity finishes immediately.
            if (!mEditorFragment.getBlogPostPreviousBody().equals(mEditorFragment.getPostBody())) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder
                        .setTitle(R.string.editor_button_post_options)
                        .setMessage(R.string.editor_button_unsaved_post)
                        .setPositiveButton(R.string.button_save,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Save refreshes the body from the WebView when that
                                        // editor is in use, clears focus, then finishes editing
                                        // with the current body.
                                        dialog.cancel();
                                        if (mEditorFragment.isWebViewEditor()) {
                                            // take the current body from the web view editor
                                            mEditorFragment.updatePostBodyFromWebview();
                                        }
                                        mEditorFragment.clearContentViewFocus();
                                        mEditorFragment.finishEditing();
                                    }
                                })
                        .setNegativeButton(R.string.editor_button_discard_changes,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        // Discard calls the fragment's discard method before
                                        // finishing, so the edits are dropped rather than kept.
                                        mEditorFragment.discardChages();
                                        mEditorFragment.finishEditing();
                                    }
                                })
                        .setNeutralButton(R.string.editor_button_cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.cancel();
                                        // Cancel clears the flag set before the dialog, so leaving
                                        // is no longer treated as a pending Back press.
                                        mEditorFragment.setBackButtonPressed(false);
                                    }
                                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    // Dismissing the dialog by other means leaves the back-pressed
                                    // flag set to true.
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        // do nothing
                                    }
                                });
                builder.create().show();

            } else {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Looking the fragment up by tag first reuses the instance that the fragment manager
        // restores after recreation, which avoids adding a second editor.
        mEditorFragment = (PostBodyEditorFragment) getSupportFragmentManager()
                .findFragmentByTag(TAG_POST_BODY_EDITOR_FRAGMENT);
        if (mEditorFragment == null) {
            mEditorFragment = new PostBodyEditorFragment();
            // The launching intent's extras become the fragment's arguments, which pass the post
            // data through to the editor.
            mEditorFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, mEditorFragment, TAG_POST_BODY_EDITOR_FRAGMENT)
                    .commit();
        }
    }
}
