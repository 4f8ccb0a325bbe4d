package com.google.android.apps.blogger.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.apps.blogger.R;
import com.google.android.apps.blogger.utils.Graphics;

/**
 * Represents several panels arranged horizontally inside a carousel. Each panel has a title
 * shown in a strip on top. The title of the selected panel is bold when it is close to the
 * center. Titles of the neighbouring panels are not bold and are located near the edge of the
 * strip on the same side as the panel.
 *
 */
public class SlidingPanel extends ScrollableViewGroup implements View.OnClickListener, CarouselSetter {

    public static final String CAROUSEL_ROOT_TAG = "carousel_";

    private final static int TEXT_SHADOW_COLOR = 0xFFFFFFFF;
    private final static int TEXT_COLOR = 0xFF000000;
    private static final int CHEVRON_COLOR = 0xFF7A7878;
    private static final int BACKGROUND_COLOR = 0xFFDADADA;
    private static final int ARROW_COLOR = 0xFFFAFAFA;
    private static final int BOTTOM_LINE_COLOR = 0x33666666;

    private final static int EXTRA_MARGIN_FOR_CLICK_ZONE = 7;

    private final static int CHEVRON_HEIGHT_DIPS = 4;
    private static final int STRIP_HEIGHT_DIPS = 25;
    private static final int ARROW_HEIGHT_DIPS = 6;
    private static final int GUTTER_WIDTH_DIPS = 12;

    private final int mStripHeight;
    private final int mArrowHeight;
    private final int mChevronHeight;
    private final int mTextHeight;

    /**
     * The width of the chevron.
     */
    private final int mChevronWidth;

    /**
     * The arrow is the triangle that points up below the selected tab
     */
    private final int mArrowWidth;

    private final Paint mStripPaint;
    private Paint mStripBackgroundPaint;
    private Paint mBottomLinePaint;
    private final Path mArrowPath;
    private final Paint mArrowPaint;
    private final Path mChevronPath;
    private final Paint mChevronPaint;
    private final Paint[] mTextPaint;

    /**
     * Width of the margin on the left and right of the strip, outside of the titles.
     */
    private final int mGutterWidth;

    private int mArrowX;
    private int mArrowY;
    private int mTextY;
    private int mChevronY;
    private final int[] mChevronX;

    private int mRightStripEdge;

    private int mPanelWidth;
    private int mPanelHeight;

    private final PanelTitle[] mPanelTitles;
    private final PanelTitle mLeftTitle;
    private final PanelTitle mMiddleTitle;
    private final PanelTitle mRightTitle;

    private int mFirstVisiblePanel = -1;
    private int mLastVisiblePanel = -1;
    private int mCenterPanel = -1;
    /**
     * -1 means no panel has been selected since the last setPanels().
     */
    private int mSelectedPanel = -1;
    private int mPanelCount = 0;

    private String[] mTitles = new String[0];
    private int[][] mTitleWidths = new int[0][0];
    private View[] mAllPanels;

    private OnPanelSelectedListener mPanelSelectedListener;

    private boolean mIsFirstRun = true;

    /**
     * X and Y of the last ACTION_UP, in view coordinates.
     */
    private final float[] mLastUpPosition = { 0f, 0f };

    /**
     * Four line segments of (x0, y0, x1, y1) each, drawn by Canvas.drawLines().
     */
    private float[] mBottomLinePoints = new float[4 * 4];

    /**
     * A listener for events of selecting a new panel.
     */
    public interface OnPanelSelectedListener {

        /**
         * Called when a new panel in a sliding panel is selected.
         */
        public void onPanelSelected(View panel);
    }

    /**
     * Called when the view is inflated.
     */
    public SlidingPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrolling(false);
        mStripHeight = Graphics.getScaledSize(context, STRIP_HEIGHT_DIPS);
        mArrowHeight = Graphics.getScaledSize(context, ARROW_HEIGHT_DIPS);
        // For an arrow height of 6 px, the width is round(15.6) = 16.
        mArrowWidth = Math.round(mArrowHeight * 2.6f);
        mChevronHeight = Graphics.getScaledSize(context, CHEVRON_HEIGHT_DIPS);
        mChevronWidth = Math.round(mChevronHeight * 0.3f);
        mChevronX = new int[2];
        mGutterWidth = Graphics.getScaledSize(context, GUTTER_WIDTH_DIPS);

        mStripPaint = new Paint();
        Bitmap stripeDrawable = BitmapFactory.decodeResource(
                context.getResources(), R.drawable.widgets_white_diagonal_line_tile);
        mStripPaint.setShader(new BitmapShader(
                stripeDrawable, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));

        mStripBackgroundPaint = new Paint();
        mStripBackgroundPaint.setColor(BACKGROUND_COLOR);

        mBottomLinePaint = new Paint();
        mBottomLinePaint.setColor(BOTTOM_LINE_COLOR);
        mBottomLinePaint.setAntiAlias(true);
        mBottomLinePaint.setStrokeWidth(Graphics.getScaledSize(context, 2));

        mArrowPath = new Path();
        mArrowPath.moveTo(mArrowWidth / 2, 0);
        mArrowPath.lineTo(0, mArrowHeight);
        mArrowPath.lineTo(mArrowWidth, mArrowHeight);
        mArrowPath.lineTo(mArrowWidth / 2, 0);
        mArrowPaint = new Paint();
        mArrowPaint.setColor(ARROW_COLOR);
        mArrowPaint.setAntiAlias(true);

        mChevronPath = new Path();
        mChevronPath.moveTo(mChevronWidth, mChevronHeight);
        mChevronPath.lineTo(0, mChevronHeight / 2);
        mChevronPath.lineTo(mChevronWidth, 0);
        mChevronPaint = new Paint();
        mChevronPaint.setColor(CHEVRON_COLOR);
        mChevronPaint.setAntiAlias(true);
        mChevronPaint.setStyle(Paint.Style.STROKE);
        mChevronPaint.setStrokeWidth(2.0f);

        // Index 0 is the regular paint for side titles and the unhighlighted middle title. Index 1
        // is bold, for the highlighted middle title. mTitleWidths uses the same indices.
        mTextPaint = new Paint[] {
            createTextPaint(Typeface.DEFAULT, CHEVRON_COLOR),
            createTextPaint(Typeface.DEFAULT_BOLD, TEXT_COLOR)
        };
        // Measured with the regular paint. mTextY uses it to centre the glyphs vertically in the
        // strip.
        mTextHeight = Graphics.getTextHeight("X", mTextPaint[0]);

        mPanelTitles = new PanelTitle[3];
        for (int i = 0; i < mPanelTitles.length; i++) {
            mPanelTitles[i] = new PanelTitle();
        }
        mLeftTitle = mPanelTitles[0];
        mMiddleTitle = mPanelTitles[1];
        mRightTitle = mPanelTitles[2];

        setOnClickListener(this);
    }

    /**
     * Sets the panel titles and views that correspond to each panel.
     *
     * @param titles contains titles to be displayed in the sliding panel
     * @param panels are the views shown for each title
     */
    public void setPanels(String[] titles, View[] panels) {
        removeAllViews();
        // Assumes panels has at least as many entries as titles. Only the first titles.length
        // panels are added.
        mAllPanels = new View[titles.length];
        mTitles = titles;
        mTitleWidths = new int[titles.length][2];
        for (int i = 0; i < mTitles.length; i++) {
            mTitleWidths[i][0] = Graphics.getTextWidth(mTitles[i], mTextPaint[0]);
            mTitleWidths[i][1] = Graphics.getTextWidth(mTitles[i], mTextPaint[1]);

            View panel = panels[i];
            // Tag is the prefix plus the index, e.g. "carousel_0" for the first panel.
            panel.setTag(CAROUSEL_ROOT_TAG + i);
            panel.setVisibility(View.INVISIBLE);
            addView(panel);
            mAllPanels[i] = panel;
        }
        mPanelCount = mTitles.length;
        // Reset, so the next selection of any index, including 0, notifies the listener.
        mSelectedPanel = -1;
    }

    public View getPanel(int position) {
        return mAllPanels[position];
    }

    /**
     * Selects the panel at the specified index. The operation can be animated.
     */
    public void setSelectedPanel(int panelIndex) {
        // Before the first layout the width is 0, so only the selection is stored. onLayout()
        // scrolls to it once the size is known.
        if (mPanelWidth != 0) {
            smoothScrollTo(mPanelWidth * panelIndex);
        }
        updateSelectedPanel(panelIndex);
    }

    public void setOnPanelSelectedListener(OnPanelSelectedListener listener) {
        mPanelSelectedListener = listener;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mPanelCount == 0 || mLeftTitle == null) {
            return;
        }

        final int panelLeft = getScrollX();

        if (changed) {
            // Force a re-calculation of the current selected panel in update() if needed.
            mCenterPanel = -1;
            mPanelWidth = r - l;
            mPanelHeight = b - t - mStripHeight;
            mRightStripEdge = mPanelWidth - mGutterWidth;
            mArrowX = mPanelWidth / 2 - mArrowWidth / 2;
            mArrowY = mStripHeight - mArrowHeight;
            mTextY = mStripHeight / 2 + mTextHeight / 2;
            mChevronX[0] = mGutterWidth / 2;
            mChevronX[1] = mRightStripEdge + mGutterWidth / 2;
            mChevronY = mStripHeight / 2 - mChevronHeight / 2 + 1;
        }

        int panelLeftEdge = 0;
        int panelTopEdge = mStripHeight;
        int panelBottom = panelTopEdge + mPanelHeight;
        for (int i = 0; i < mPanelCount; i++) {
            View child = getChildAt(i);
            child.layout(panelLeftEdge, panelTopEdge, panelLeftEdge + mPanelWidth, panelBottom);
            panelLeftEdge += mPanelWidth;
        }

        // Scrolling stops with the last panel filling the view.
        setScrollLimits(0, mPanelWidth * (mPanelCount - 1));

        // (x0, y0, x1, y1) for each segment
        float centerPoint = (float) mPanelWidth / 2;
        float arrowWidthOverTwo = (float) mArrowWidth / 2;
        // The bottom line runs to the arrow, around it and on to the right edge.
        // Each segment starts where the previous one ended, since Canvas.drawLines()
        // draws separate segments.
        mBottomLinePoints[0] = 0;
        mBottomLinePoints[1] = mStripHeight;
        mBottomLinePoints[2] = centerPoint - arrowWidthOverTwo;
        mBottomLinePoints[3] = mStripHeight;

        mBottomLinePoints[4] = mBottomLinePoints[2];
        mBottomLinePoints[5] = mBottomLinePoints[3];
        // Apex of the arrow: half the arrow width in from the left base corner, at the arrow's
        // top.
        mBottomLinePoints[6] = mBottomLinePoints[2] + mArrowWidth / 2;
        mBottomLinePoints[7] = mStripHeight - mArrowHeight;

        mBottomLinePoints[8] = mBottomLinePoints[6];
        mBottomLinePoints[9] = mBottomLinePoints[7];
        mBottomLinePoints[10] = centerPoint + arrowWidthOverTwo;
        mBottomLinePoints[11] = mStripHeight;

        mBottomLinePoints[12] = mBottomLinePoints[10];
        mBottomLinePoints[13] = mBottomLinePoints[11];
        float right = mPanelWidth;
        mBottomLinePoints[14] = right;
        mBottomLinePoints[15] = mStripHeight;

        update(panelLeft);

        // After a size change, returns to the selected panel at the new width. This is also where
        // a selection made before the first layout takes effect.
        if (changed) {
            int newScrollX = mSelectedPanel * mPanelWidth;
            if (newScrollX != panelLeft) {
                scrollTo(newScrollX);
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);

        int childHeight = height - mStripHeight;
        int childSpecWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        // Each panel gets the full width and at most the height left below the strip.
        int childSpecHeight = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.AT_MOST);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childSpecWidth, childSpecHeight);
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        if (mPanelCount == 0) {
            return;
        }
        int scrollX = getScrollX();

        // Draw the strip and its markings (the left and right chevrons, the titles, the
        // highlighting of the centered title (if any), and the arrow below it), then draw the
        // children (this is done by super.dispatchDraw()).

        canvas.save();
        // Undoes the scroll, so the strip stays fixed while the panels beneath it move.
        canvas.translate(scrollX, 0f);  // translate relative to the top left of the panel

        // Draw the solid colored strip
        canvas.drawRect(0, 0, mPanelWidth, mStripHeight, mStripBackgroundPaint);
        canvas.drawRect(0, 0, mPanelWidth, mStripHeight, mStripPaint);
        canvas.drawLines(mBottomLinePoints, mBottomLinePaint);

        // Draw the arrow underneath the current panel title
        canvas.translate(mArrowX, mArrowY);
        canvas.drawPath(mArrowPath, mArrowPaint);
        canvas.translate(-mArrowX, -mArrowY);

        // Draw the left title if there is one
        if (mLeftTitle.text != null) {
            drawStripText(0, mTextPaint[0], canvas);
            canvas.translate(mChevronX[0], mChevronY);
            canvas.drawPath(mChevronPath, mChevronPaint);
            canvas.translate(-mChevronX[0], -mChevronY);
        }

        // Draw the middle title
        if (mMiddleTitle.text != null) {
            // Draw highlighted text if we're close enough to the middle
            if (isHighlighted(scrollX)) {
                drawStripText(1, mTextPaint[1], canvas);
            } else {
                drawStripText(1, mTextPaint[0], canvas);
            }
        }

        // Draw the right title if there is one
        if (mRightTitle.text != null) {
            drawStripText(2, mTextPaint[0], canvas);
            // Inverted chevron to the right
            canvas.save();
            canvas.translate(mChevronX[1], mChevronY);
            // The chevron path points left. Mirroring it around mChevronX[1], the centre of the
            // right gutter, makes it point right.
            canvas.scale(-1f, 1f);
            canvas.drawPath(mChevronPath, mChevronPaint);
            canvas.restore();
        }

        canvas.restore();

        canvas.save();
        // Children are drawn after the strip.
        super.dispatchDraw(canvas);
        canvas.restore();

        if (mIsFirstRun) {
            updateVisibility(getChildAt(0), View.VISIBLE);
            // Make the second panel "visible" so we force it to load data
            update(1);
            mIsFirstRun = false;
        }
    }

    @Override
    public void preventDragStart(boolean value) {
        setPreventDragStart(value);
    }

    @Override
    public void onScrollChanged(int newScroll, int oldScroll, int t, int oldt) {
        update(newScroll);
    }

    /**
     * Called when the horizontal scrolling position of the view changes.
     */
    private void update(int scroll) {
        // Update visibility of two of the panels based on the scroll position of the view
        int newFirstVisible = scroll / mPanelWidth;
        // A scroll that is an exact multiple of the width shows one panel. Any remainder shows the
        // next panel too. With width 480, scroll 960 shows panel 2 only; scroll 961 shows panels 2
        // and 3.
        int newLastVisible = (scroll % mPanelWidth) == 0 ? newFirstVisible : newFirstVisible + 1;
        if (newFirstVisible != mFirstVisiblePanel || newLastVisible != mLastVisiblePanel) {
            mFirstVisiblePanel = newFirstVisible;
            mLastVisiblePanel = newLastVisible;

            // Make sure all views except the two visible ones are actually not shown.
            for (int i = 0; i < mPanelCount; i++) {
                // Every child must be a PostListView, or this cast throws. setPanels() accepts any
                // View, so callers must pass PostListView panels.
                PostListView panel = (PostListView) getChildAt(i);
                if (i >= mFirstVisiblePanel && i <= mLastVisiblePanel) {
                    updateVisibility(panel, View.VISIBLE);
                    // Reload the data in the visible panels while two of them are on screen.
                    if (mFirstVisiblePanel != mLastVisiblePanel) {
                        panel.getAdapter().notifyDataSetChanged();
                    }
                } else {
                    updateVisibility(panel, View.INVISIBLE);
                }
            }
        }

        // Round mCenterPanel to the closest integer, giving preference to the panel on the right
        // in case both distances are equal when we're in the middle of two panels.
        int currentPanelIndex = (mPanelWidth / 2 + scroll) / mPanelWidth;
        // Clamps the index so a scroll beyond the last panel still names a real panel and title.
        if (currentPanelIndex > mPanelCount - 1) {
            currentPanelIndex = mPanelCount - 1;
        }

        if (currentPanelIndex != mCenterPanel) {
            mCenterPanel = currentPanelIndex;

            // Display left and right titles if there are panels in those positions.
            int leftPos = mCenterPanel - 1;
            if (mCenterPanel > 0) {
                mLeftTitle.text = mTitles[leftPos];
                mLeftTitle.textWidth = mTitleWidths[leftPos][0];
            } else {
                mLeftTitle.text = null;
                mLeftTitle.textWidth = 0;
            }
            mLeftTitle.textX = mGutterWidth;

            if (mCenterPanel < mTitles.length) {
                mMiddleTitle.text = mTitles[mCenterPanel];
            }

            int rightPos = mCenterPanel + 1;
            if (rightPos < mPanelCount) {
                mRightTitle.text = mTitles[rightPos];
                mRightTitle.textWidth = mTitleWidths[rightPos][0];
                mRightTitle.textX = mRightStripEdge - mTitleWidths[rightPos][0];
            } else {
                mRightTitle.text = null;
                mRightTitle.textWidth = 0;
            }
        }

        int panelEdge = mCenterPanel * mPanelWidth;
        int centerX = mPanelWidth / 2 - (scroll - panelEdge);
        // The bold width is used only while highlighted. This keeps centering and clipping
        // consistent with the paint dispatchDraw() will choose.
        int textWidth = mTitleWidths[mCenterPanel][isHighlighted(scroll) ? 1 : 0];
        mMiddleTitle.textWidth = textWidth;
        mMiddleTitle.textX = centerX - (textWidth / 2);
        // Keeps the sliding middle title inside the gutters, so it stops at the strip edge instead
        // of scrolling off.
        if (mMiddleTitle.textX < mGutterWidth) {
            mMiddleTitle.textX = mGutterWidth;
        } else if (mMiddleTitle.textX > mRightStripEdge - textWidth) {
            mMiddleTitle.textX = mRightStripEdge - textWidth;
        }

        for (PanelTitle panelTitle : mPanelTitles) {
            panelTitle.updateClickableLimits();
        }
    }

    public void updateVisibility(View oldView, int newVisibility) {
        // Skips setVisibility() when the value is already set, so repeated updates during a scroll
        // change nothing.
        if (oldView.getVisibility() != newVisibility) {
            oldView.setVisibility(newVisibility);
        }
    }

    /**
     * The center title is highlighted while the scroll position is within twice the arrow
     * width of the centered panel.
     */
    private boolean isHighlighted(int scroll) {
        // Highlight window is strictly within two arrow widths of the centered panel. With an
        // arrow width of 16, scroll offsets -31 to 31 are bold.
        int panelEdge = mCenterPanel * mPanelWidth;
        return (scroll - panelEdge) > -2 * mArrowWidth
                && (scroll - panelEdge) < 2 * mArrowWidth;
    }

    @Override
    protected void onScrollFinished(int lastVelocity) {
        final float panelPosition = (float)getScrollX() / mPanelWidth;
        // Negative velocity rounds down, and zero or positive rounds up. With width 480 and
        // scrollX 700 (1.458), a negative velocity settles on panel 1 and any other on panel 2.
        int nextPanel = lastVelocity < 0 ?
                (int) Math.floor(panelPosition) :
                (int) Math.ceil(panelPosition);

        smoothScrollToPanelIndex(nextPanel);
    }

    private void smoothScrollToPanelIndex(int panelIndex) {
        smoothScrollTo(panelIndex * mPanelWidth);
        updateSelectedPanel(panelIndex);
    }

    /**
     * Notifies the listener about the selection of a new panel if that's the case.
     */
    private void updateSelectedPanel(int panelIndex) {
        // Notify the listener about the selection of the panel.
        if (mSelectedPanel != panelIndex) {
            mSelectedPanel = panelIndex;
            if (mPanelSelectedListener != null) {
                mPanelSelectedListener.onPanelSelected(getChildAt(mSelectedPanel));
            }
        }
    }

    public int getSelectedPanel() {
        return mSelectedPanel;
    }

    private void drawStripText(int titleIndex, Paint textPaint, Canvas canvas) {
        canvas.drawText(mPanelTitles[titleIndex].text, mPanelTitles[titleIndex].textX, mTextY,
                textPaint);
    }

    private Paint createTextPaint(Typeface typeface, int color) {
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setTypeface(typeface);
        // Depends on mStripHeight, so the constructor must assign it before calling this. A 25 px
        // strip gives round(11.9) = 12.
        paint.setTextSize(Math.round((float)mStripHeight / 2.1f));
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setShadowLayer(0.5f, 0.5f, 0.5f, TEXT_SHADOW_COLOR);
        paint.setAntiAlias(true);

        return paint;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Recorded before super.onTouchEvent(), which triggers the click. onClick() receives
            // no coordinates and reads them from here.
            mLastUpPosition[0] = event.getX();
            mLastUpPosition[1] = event.getY();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onClick(View v) {
        // Don't do anything if the Y coordinate of the click happened below the strip.
        if (mLastUpPosition[1] > mStripHeight) {
            return;
        }

        float x = mLastUpPosition[0];
        int selectedPanel = getSelectedPanel();

        // The left title takes any click left of its right limit, so the gutter and chevron count
        // too. The right title works the same way. Both move relative to mSelectedPanel, not the
        // panel under the arrow.
        if (mLeftTitle.containsClickPoint(0, x)) {
            smoothScrollToPanelIndex(selectedPanel - 1);
        } else if (mRightTitle.containsClickPoint(2, x)) {
            smoothScrollToPanelIndex(selectedPanel + 1);
        }
    }

    /**
     * Represents information about the title displayed for a panel at the top of the sliding panel.
     */
    private static class PanelTitle {
        String text = null;
        int textWidth;
        int textX;
        int leftClickableLimit;
        int rightClickableLimit;

        void updateClickableLimits() {
            // The click margin is 7 raw pixels; unlike the other sizes, it is not scaled by
            // density.
            rightClickableLimit = textX + textWidth + EXTRA_MARGIN_FOR_CLICK_ZONE;
            leftClickableLimit = textX - EXTRA_MARGIN_FOR_CLICK_ZONE;
        }

        /**
         * Returns true if we're close enough or inside the title to consider it to be part of
         * a click
         *
         * @param alignment The position of the title: "LEFT", "MIDDLE" or "RIGHT" (0, 1 or 2)
         * @param clickX The X coordinate of the click. The left edge of the panel is 0.
         */
        private boolean containsClickPoint(int alignment, float clickX) {
            if (text == null) {
                return false;
            }

            // 0 is the left title, 1 the middle and 2 the right. Side titles extend their zone to
            // the strip edge on their side.
            switch(alignment) {
                case 1:
                    return (clickX >= leftClickableLimit) && (clickX <= rightClickableLimit);
                case 0:
                    return (clickX <= rightClickableLimit);
                case 2:
                    return (clickX >= leftClickableLimit);
                default:
                    return false;
            }
        }
    }
}
