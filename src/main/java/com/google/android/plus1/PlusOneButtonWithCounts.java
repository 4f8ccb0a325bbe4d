/*
 * Extends the plus-one button with a count bubble beside or above the icon, and with short-lived
 * popups that report the outcome of a click. The constructor reads styled attributes and then
 * re-adds the children: count above icon for the tall size, icon then count otherwise. The base
 * class's on, off, error and progress callbacks toggle the count's visibility and request a popup.
 * Popups appear only while the view is attached, and most of them only while a result is pending.
 * Each new popup replaces the one held in mPopupWindow. A popup is closed by a posted runnable
 * after three seconds, by a click or on detach.
 */
package com.google.android.plus1;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.common.base.Preconditions;

/**
 * A PlusOne button that displays the global count on a bubble next to the icon.
 *
 * <p>
 * After a plus one is added, a popup containing the signed in user's avatar and name is shown. After it is
 * removed, a popup saying so is shown. If there is an error, a popup describing the error is shown.
 */
public class PlusOneButtonWithCounts extends PlusOneButton implements View.OnClickListener {
  /**
   * Time in milliseconds to wait before automatically dismiss the confirmation popup window.
   */
  private static final int CONFIRMATION_DISMISS_DELAY_MS = 3 * 1000;

  /**
   * Padding in pixels on all four sides of popup content; setPadding takes it as raw pixels, so it
   * is not scaled by density.
   */
  private static final int POPUP_PADDING = 12;
  /**
   * API level compared with Build.VERSION.SDK_INT; from this level on, ACTION_BAR_HEIGHT is
   * reserved when testing whether a popup fits below the icon.
   */
  private static final int HONEYCOMB_VERSION_CODE = 11;
  /**
   * Added to the popup's bottom edge in the fit test, which works in screen pixels, so this value
   * is used as pixels.
   */
  private static final int ACTION_BAR_HEIGHT = 48;
  /**
   * Pixels between the count text and its bubble edge, applied on the side facing the icon.
   */
  private static final int COUNT_BACKGROUND_PADDING = 5;
  /**
   * Count text sizes in sp, chosen by getTextSize; medium and the default case share one value.
   */
  private static final int TEXT_SIZE_MEDIUM_SP = 13;
  private static final int TEXT_SIZE_SMALL_SP = 11;
  private static final int TEXT_SIZE_STANDARD_SP = 13;
  private static final int TEXT_SIZE_TALL_SP = 15;

  /**
   * Most recent popup, replaced by showPopupWindow; it is kept after dismissal, so dismiss may be
   * called on it more than once.
   */
  private PopupWindow mPopupWindow;

  /**
   * Set and cleared by the attach and detach callbacks; popups are shown only while it is true.
   */
  private boolean mAttachedToWindow;
  /**
   * Listener given by callers of setOnClickListener; this view stays the real click listener and
   * forwards clicks here after closing any popup.
   */
  private View.OnClickListener mBaseOnClickListener;
  /**
   * When true the count view is GONE, and setText and the icon callbacks leave it alone.
   */
  private boolean mHideGlobalCount;
  /**
   * Popup text size in pixels, read once here from the styled attribute or the resource default.
   */
  private final float mTextSize;
  private final int mTextColor;
  private final int mProfileImageSize;

  public PlusOneButtonWithCounts(Context context) {
    this(context, null);
  }

  public PlusOneButtonWithCounts(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Registering itself first makes the override below treat every later listener as the
    // forwarded one instead of replacing this view.
    setOnClickListener(this);

    Resources resources = context.getResources();

    TypedArray arr = getTypedArray(context, attrs);
    mTextSize = arr.getDimension(R.styleable.PlusOneButton_WithCounts_textSize,
        resources.getDimension(R.dimen.plus_one_button_text_size));
    mTextColor = arr.getColor(R.styleable.PlusOneButton_WithCounts_textColor,
        resources.getColor(R.color.plus_one_button_with_counts_text_color));
    mHideGlobalCount = arr.getBoolean(R.styleable.PlusOneButton_WithCounts_hideGlobalCount,
        resources.getBoolean(R.bool.plus_one_button_with_counts_hide_global_count));
    // GONE rather than INVISIBLE, so the hidden count takes no room in the layout.
    if (mHideGlobalCount) {
      mTextView.setVisibility(View.GONE);
    }
    mProfileImageSize = DefaultProfileImageClient.getProfileImageSize(resources);

    // Clears the current children so the count and icon can be re-added in the order each size
    // needs.
    removeAllViews();

    if (mSize == Size.TALL) {
      setOrientation(VERTICAL);
      addView(mTextView);
      addView(mIconContainer);
    } else {
      setOrientation(HORIZONTAL);
      addView(mIconContainer);
      addView(mTextView);
    }

    // Recycled only after every attribute is read; arr must not be touched after this.
    arr.recycle();
  }

  /**
   * Uses the PlusOneButton_WithCounts style as the default; the caller owns the returned array and
   * must recycle it.
   */
  private TypedArray getTypedArray(Context context, AttributeSet attrs) {
    return context.obtainStyledAttributes(attrs, R.styleable.PlusOneButton_WithCounts,
        R.style.PlusOneButton_WithCounts, 0);
  }

  @Override
  protected TextView createTextView(Context context, Resources resources, TypedArray arr) {
    TextView textView = new TextView(context);
    textView.setFocusable(false);
    textView.setGravity(Gravity.CENTER);
    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, getTextSize(mSize));
    textView.setTextColor(arr.getColor(R.styleable.PlusOneButton_textColor,
        resources.getColor(R.color.plus_one_button_with_counts_text_color)));
    textView.setBackgroundDrawable(resources.getDrawable(getCountBackgroundResourceId()));
    textView.setPadding(mSize == Size.TALL ? 0 : COUNT_BACKGROUND_PADDING, 0, 0,
        mSize == Size.TALL ? COUNT_BACKGROUND_PADDING : 0);
    textView.setVisibility(View.INVISIBLE);

    return textView;
  }

  /**
   * Any size not listed, including the standard one, falls to the default value.
   */
  private static int getTextSize(Size size) {
    switch (size) {
      case TALL:
        return TEXT_SIZE_TALL_SP;
      case MEDIUM:
        return TEXT_SIZE_MEDIUM_SP;
      case SMALL:
        return TEXT_SIZE_SMALL_SP;
      default:
        return TEXT_SIZE_STANDARD_SP;
    }
  }

  /**
   * Returns the resource ID used for the background of the bubble showing the global count.
   */
  private int getCountBackgroundResourceId() {
    switch (mSize) {
      case TALL:
        return R.drawable.global_count_bubble_tall;
      case MEDIUM:
        return R.drawable.global_count_bubble_medium;
      case SMALL:
        return R.drawable.global_count_bubble_small;
      default:
        return R.drawable.global_count_bubble_standard;
    }
  }

  @Override
  protected LayoutParams getTextViewLayoutParams(Resources resources, TypedArray arr) {
    LayoutParams textViewLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
        LayoutParams.WRAP_CONTENT);

    int gapBetweenIconAndText = arr.getDimensionPixelOffset(R.styleable.PlusOneButton_iconTextGap,
        resources.getDimensionPixelOffset(R.dimen.plus_one_button_with_counts_icon_text_gap));

    textViewLayoutParams.bottomMargin = mSize == Size.TALL ? gapBetweenIconAndText : 0;
    textViewLayoutParams.leftMargin = mSize == Size.TALL ? 0 : gapBetweenIconAndText;

    return textViewLayoutParams;
  }

  /**
   * Creates and displays the confirmation popup window next to the icon.
   *
   * @return the confirmation popup window that was just created.
   */
  protected PopupWindow createAndShowConfirmationPopupWindow() {
    return createAndShowPopupWindow(createPopupConfirmationView());
  }

  /**
   * Creates and displays a popup window with a string read from a resource ID.
   *
   * @param resid the resource id of the string resource to use.
   * @return the popup window created.
   */
  protected PopupWindow createAndShowPopupWindow(int resid) {
    return createAndShowPopupWindow(createPopupTextView(resid));
  }

  /**
   * Creates a popup window below the icon, or above it if there is no room below, and displays the given view.
   *
   * <p>
   * The beak will be positioned to point at the icon.
   *
   * @param view the view to display inside of the popup.
   * @return the popup window created.
   */
  protected PopupWindow createAndShowPopupWindow(View view) {
    // The content is wrapped so the beak can be laid over it later. measure(0, 0) uses an
    // unspecified spec, so the popup's natural size drives every placement test below.
    view = wrapWithPopupLayoutSansBeak(view);
    view.measure(0, 0);

    // Let's compute some dimensions
    int[] pos = new int[2];
    mIconContainer.getLocationOnScreen(pos);
    int popupX = pos[0];
    int bubbleYTop = pos[1];
    // Default top of the popup is just under the icon's content: icon top plus measured height,
    // minus bottom padding.
    int popupY = bubbleYTop + mIconContainer.getMeasuredHeight() - mIconContainer.getPaddingBottom();
    Display display = ((WindowManager) getContext().getSystemService(
        Context.WINDOW_SERVICE)).getDefaultDisplay();
    // Flips above when the popup would pass the display bottom. Example: icon bottom 700, popup
    // 120 high, display 800, API 11 or later: 700 + 120 + 48 = 868 > 800, so above.
    boolean showPopupAbove = popupY + view.getMeasuredHeight()
        + (Build.VERSION.SDK_INT >= HONEYCOMB_VERSION_CODE ? ACTION_BAR_HEIGHT : 0)
        > display.getHeight();

    // The left-aligned popup starts at the icon's left edge and fits if it ends before the display
    // width.
    boolean canShowPopupOnLeft = popupX + view.getMeasuredWidth() < display.getWidth();

    // Layout some drawables. The beak points at the icon from the left edge, the center or the right
    // edge of the popup.
    Drawable plusOneBtnDrawable = getResources().getDrawable(
        getButtonResource(PlusOneButton.Type.OFF));
    // A centered popup's right edge is iconX + popupWidth/2 + iconWidth/2, which must stay inside
    // the display width.
    boolean canShowPopupAlignCenter = popupX + view.getMeasuredWidth() / 2
        + mIconContainer.getMeasuredWidth() / 2 < display.getWidth();
    Drawable beak = getResources().getDrawable(R.drawable.popup_beak_up);
    int beakMarginRight = 0;
    // Offset that centers the beak on the icon when the popup is left-aligned. Example: icon 40
    // and beak 16 give 12. The up beak's width serves both directions.
    int beakMarginLeft = mIconContainer.getMeasuredWidth() / 2 - beak.getIntrinsicWidth() / 2;

    int beakGravity;
    // Mirrors the horizontal placement below. Left-aligned keeps the left offset; centered needs
    // none because popup and icon share a center; right-aligned moves the same offset to the right
    // margin.
    if (canShowPopupOnLeft) {
      beakGravity = showPopupAbove ? Gravity.BOTTOM : Gravity.TOP;
    } else if (canShowPopupAlignCenter) {
      beakMarginLeft = 0;
      beakGravity = showPopupAbove ? Gravity.BOTTOM | Gravity.CENTER : Gravity.TOP | Gravity.CENTER;
    } else {
      beakMarginRight = beakMarginLeft;
      beakMarginLeft = 0;
      beakGravity = showPopupAbove ? Gravity.BOTTOM | Gravity.RIGHT : Gravity.TOP | Gravity.RIGHT;
    }

    // now we have the beak and layout params, let's put 'em together
    ImageView beakView = new ImageView(getContext());
    // Down beak for a popup above the icon, up beak for one below, on the edge chosen by
    // beakGravity.
    beakView.setImageResource(showPopupAbove ? R.drawable.popup_beak_down : R.drawable.popup_beak_up);

    FrameLayout.LayoutParams beakLayoutParams = new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
        beakGravity);
    // The beak is added after measuring, so the popup's size comes from its content alone and the
    // beak sits inside that frame.
    beakLayoutParams.setMargins(beakMarginLeft, 0, beakMarginRight, 0);
    ((FrameLayout) view).addView(beakView, beakLayoutParams);

    // Create the popup and position it on the screen.
    PopupWindow popupWindow = new PopupWindow(view, view.getMeasuredWidth(),
        view.getMeasuredHeight());
    popupWindow.setOutsideTouchable(true);
    popupWindow.setAnimationStyle(R.style.PlusOneButton_WithCounts);

    // Show the popup below the icon unless there is no room. Align it with the icon's left edge if it
    // fits, else center it on the icon if there is room, else align it with the icon's right edge.
    if (canShowPopupOnLeft) {
      popupX = popupX;
    } else if (canShowPopupAlignCenter) {
      // Centers the popup on the icon. Example: icon at 300 and 40 wide, popup 200 wide: 300 - 100
      // + 20 = 220.
      popupX = popupX - view.getMeasuredWidth() / 2 + mIconContainer.getMeasuredWidth() / 2;
    } else {
      // Aligns the popup's right edge with the icon's right edge. Same example: 300 - 200 + 40 =
      // 140.
      popupX = popupX - view.getMeasuredWidth() + mIconContainer.getMeasuredWidth();
    }

    // Above placement ends the popup at the icon's top, less its top padding.
    popupY = showPopupAbove ? bubbleYTop - view.getMeasuredHeight() - mIconContainer.getPaddingTop()
        : popupY;

    // The window is built even when detached but only shown while attached; callers get the window
    // either way.
    if (mAttachedToWindow) {
      popupWindow.showAtLocation(this, Gravity.TOP | Gravity.LEFT, popupX, popupY);
    }

    return popupWindow;
  }

  private FrameLayout wrapWithPopupLayoutSansBeak(View view) {
    FrameLayout containerView = new FrameLayout(getContext());
    containerView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.MATCH_PARENT));

    containerView.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));

    return containerView;
  }

  /**
   * Capped at half the display width so long messages wrap. Size is in pixels because mTextSize
   * holds a resolved dimension.
   */
  private View createPopupTextView(int resid) {
    Resources resources = getResources();
    Display display = ((WindowManager) getContext().getSystemService(
        Context.WINDOW_SERVICE)).getDefaultDisplay();
    TextView textView = new TextView(getContext());
    textView.setText(resources.getString(resid));
    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
    textView.setTextColor(mTextColor);
    textView.setBackgroundDrawable(resources.getDrawable(R.drawable.popup_bg));
    textView.setPadding(POPUP_PADDING, POPUP_PADDING, POPUP_PADDING, POPUP_PADDING);
    textView.setGravity(Gravity.CENTER_VERTICAL);
    textView.setMaxWidth(display.getWidth() / 2);

    return textView;
  }

  /**
   * Avatar on the left. To its right, vertically centered, sits the name line with the chip
   * (public icon and label) below it. The RIGHT_OF and BELOW rules depend on the fixed ids set on
   * the avatar and name views.
   */
  private View createPopupConfirmationView() {
    Context context = getContext();
    Resources resources = context.getResources();
    Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

    RelativeLayout confLayout = new RelativeLayout(context);
    confLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.popup_bg));
    confLayout.setPadding(POPUP_PADDING, POPUP_PADDING, POPUP_PADDING, POPUP_PADDING);

    // create views
    ImageView iconView = createPopupConfirmationProfileImageView(context, resources);
    RelativeLayout.LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams(
        mProfileImageSize, mProfileImageSize);

    RelativeLayout containerLayout = new RelativeLayout(context);
    RelativeLayout.LayoutParams containerLayoutParams = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    containerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    containerLayoutParams.addRule(RelativeLayout.RIGHT_OF, iconView.getId());

    TextView displayName = createPopupConfirmationDisplayNameTextView(context, resources);
    RelativeLayout.LayoutParams displayNameLayoutParams = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

    LinearLayout chipContainer = new LinearLayout(context);
    chipContainer.setOrientation(LinearLayout.HORIZONTAL);
    chipContainer.setGravity(Gravity.CENTER_VERTICAL);
    RelativeLayout.LayoutParams chipContainerLayoutParams = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    chipContainerLayoutParams.addRule(RelativeLayout.BELOW, displayName.getId());

    ImageView chipIcon = createPopupConfirmationChipImageView(context);
    LinearLayout.LayoutParams chipIconLayoutParams = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    TextView chipText = createPopupConfirmationPublicTextView(context);
    LinearLayout.LayoutParams chipTextLayoutParams = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

    // put together
    chipContainer.addView(chipIcon, chipIconLayoutParams);
    chipContainer.addView(chipText, chipTextLayoutParams);

    containerLayout.addView(displayName, displayNameLayoutParams);
    containerLayout.addView(chipContainer, chipContainerLayoutParams);

    confLayout.addView(iconView, iconLayoutParams);
    confLayout.addView(containerLayout, containerLayoutParams);

    return confLayout;
  }

  private ImageView createPopupConfirmationProfileImageView(Context context, Resources resources) {
    // set initial bitmap
    ImageView iconView = new ImageView(context);
    // Fixed id that the container's RIGHT_OF rule points at.
    iconView.setId(android.R.id.icon);
    // The default avatar shows until the listener below delivers the signed-in user's image.
    iconView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.default_avatar_small));
    iconView.setPadding(5, 5, 5, 5);
    // add element to asynchronously update icon
    addProfileImageListener(getSignedInUser(), new ProfileImageListener(iconView));

    return iconView;
  }

  private TextView createPopupConfirmationDisplayNameTextView(Context context, Resources resources) {
    TextView displayName = new TextView(context);
    // Fixed id that the chip row's BELOW rule points at.
    displayName.setId(android.R.id.text1);
    // Keeps the name on one line, cut with an ellipsis at the end when space runs out.
    displayName.setSingleLine();
    displayName.setEllipsize(TextUtils.TruncateAt.END);
    displayName.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
    displayName.setTextColor(mTextColor);
    displayName.setText(resources.getString(R.string.self_plus_one_with_name, getDisplayName()));

    return displayName;
  }

  private ImageView createPopupConfirmationChipImageView(Context context) {
    ImageView chipIcon = new ImageView(context);
    chipIcon.setImageResource(R.drawable.chip_public);
    chipIcon.setPadding(0, 0, 5, 0);

    return chipIcon;
  }

  private TextView createPopupConfirmationPublicTextView(Context context) {
    TextView chipText = new TextView(context);
    chipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
    chipText.setTextColor(mTextColor);
    chipText.setText(R.string.public_plus_one);

    return chipText;
  }

  private void maybeDismissPopupWindow() {
    if (mAttachedToWindow && mPopupWindow != null) {
      mPopupWindow.dismiss();
    }
  }

  private void maybeShowPopupWindow(int resid) {
    // Off and generic-error popups appear only when attached and isResultPending() is true.
    if (mAttachedToWindow && isResultPending()) {
      showPopupWindow(resid);
    }
  }

  private void maybeShowConfirmationPopupWindow() {
    if (mAttachedToWindow && isResultPending()) {
      showPopupWindow(createPopupConfirmationView());
    }
  }

  private void showPopupWindow(int resid) {
    showPopupWindow(createPopupTextView(resid));
  }

  private void showPopupWindow(View view) {
    // Closes the previous popup so only one is tracked. Removing the old callback before posting
    // keeps an earlier timer from closing the new popup early.
    maybeDismissPopupWindow();
    mPopupWindow = createAndShowPopupWindow(view);
    removeCallbacks(mDismissPopupRunnable);
    postDelayed(mDismissPopupRunnable, CONFIRMATION_DISMISS_DELAY_MS);
  }

  @Override
  public void setOnClickListener(View.OnClickListener listener) {
    // Only the view itself is set as the platform listener; any other value, null included, goes
    // to mBaseOnClickListener.
    if (listener == this) {
      super.setOnClickListener(this);
    } else {
      mBaseOnClickListener = listener;
    }
  }

  @Override
  public void onClick(View view) {
    // Any open popup closes before the external listener runs.
    maybeDismissPopupWindow();
    if (mBaseOnClickListener != null) {
      mBaseOnClickListener.onClick(view);
    }
  }

  @Override
  public void onAttachedToWindow() {
    mAttachedToWindow = true;
  }

  @Override
  public void onDetachedFromWindow() {
    // Cleared first, so a dismiss runnable that is still posted does nothing afterwards.
    mAttachedToWindow = false;
    if (mPopupWindow != null) {
      mPopupWindow.dismiss();
    }
  }

  /**
   * Closes the current popup after CONFIRMATION_DISMISS_DELAY_MS if the view is still attached.
   */
  private Runnable mDismissPopupRunnable = new Runnable() {
    @Override
    public void run() {
      if (mAttachedToWindow && mPopupWindow != null) {
        mPopupWindow.dismiss();
      }
    }
  };

  @Override
  protected CharSequence makeAnnotationString(PlusOne plusOne) {
    // Plain decimal with no grouping, e.g. 1234 becomes "1234".
    return Integer.toString(plusOne.totalPlusOneCount);
  }

  @Override
  protected void showProgressIcon() {
    super.showProgressIcon();
    // INVISIBLE keeps the count's space during progress, so the icon does not shift.
    if (!mHideGlobalCount) {
      mTextView.setVisibility(INVISIBLE);
    }
  }

  @Override
  protected void showErrorIcon() {
    super.showErrorIcon();
    // A permission error shows its popup without the pending-result check that other errors go
    // through.
    if (isPermissionNeededError()) {
      showPopupWindow(R.string.plus_one_button_needs_permission);
    } else {
      maybeShowPopupWindow(R.string.plus_one_button_error);
    }
  }

  @Override
  protected void setErrorText(CharSequence errorText) { }

  @Override
  protected void showOffIcon() {
    super.showOffIcon();
    if (!mHideGlobalCount) {
      mTextView.setVisibility(VISIBLE);
    }
    // The removed-notice popup follows the base off state, gated like other text popups.
    maybeShowPopupWindow(R.string.self_plus_one_removed);
  }

  @Override
  protected void showOnIcon() {
    super.showOnIcon();
    if (!mHideGlobalCount) {
      mTextView.setVisibility(VISIBLE);
    }
    // The confirmation popup with avatar and name follows the base on state, only when attached
    // and a result is pending.
    maybeShowConfirmationPopupWindow();
  }

  @Override
  protected void setText(CharSequence text) {
    if (!mHideGlobalCount) {
      mTextView.setText(text);
    }
  }

  /**
   * Sets the avatar bitmap when the profile image arrives; the image view must be non-null, which
   * the constructor checks.
   */
  private class ProfileImageListener implements PlusOneController.ValueListener<Bitmap> {
    private ImageView mImageView;

    private ProfileImageListener(ImageView imageView) {
      mImageView = Preconditions.checkNotNull(imageView);
    }

    @Override
    public void onNewValue(Bitmap value) {
      mImageView.setImageBitmap(value);
    }

    @Override
    public void onError(Exception e) {
      // The default avatar stays if the profile image can't be loaded.
    }
  }

}
