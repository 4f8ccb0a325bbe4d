/*
 * Wraps an EditText whose bold, italic and link controls live in the host activity's layout, and
 * edits text as Android spans converted to and from HTML with Html.fromHtml and Html.toHtml. The
 * bold and italic buttons style the current selection through setStyleSpan. With nothing selected
 * they only record styleStart, and the TextWatcher then styles text as it is typed while a toggle
 * is checked. The link buttons add or remove URLSpans over the selection through dialogs.
 * isRichFormattingSupported decides whether a body can be edited this way, and
 * removeRichFormatting switches the view to plain-text editing by detaching its listeners.
 */
package com.google.android.apps.blogger;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.apps.blogger.utils.Preconditions;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PostEditor extends RelativeLayout {

	private final Activity mParentActivity;
	private final Context mParentContext;
	private ToggleButton mBoldButton;
	private EditText mEditBox;
	private ToggleButton mEmButton;
	private int mHyperlinkSelectionEnd;
	private int mHyperlinkSelectionStart;
	private View mRichButtons;
	private TextWatcher mTextWatcher;
	/**
	 * When true, getHTMLText returns the box's text verbatim as markup instead of converting its
	 * spans.
	 */
	boolean isShowingHtml = false;
	/**
	 * Start offset of the span the watcher grows while a toggle is checked; -1 until a style or
	 * link button sets it to the selection start.
	 */
	private int styleStart = -1;
	/**
	 * Cursor offset after the previous change, compared with the new cursor to spot
	 * multi-character inserts and jumps.
	 */
	private int cursorLoc = 0;

	public PostEditor(Context context) {
		super(context);
		mParentContext = context;
		// The context must be an Activity, because the rich buttons are looked up in the
		// activity's view hierarchy, not inside this view.
		mParentActivity = (Activity) context;
		setContent();
	}

	public PostEditor(Context context, AttributeSet attribute) {
		super(context, attribute);
		mParentContext = context;
		mParentActivity = (Activity) context;
		setContent();
	}

	private void setContent() {
		LayoutInflater layoutInflater = LayoutInflater.from(mParentContext);
		ViewGroup content = (ViewGroup) layoutInflater.inflate(R.layout.post_editor, this);
		mEditBox = (EditText) content.findViewById(R.id.editor_edit_text);
		setContentEditListener();
		mEditBox.setOnFocusChangeListener(new OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				toggleRichTextControls(mEditBox.isFocused());
			}
		});
		mEditBox.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				toggleRichTextControls(true);
			}
		});
	}

	void toggleRichTextControls(boolean show) {
		if (mRichButtons == null) {
			// Looked up lazily, since the buttons belong to the activity layout rather than to
			// this view's inflated content.
			mRichButtons = mParentActivity.findViewById(R.id.rich_buttons);
		}
		mRichButtons.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	private void setContentEditListener() {
		mTextWatcher = new TextWatcher() {

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				/*
				 * intentionally left blank
				 */
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				/*
				 * intentionally left blank
				 */
			}

			public void afterTextChanged(Editable s) {
				if (mBoldButton == null) {
					mBoldButton = (ToggleButton) mParentActivity.findViewById(R.id.btn_bold);
				}
				if (mEmButton == null) {
					mEmButton = (ToggleButton) mParentActivity.findViewById(R.id.btn_italic);
				}

				// Offset 0 means there is nothing before the cursor to style.
				int start = Selection.getSelectionStart(mEditBox.getText());
				if (start > 0) {
					// Example: styleStart 5, cursorLoc 5, typing "x" gives start 6; neither test
					// holds and the span runs 5..6. Pasting three characters at cursorLoc 10 gives
					// start 13 > 11, and since 13 - 10 > 1, styleStart becomes 10, so only the
					// pasted text is styled.
					if (styleStart > start || start > cursorLoc + 1) {
						if (start - cursorLoc > 1) {
							styleStart = cursorLoc;
						} else {
							styleStart = start - 1;
						}
					}
					// Apply styling
					if (mBoldButton.isChecked()) {
						// Same-style spans in the range are removed before one span is set from
						// styleStart to the cursor, so continued typing grows a single span
						// instead of stacking spans.
						StyleSpan[] spans = s.getSpans(styleStart, start, StyleSpan.class);
						for (int i = 0; i < spans.length; i++) {
							if (spans[i].getStyle() == Typeface.BOLD) {
								s.removeSpan(spans[i]);
							}
						}
						s.setSpan(new StyleSpan(Typeface.BOLD), styleStart, start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					if (mEmButton.isChecked()) {
						StyleSpan[] spans = s.getSpans(styleStart, start, StyleSpan.class);
						for (int i = 0; i < spans.length; i++) {
							if (spans[i].getStyle() == Typeface.ITALIC) {
								s.removeSpan(spans[i]);
							}
						}
						s.setSpan(new StyleSpan(Typeface.ITALIC), styleStart, start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
				// Recorded after styling so the next change is measured against this cursor.
				cursorLoc = Selection.getSelectionStart(mEditBox.getText());
			}
		};
		mEditBox.addTextChangedListener(mTextWatcher);
	}

	public String getHTMLText() {
		// Html.toHtml serialises the bold, italic and URL spans of the box.
		return (isShowingHtml) ? mEditBox.getText().toString() : Html.toHtml(mEditBox.getText());
	}

	public String getText() {
		return mEditBox.getText().toString();
	}

	public void setHTMLText(String htmlStr) {
		Preconditions.checkNotNull(mEditBox);
		// A null body throws here instead of loading as empty; callers pass "" for a missing body.
		Preconditions.checkNotNull(htmlStr);
		mEditBox.setText(Html.fromHtml(htmlStr));
	}

	public void setText(String text) {
		Preconditions.checkNotNull(mEditBox);
		Preconditions.checkNotNull(text);
		mEditBox.setText(text);
	}

	public void addBoldButtonClickListener() {
		final ToggleButton boldButton = (ToggleButton) mParentActivity.findViewById(R.id.btn_bold);
		boldButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// The toggle is passed so setStyleSpan can uncheck it after styling a selection,
				// keeping the style from carrying on into typed text.
				setStyleSpan(boldButton, Typeface.BOLD);
			}
		});

		mParentActivity.findViewById(R.id.btn_bold_selection_mode).setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// The selection-mode buttons have no toggle state, so null is passed and only the
				// selection is restyled.
				setStyleSpan(null, Typeface.BOLD);
			}
		});
	}

	public void addItalicButtonClickListener() {
		final ToggleButton italicButton = (ToggleButton) mParentActivity.findViewById(R.id.btn_italic);
		italicButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				setStyleSpan(italicButton, Typeface.ITALIC);
			}
		});

		mParentActivity.findViewById(R.id.btn_italic_selection_mode).setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				setStyleSpan(null, Typeface.ITALIC);
			}
		});
	}

	public void addLinkButtonClickListener() {
		mParentActivity.findViewById(R.id.btn_link).setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				showLinkInsertionDialog();
			}
		});

		mParentActivity.findViewById(R.id.btn_link_selection_mode).setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				showLinkInsertionDialog();
			}
		});
	}

	private void showLinkInsertionDialog() {
		mHyperlinkSelectionStart = mEditBox.getSelectionStart();
		// Also resets styleStart, so a checked toggle later styles text from the selection start
		// onward.
		styleStart = mHyperlinkSelectionStart;
		mHyperlinkSelectionEnd = mEditBox.getSelectionEnd();
		Pair<Integer, Integer> selection = getNormalSelection(mHyperlinkSelectionStart, mHyperlinkSelectionEnd);
		if (selection == null) {
			showNoTextSelectedToLinkifyDialog();
		} else {
			mHyperlinkSelectionStart = selection.first;
			mHyperlinkSelectionEnd = selection.second;
			final Spannable spannable = mEditBox.getText();
			URLSpan[] spans = spannable.getSpans(mHyperlinkSelectionStart, mHyperlinkSelectionEnd, URLSpan.class);
			// Link clicks toggle: any URLSpan touching the selection is removed without asking for
			// a URL.
			if (spans.length > 0) {
				// remove hyperlinks
				for (URLSpan span : spans) {
					spannable.removeSpan(span);
				}
			} else {
				showHttpUrlInsertionDialog();
			}
		}
	}

	private void showNoTextSelectedToLinkifyDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(mParentContext);
		alert.setTitle(mParentContext.getString(R.string.editor_no_text_selected));
		alert.setMessage(mParentContext.getString(R.string.editor_no_text_selected_body));

		alert.setPositiveButton(mParentContext.getString(R.string.button_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		alert.show();
	}

	private Pair<Integer, Integer> getNormalSelection(int selectionStart, int selectionEnd) {
		Pair<Integer, Integer> selection = null;
		// An empty selection yields null; a reversed one is ordered, e.g. start 8 and end 3 give
		// (3, 8).
		if (selectionEnd != selectionStart) {
			if (selectionStart > selectionEnd) {
				int temp = selectionEnd;
				selectionEnd = selectionStart;
				selectionStart = temp;
			}
			selection = new Pair<Integer, Integer>(selectionStart, selectionEnd);
		}
		return selection;
	}

	private void showHttpUrlInsertionDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(mParentContext);
		alert.setTitle(mParentContext.getString(R.string.editor_link_dialog_title));
		alert.setMessage(mParentContext.getString(R.string.editor_enter_url));

		// Prepare a LinearLayout holding the URL input.
		LinearLayout layout = new LinearLayout(mParentContext);
		layout.setPadding(10, 0, 10, 0);

		final EditText input = new EditText(mParentContext);
		input.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		input.setText("http://");
		input.setFocusable(true);
		input.requestFocus();

		layout.addView(input);
		alert.setView(layout);

		alert.setPositiveButton(mParentContext.getString(R.string.button_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String value = input.getText().toString();
				if (!TextUtils.isEmpty(value) && !value.equals("http://")) {
					Spannable spannable = mEditBox.getText();
					// The text may have shortened while the dialog was open; the stored range is
					// then past its end and no link is set.
					if (spannable.length() < mHyperlinkSelectionEnd) {
						return;
					}

					URLSpan linkSpan = new URLSpan(value);
					spannable.setSpan(linkSpan, mHyperlinkSelectionStart, mHyperlinkSelectionEnd,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else {
					Toast.makeText(mParentActivity, R.string.dialog_invalid_input_title, Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		alert.setNegativeButton(mParentContext.getString(R.string.editor_button_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Canceled.
					}
				});

		alert.show();
	}

	private void setStyleSpan(ToggleButton button, int style) {
		int selectionStart = mEditBox.getSelectionStart();
		styleStart = selectionStart;
		int selectionEnd = mEditBox.getSelectionEnd();
		Pair<Integer, Integer> selection = getNormalSelection(selectionStart, selectionEnd);
		if (selection != null) {
			selectionStart = selection.first;
			selectionEnd = selection.second;
			Spannable spannable = mEditBox.getText();
			StyleSpan spans[] = spannable.getSpans(selectionStart, selectionEnd, StyleSpan.class);
			boolean foundStyle = false;
			boolean newStyle = true;
			// Example: bold 2..10, select 4..6. The span covers the selection, so newStyle is
			// false; it is split into 2..4 and 6..10, unbolding 4..6. With bold 2..5 and selection
			// 4..8, it does not cover, so 2..4 is kept and 4..8 is bolded below.
			for (StyleSpan span : spans) {
				if (span.getStyle() == style) {
					int start = spannable.getSpanStart(span);
					int end = spannable.getSpanEnd(span);
					if (start <= selectionStart && end >= selectionEnd) {
						newStyle = false;
					}

					// Remove old style span and save the start and end of it.
					spannable.removeSpan(span);

					// Adds the span which was removed partially (start) or completely (outside start and end).
					if (start < selectionStart) {
						spannable.setSpan(new StyleSpan(style), start, selectionStart, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}

					// Adds the span which was removed because it was within an existing span (end).
					if (end > selectionEnd) {
						spannable.setSpan(new StyleSpan(style), selectionEnd, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}

					foundStyle = true;
				}
			}
			// Styling is applied unless one existing span covered the whole selection, in which
			// case the selection has just been unstyled.
			if (newStyle || !foundStyle) {
				spannable.setSpan(new StyleSpan(style), selectionStart, selectionEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			if (button != null) {
				button.setChecked(false);
			}
		}
	}

	public static boolean isRichFormattingSupported(String body) {
		boolean isRichFormattingSupported = true;
		if (!TextUtils.isEmpty(body)) {
			// Matches each tag except those starting with u, b, i or p followed by a word
			// boundary, and all closing tags, since "/" followed by a letter also meets the
			// boundary. "<br>" still matches because "b" is followed by "r". Example:
			// "<b>x</b><div>" finds "<div>", which is neither a link nor a break, so the result is
			// false; an empty or null body gives true.
			Pattern p = Pattern.compile("(?i)<(?![ubip/]\\b).*?/?>");
			Matcher m = p.matcher(body);
			// Besides u, b, i and p tags, only links and line breaks are supported by the rich editor.
			while (m.find()) {
				String tag = m.group(0);
				if (tag.indexOf("a href") == -1 && tag.indexOf("br") == -1) {
					isRichFormattingSupported = false;
					break;
				}
			}
		}

		return isRichFormattingSupported;
	}

	public void removeRichFormatting() {
		// Plain-text mode: without these listeners the rich buttons are no longer shown on focus
		// or click, and typed text gets no style spans.
		mEditBox.setOnFocusChangeListener(null);
		mEditBox.setOnClickListener(null);

		mEditBox.removeTextChangedListener(mTextWatcher);
	}
}
