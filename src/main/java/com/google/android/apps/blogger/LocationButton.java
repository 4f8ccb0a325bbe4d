/*
 * Composite button that shows two lines of location text beside an icon. onFinishInflate looks up
 * the three child views by id, and the setter methods then write text or an image into them. So
 * the setters work only after inflation has finished.
 */
package com.google.android.apps.blogger;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.common.base.Preconditions;

/**
 * Button showing two lines of location text and a location icon.
 */
public class LocationButton extends RelativeLayout {
    private ImageView mLocationIcon;

    private TextView mTopLineText;
    private TextView mBottomLineText;

    public LocationButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LocationButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LocationButton(Context context) {
        super(context);
    }

    /**
     * The child views exist only once inflation completes, so the fields stay null until this
     * runs.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Init fields
        mTopLineText = (TextView) findViewById(R.id.location_button_top_line);
        mBottomLineText = (TextView) findViewById(R.id.location_button_bottom_line);
        mLocationIcon = (ImageView) findViewById(R.id.location_on_off_icon);
    }

    public void showLocationIcon() {
        // This throws NullPointerException if it is called before onFinishInflate, or if the
        // inflated layout has no view with the icon id.
        Preconditions.checkNotNull(mLocationIcon);
        mLocationIcon.setImageResource(R.drawable.location_attached);
    }

    public void setTopText(String text) {
        Preconditions.checkNotNull(mTopLineText);
        mTopLineText.setText(text);
    }

    public void setBottomText(String text) {
        Preconditions.checkNotNull(mBottomLineText);
        mBottomLineText.setText(text);
    }
}
