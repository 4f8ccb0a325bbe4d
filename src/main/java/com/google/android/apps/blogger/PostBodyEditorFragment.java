/*
 * Edits a blog post body in one of two editors and hands the result back to the calling activity.
 * On Honeycomb and later, a body whose markup PostEditor cannot handle goes to a
 * JavaScript-enabled EditableWebView page; every other case uses the EditText-based PostEditor.
 * The body moves from the EXTRA_POST_BODY intent extra into mPostBody in onStart and then into the
 * chosen editor. It comes back either directly from PostEditor or later through the
 * JavaScriptInterface.onHtml callback. The intent extra and saved state are rewritten on stop and
 * save so the next onStart reloads the latest text, and finishEditing returns it as
 * "edited_post_body".
 */
package com.google.android.apps.blogger;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.android.apps.blogger.view.EditableWebView;

public class PostBodyEditorFragment extends SherlockFragment {
	public static final String EXTRA_POST_BODY = "extras_post_body";
	private static final String JS_GETHTML_ACTION = "javascript:getHtml('%s')";
	private static final String KEY_POST_BODY = "key_post_body";

	private static final int KEYCODE_CAP = 59;

	/**
	 * The WebView editor is only chosen from API level 11 (Honeycomb) upward; older devices always
	 * get PostEditor, which shows bodies it cannot format as plain text.
	 */
	protected static final boolean SUPPORTS_CONTENTEDITABLE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

	/**
	 * Set by the host activity through setBackButtonPressed; together with mSaveButtonPressed it
	 * tells onStop that the user is leaving on purpose, so the body is not stashed in the intent.
	 */
	private boolean mBackButtonPressed;
	private View mActionStrip;
	private PostBodyEditorActivity mActivity;
	/**
	 * Body as first displayed, after the editor's own rendering of it; set once in
	 * displayPostEditor and restored by discardChages.
	 */
	private String mBlogPostPreviousBody;
	private PostEditor mContentEditorView;
	private EditText mContentViewEdit;
	private EditableWebView mContentWebView;
	private View mDoneButton;
	/**
	 * True only while onHtml dispatches an action, so shouldLoadBodyAsync asks the page for fresh
	 * HTML on every other request.
	 */
	private boolean mIsBodyFetched;
	private JavaScriptInterface mJsInterface;
	private String mPostBody;
	private boolean mSaveButtonPressed;
	private View mSelectionModeActionStrip;
	private boolean mSupportsRichFormattingControls;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (savedInstanceState != null) {
			mPostBody = savedInstanceState.getString(KEY_POST_BODY);
			// onStart reads the body from the intent
			mActivity.getIntent().putExtra(EXTRA_POST_BODY, mPostBody);
		}

		mDoneButton = mActivity.findViewById(R.id.doneButton);
		mActionStrip = mActivity.findViewById(R.id.action_strip);
		mSelectionModeActionStrip = mActivity.findViewById(R.id.action_strip_selection_mode);
		mDoneButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mSaveButtonPressed = true;
				// The WebView body can only be read through a round trip to the page, so finishing
				// is deferred to onHtml with the QUIT action; PostEditor is read on the spot.
				if (shouldLoadBodyAsync()) {
					loadBodyAsync(Action.QUIT);
				} else {
					updatePostBodyFromEditor();
					finishEditing();
				}
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mActivity = (PostBodyEditorActivity) getActivity();
		return inflater.inflate(R.layout.post_body_editor_screen, container, false);
	}

	@Override
	public void onPause() {
		clearContentViewFocus();
		super.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// For the WebView editor mPostBody keeps its last known value here, because reading the
		// page is asynchronous and could not finish before the bundle is written.
		if (!isWebViewEditor()) {
			updatePostBodyFromEditor();
		}

		outState.putString(KEY_POST_BODY, mPostBody);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Read from the intent on every start, so whatever was last written to the extra (restore,
		// onStop, the SAVE callback) is what is shown after a restart.
		mPostBody = mActivity.getIntent().getStringExtra(EXTRA_POST_BODY);
		displayPostEditor();
	}

	@Override
	public void onStop() {
		// Only a stop that is neither back nor Done stashes the body. For the WebView, the SAVE
		// action makes onHtml write the extra once the page replies.
		if (!mBackButtonPressed && !mSaveButtonPressed) {
			if (!isWebViewEditor()) {
				updatePostBodyFromEditor();
				mActivity.getIntent().putExtra(EXTRA_POST_BODY, mPostBody);
				clearContentViewFocus();
			} else {
				updatePostBodyFromWebview();
				clearContentViewFocus();
			}
		}

		super.onStop();
	}

	protected void clearContentViewFocus() {
		if (!isWebViewEditor()) {
			mContentViewEdit.clearFocus();
		}

		InputMethodManager inputManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the window token of whichever editor is active, since mContentViewEdit stays null
		// when the WebView editor is in use.
		inputManager.hideSoftInputFromWindow(
				(isWebViewEditor() ? mContentWebView.getWindowToken() : mContentViewEdit.getWindowToken()), 0);
	}

	protected void discardChages() {
		mPostBody = mBlogPostPreviousBody;
	}

	protected void displayPostEditor() {
		mSupportsRichFormattingControls = PostEditor.isRichFormattingSupported(mPostBody);

		// Example: a body containing "<div>" is not rich-supported, so on API 11+ it opens in the
		// WebView, and on older devices it opens in PostEditor as plain text.
		if (SUPPORTS_CONTENTEDITABLE && !mSupportsRichFormattingControls) {
			mContentWebView = (EditableWebView) mActivity.findViewById(R.id.web_editor);
			mContentWebView.setVisibility(View.VISIBLE);
			if (mJsInterface == null) {
				mJsInterface = new JavaScriptInterface();
			}

			mContentWebView.addJavascriptInterface(mJsInterface, JavaScriptInterface.JS_INTERFACE_NAME);
			mContentWebView.getSettings().setJavaScriptEnabled(true);

			// API 14 and 15 load a separate page, and Enter is intercepted: on key down a
			// synthetic KEYCODE_CAP down event goes to the WebView instead. Returning true for
			// both down and up keeps Enter itself from reaching the page.
			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH
					|| Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				mContentWebView.loadUrl(getString(R.string.wysiwyg_editor_ics_path));
				mContentWebView.setOnKeyListener(new View.OnKeyListener() {
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_ENTER) {
							if (event.getAction() == KeyEvent.ACTION_DOWN) {
								KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KEYCODE_CAP);
								mContentWebView.requestFocus();
								mContentWebView.dispatchKeyEvent(keyEvent);
							}
							return true;
						}
						return false;
					};
				});
			} else {
				mContentWebView.loadUrl(getString(R.string.wysiwyg_editor_path));
			}

			mActivity.findViewById(R.id.blog_post_content).setVisibility(View.GONE);
			mActivity.findViewById(R.id.rich_buttons).setVisibility(View.GONE);
		} else {
			mActivity.findViewById(R.id.web_editor).setVisibility(View.GONE);
			mContentEditorView = (PostEditor) mActivity.findViewById(R.id.blog_post_content);
			mContentEditorView.toggleRichTextControls(mSupportsRichFormattingControls);
			mContentViewEdit = (EditText) mContentEditorView.findViewById(R.id.editor_edit_text);
			addRichTextButtonListeners();
		}

		loadEditorWithPostContents();

		// Reading back at once stores the editor's rendering of the body (for rich text, the
		// Html.fromHtml then Html.toHtml round trip), so the baseline below matches what the
		// editor later returns.
		if (!isWebViewEditor()) {
			updatePostBodyFromEditor();
		}

		// Only the first display sets the baseline; later onStart calls must not replace it with
		// edited text.
		if (mBlogPostPreviousBody == null) {
			mBlogPostPreviousBody = new String(mPostBody);
		}
	}

	protected void finishEditing() {
		Intent data = new Intent();
		data.putExtra("edited_post_body", mPostBody);
		mActivity.setResult(Activity.RESULT_OK, data);
		mActivity.finish();
	}

	protected String getBlogPostPreviousBody() {
		return mBlogPostPreviousBody;
	}

	protected String getPostBody() {
		return mPostBody;
	}

	protected boolean isWebViewEditor() {
		// mContentWebView is assigned only in the WebView branch of displayPostEditor, and the
		// flag check keeps the result false whenever the body is rich-supported.
		return mContentWebView != null && !mSupportsRichFormattingControls;
	}

	protected void loadBodyAsync(Action action) {
		// The action name, e.g. "QUIT", is put into a javascript: URL calling the page's getHtml;
		// onHtml acts on that name when it arrives as callerAction.
		mContentWebView.loadUrl(String.format(JS_GETHTML_ACTION, action.name()));
	}

	protected void onActionModeFinished() {
		if (mActionStrip != null) {
			mActionStrip.setVisibility(View.VISIBLE);
		}

		if (!isWebViewEditor() && mSupportsRichFormattingControls) {
			mSelectionModeActionStrip.setVisibility(View.GONE);
		}
	}

	protected void onActionModeStarted() {
		if (mActionStrip != null) {
			mActionStrip.setVisibility(View.GONE);
		}

		if (!isWebViewEditor() && mSupportsRichFormattingControls) {
			mSelectionModeActionStrip.setVisibility(View.VISIBLE);
		}
	}

	protected void setBackButtonPressed(boolean isPressed) {
		mBackButtonPressed = isPressed;
	}

	protected boolean shouldLoadBodyAsync() {
		return isWebViewEditor() && !mIsBodyFetched;
	}

	protected void updatePostBodyFromEditor() {
		if (mSupportsRichFormattingControls) {
			mPostBody = mContentEditorView.getHTMLText();
		} else {
			mPostBody = mContentEditorView.getText();
		}
	}

	protected void updatePostBodyFromWebview() {
		if (shouldLoadBodyAsync()) {
			loadBodyAsync(Action.SAVE);
		}
	}

	private void addRichTextButtonListeners() {
		mContentEditorView.addBoldButtonClickListener();
		mContentEditorView.addItalicButtonClickListener();
		mContentEditorView.addLinkButtonClickListener();
	}

	private void loadEditorWithPostContents() {
		String body = "";
		// A null body loads as empty text, and "" counts as rich-supported, so the flag is
		// recomputed with that value.
		if (mPostBody != null) {
			body = mPostBody;
		}

		mSupportsRichFormattingControls = PostEditor.isRichFormattingSupported(body);
		if (!isWebViewEditor()) {
			// Plain-text mode shows any markup literally and detaches the editor's focus, click
			// and styling listeners.
			if (mSupportsRichFormattingControls) {
				mContentEditorView.setHTMLText(body);
			} else {
				mContentEditorView.setText(body);
				mContentEditorView.removeRichFormatting();
			}
		}
	}

	protected enum Action {
		BACK,
		QUIT,
		SAVE
	}

	public class JavaScriptInterface {
		private static final String JS_INTERFACE_NAME = "Android";
		private static final String JS_STRING_UNDEFINED = "undefined";

		JavaScriptInterface() {
		}

		@JavascriptInterface
		public String getBody() {
			// Exposed to page scripts under the name "Android"; returns the body as of the last
			// onStart or onHtml.
			return mPostBody;
		}

		@JavascriptInterface
		public void onHtml(String html, String callerAction) {
			// An empty value or the JavaScript string "undefined" both become an empty body.
			if (TextUtils.isEmpty(html) || JS_STRING_UNDEFINED.equals(html)) {
				html = "";
			}

			mPostBody = html;
			// With no action the call only updates mPostBody.
			if (TextUtils.isEmpty(callerAction)) {
				return;
			}

			// While this is true shouldLoadBodyAsync returns false; the reset below makes the next
			// Done, back or stop fetch again.
			mIsBodyFetched = true;
			if (Action.SAVE.name().equals(callerAction)) {
				mActivity.getIntent().putExtra(EXTRA_POST_BODY, mPostBody);
			} else
			if (Action.BACK.name().equals(callerAction)) {
				((PostBodyEditorActivity) getActivity()).backConfirmationDialog();
			} else
			if (Action.QUIT.name().equals(callerAction)) {
				finishEditing();
			}

			mIsBodyFetched = false;
		}

		public void showToast(String toast) {
			Toast.makeText(mActivity.getApplicationContext(), toast, Toast.LENGTH_SHORT).show();
		}
	}
}
