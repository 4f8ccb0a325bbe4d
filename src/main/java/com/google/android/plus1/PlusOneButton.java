/*
 * Builds a +1 control from an icon area and a text label placed side by side, with a spinner drawn
 * over the icon. The constructor reads styled attributes, falling back to resource defaults, to
 * choose a size and style the child views. init must then supply the activity and client before
 * setUri starts the base class flow. The base class calls back into this class to pick accounts,
 * get a controller, switch between progress, on, off and error icons, and set the label text. Each
 * icon switch records its type so the pressed overlay can later be undone by reloading the
 * matching drawable.
 */
package com.google.android.plus1;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.common.base.Preconditions;

/**
 * The +1 button view.
 */
public class PlusOneButton extends BasePlusOneButton implements PlusOneClient.AccountCallback {

  static final String TAG = PlusOneButton.class.getSimpleName();

  /**
   * Alpha out of 255 for the black layer drawn over the icon while pressed, about 12% darkening.
   */
  private static final int PRESSED_OVERLAY_ALPHA = 30;
  protected static final Size DEFAULT_SIZE = Size.STANDARD;

  /**
   * Order matters: getSize maps the imageSize integer attribute straight to these ordinals, so 0
   * is SMALL and 3 is STANDARD, and reordering changes what layouts get.
   */
  protected enum Size {
    SMALL,
    MEDIUM,
    TALL,
    STANDARD
  }

  /**
   * ERROR has no case of its own in getButtonResource and falls to each inner default, the
   * disabled drawable.
   */
  protected enum Type {
    ON,
    OFF,
    BLANK,
    ERROR
  }

  protected Activity mActivity;
  protected PlusOneClient mPlusOneClient;
  protected Size mSize;
  /**
   * Last icon type shown; drawableStateChanged reloads its drawable when a press ends.
   */
  protected Type mButtonType;
  /**
   * True while the background is the darkened pressed bitmap, so the overlay is built once per
   * press rather than on every state change.
   */
  protected boolean mPressedOverlay;
  protected final TextView mTextView;
  protected final FrameLayout mIconContainer;
  protected final ProgressBar mProgressBar;

  public PlusOneButton(Context context) {
    this(context, null);
  }

  public PlusOneButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    setFocusable(true);
    setOrientation(HORIZONTAL);
    setGravity(Gravity.CENTER_VERTICAL);

    Resources resources = context.getResources();
    TypedArray a = getTypedArray(context, attrs);
    // mSize must be set before getButtonResource is called below, because that method switches on
    // it.
    mSize = getSize(resources, a);

    mIconContainer = createIconContainer(context, resources, a);
    // Used only to size the icon container to the OFF icon's intrinsic width and height; the icon
    // methods set the container's actual background later.
    Drawable buttonDrawable = resources.getDrawable(getButtonResource(Type.OFF));
    addView(mIconContainer, new LinearLayout.LayoutParams(buttonDrawable.getIntrinsicWidth(),
        buttonDrawable.getIntrinsicHeight()));

    mProgressBar = createProgressBar(context, resources, a);
    // Centered in the icon container so the spinner sits over the blank icon.
    mIconContainer.addView(mProgressBar, new FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
        Gravity.CENTER));

    mTextView = createTextView(context, resources, a);
    addView(mTextView, getTextViewLayoutParams(resources, a));

    // Recycled only after every create method has read from it; a TypedArray must not be read once
    // recycled.
    a.recycle();
  }

  private TypedArray getTypedArray(Context context, AttributeSet attrs) {
    // Values missing from the layout come from the PlusOneButton style, then from the resource
    // default passed at each read.
    return context.obtainStyledAttributes(attrs, R.styleable.PlusOneButton,
        R.style.PlusOneButton, 0);
  }

  protected Size getSize(Resources resources, TypedArray a) {
    int index = a.getInteger(R.styleable.PlusOneButton_imageSize,
        resources.getInteger(R.integer.plus_one_button_image_size));
    // Out-of-range values fall back to STANDARD: 1 gives MEDIUM, while 4 or -1 give STANDARD.
    return index < 0 || index >= Size.values().length ? DEFAULT_SIZE : Size.values()[index];
  }

  protected FrameLayout createIconContainer(Context context, Resources resources, TypedArray a) {
    FrameLayout view = new FrameLayout(context);
    // Only top padding is set, from the attribute or the default dimension.
    view.setPadding(0, a.getDimensionPixelOffset(R.styleable.PlusOneButton_iconContainerPaddingTop,
        resources.getDimensionPixelOffset(R.dimen.plus_one_button_icon_container_padding_top)),
        0, 0);
    view.setFocusable(false);
    return view;
  }

  protected ProgressBar createProgressBar(Context context, Resources resources, TypedArray a) {
    boolean inverse = a.getBoolean(R.styleable.PlusOneButton_progressBarInverse,
        resources.getBoolean(R.bool.plus_one_button_progress_bar_inverse));
    // A boolean attribute chooses between the two small spinner styles; the spinner is
    // indeterminate because no progress value is ever set.
    int style = inverse ? android.R.attr.progressBarStyleSmallInverse
        : android.R.attr.progressBarStyleSmall;
    ProgressBar view = new ProgressBar(context, null, style);
    view.setFocusable(false);
    view.setIndeterminate(true);
    return view;
  }

  protected TextView createTextView(Context context, Resources resources, TypedArray a) {
    TextView view = new TextView(context);
    view.setFocusable(false);
    view.setGravity(Gravity.CENTER_VERTICAL);
    // getDimension already returns pixels, so the unit is PX; the default unit would scale the
    // value a second time.
    view.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimension(R.styleable.PlusOneButton_textSize,
        resources.getDimension(R.dimen.plus_one_button_text_size)));
    view.setTextColor(a.getColor(R.styleable.PlusOneButton_textColor,
        resources.getColor(R.color.plus_one_button_text_color)));
    view.setLines(a.getInteger(R.styleable.PlusOneButton_textLines,
        resources.getInteger(R.integer.plus_one_button_text_lines)));
    return view;
  }

  protected LinearLayout.LayoutParams getTextViewLayoutParams(Resources resources, TypedArray a) {
    // The label fills the remaining width, and its left margin is the gap between icon and text.
    LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    params.leftMargin = a.getDimensionPixelOffset(R.styleable.PlusOneButton_iconTextGap,
        resources.getDimensionPixelOffset(R.dimen.plus_one_button_icon_text_gap));
    return params;
  }

  public void init(Activity activity, PlusOneClient plusOneClient) {
    // Both are required; a null throws NullPointerException here rather than later in the flow.
    mActivity = Preconditions.checkNotNull(activity);
    mPlusOneClient = Preconditions.checkNotNull(plusOneClient);
  }

  @Override
  protected void drawableStateChanged() {
    super.drawableStateChanged();
    Drawable buttonDrawable = mIconContainer.getBackground();
    boolean pressed = false;
    for (int state : getDrawableState()) {
      if (state == android.R.attr.state_pressed) {
        pressed = true;
        break;
      }
    }
    // Only transitions act. Entering a press swaps in a darkened copy of the current background,
    // and leaving it restores the drawable for mButtonType. Repeated calls in the same state
    // change nothing.
    if (pressed && !mPressedOverlay) {
      mIconContainer.setBackgroundDrawable(createPressedDrawable(buttonDrawable));
      mPressedOverlay = true;
    } else if (!pressed && mPressedOverlay) {
      mPressedOverlay = false;
      mIconContainer.setBackgroundResource(getButtonResource(mButtonType));
    }
  }

  private static Drawable createPressedDrawable(Drawable buttonDrawable) {
    // Renders the icon at its intrinsic size into an ARGB bitmap.
    Bitmap buttonBitmap = Bitmap.createBitmap(buttonDrawable.getIntrinsicWidth(),
        buttonDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
    // Density 0 marks the bitmap as having no density, so it is not rescaled for the screen when
    // drawn.
    buttonBitmap.setDensity(0);
    Canvas canvas = new Canvas(buttonBitmap);
    Paint overlayPaint = new Paint();
    overlayPaint.setColor(Color.BLACK);
    overlayPaint.setAlpha(PRESSED_OVERLAY_ALPHA);
    // SRC_ATOP keeps the icon's alpha, so the black layer darkens only its visible pixels and
    // leaves transparent areas clear.
    overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
    buttonDrawable.draw(canvas);
    // Drawn after the icon so the overlay lands on top of it.
    canvas.drawPaint(overlayPaint);
    return new BitmapDrawable(buttonBitmap);
  }

  public void setUri(Uri uri) {
    setUri(uri, null);
  }

  public void setUri(Uri uri, PlusOneController.ValueListener<PlusOne> plusOneListener) {
    Preconditions.checkNotNull(uri, "uri cannot be null");
    // init must have run first; otherwise this throws before anything starts.
    Preconditions.checkNotNull(mActivity, "setUri cannot be called before init is called");
    start(mActivity, cleanUri(uri), plusOneListener);
  }

  static Uri cleanUri(Uri uri) {
    // A URI with an empty path gains the path "/", so a host-only address gets a trailing slash
    // before the base class uses it.
    if (uri != null && TextUtils.isEmpty(uri.getPath())) {
      if (Log.isLoggable(TAG, Log.DEBUG)) {
        Log.w(TAG, String.format("+1 URI does not end in trailing slash: %s", uri));
      }
      uri = uri.buildUpon().appendPath("").build();
    }
    return uri;
  }

  @Override
  protected void peekUsernameAsync() {
    // The result returns through onAccountChosen, onAccountNotChosen or onAccountChoosingError.
    mPlusOneClient.peekAccount(this);
  }

  @Override
  public void onAccountChosen(String account) {
    // Both account outcomes reach the base class through gotUsername, where null means no account.
    gotUsername(account);
  }

  @Override
  public void onAccountNotChosen() {
    gotUsername(null);
  }

  @Override
  public void onAccountChoosingError(Exception exception) {
    // An error counts the same as no account, and the exception is dropped.
    onAccountNotChosen();
  }

  @Override
  protected void getUsernameAsync() {
    // Unlike the peek, this passes the activity to the client.
    mPlusOneClient.chooseAccount(mActivity, this);
  }

  @Override
  protected PlusOneController getPlusOneController(String username) {
    return mPlusOneClient.getPlusOneController(username);
  }

  @Override
  protected Class<? extends BasePlusOneSignupActivity> getSignupActivityClass() {
    return PlusOneSignupActivity.class;
  }

  @Override
  protected CharSequence makeAnnotationString(PlusOne plusOne) {
    return PlusOneStrings.makeAnnotationString(getContext(), plusOne);
  }

  @Override
  protected String getErrorDescription(Exception e, boolean isUrlValid) {
    // Returns one fixed message, ignoring both the exception and isUrlValid.
    return getContext().getString(R.string.plus_one_button_error);
  }

  @Override
  protected String getPermissionNeededDescription() {
    return getContext().getString(R.string.plus_one_button_needs_permission);
  }

  @Override
  protected void showProgressIcon() {
    // Progress shows the blank icon with the spinner visible over it; the other states hide the
    // spinner with INVISIBLE, which keeps its layout space.
    mButtonType = Type.BLANK;
    mIconContainer.setBackgroundResource(getButtonResource(mButtonType));
    mProgressBar.setVisibility(View.VISIBLE);
  }

  @Override
  protected void showErrorIcon() {
    mButtonType = Type.ERROR;
    mIconContainer.setBackgroundResource(getButtonResource(mButtonType));
    mProgressBar.setVisibility(View.INVISIBLE);
  }

  @Override
  protected void showOffIcon() {
    mButtonType = Type.OFF;
    mIconContainer.setBackgroundResource(getButtonResource(mButtonType));
    mProgressBar.setVisibility(View.INVISIBLE);
  }

  @Override
  protected void showOnIcon() {
    mButtonType = Type.ON;
    mIconContainer.setBackgroundResource(getButtonResource(mButtonType));
    mProgressBar.setVisibility(View.INVISIBLE);
  }

  @Override
  protected void setText(CharSequence text) {
    mTextView.setText(text);
  }

  protected int getButtonResource(Type type) {
    int resource;
    // Size picks the drawable family and type picks the variant. For example, SMALL with BLANK
    // gives the small off-blank icon, and MEDIUM with ERROR falls to the medium disabled icon.
    switch (mSize) {
      case SMALL:
        switch (type) {
          case ON:
            resource = R.drawable.ic_plusone_small_on;
            break;
          case OFF:
            resource = R.drawable.ic_plusone_small_off;
            break;
          case BLANK:
            resource = R.drawable.ic_plusone_small_off_blank;
            break;
          default:
            resource = R.drawable.ic_plusone_small_disabled;
        }
        break;
      case MEDIUM:
        switch (type) {
          case ON:
            resource = R.drawable.ic_plusone_medium_on;
            break;
          case OFF:
            resource = R.drawable.ic_plusone_medium_off;
            break;
          case BLANK:
            resource = R.drawable.ic_plusone_medium_off_blank;
            break;
          default:
            resource = R.drawable.ic_plusone_medium_disabled;
        }
        break;
      case TALL:
        switch (type) {
          case ON:
            resource = R.drawable.ic_plusone_tall_on;
            break;
          case OFF:
            resource = R.drawable.ic_plusone_tall_off;
            break;
          case BLANK:
            resource = R.drawable.ic_plusone_tall_off_blank;
            break;
          default:
            resource = R.drawable.ic_plusone_tall_disabled;
        }
        break;
      case STANDARD:
      // Sharing the label with default makes STANDARD the fallback family for any size not listed
      // above.
      default:
        switch (type) {
          case ON:
            resource = R.drawable.ic_plusone_standard_on;
            break;
          case OFF:
            resource = R.drawable.ic_plusone_standard_off;
            break;
          case BLANK:
            resource = R.drawable.ic_plusone_standard_off_blank;
            break;
          default:
            resource = R.drawable.ic_plusone_standard_disabled;
        }
    }
    return resource;
  }
}
