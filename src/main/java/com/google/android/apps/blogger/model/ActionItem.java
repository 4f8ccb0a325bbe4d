package com.google.android.apps.blogger.model;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/*
 * This class represents a single action item on the Action Bar.
 */
public class ActionItem {
    private Drawable mIcon;
    private Bitmap mThumb;
    private String mTitle;
    private boolean mSelected;

    /**
     * Constructor
     */
    public ActionItem() {}

    public ActionItem(Drawable icon) {
        mIcon = icon;
    }

    /**
     * Set action title
     * 
     * @param title action title
     */
    public void setTitle(String title) {
        mTitle = title;
    }

    /**
     * Get action title
     * 
     * @return action title
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * Set action icon
     * 
     * @param icon {@link Drawable} action icon
     */
    public void setIcon(Drawable icon) {
        mIcon = icon;
    }

    /**
     * Get action icon
     * 
     * @return {@link Drawable} action icon
     */
    public Drawable getIcon() {
        return mIcon;
    }

    /**
     * Sets whether or not this action item is currently in a 'selected' state.
     *
     * @param selected Whether or not the action should be rendered as 'selected'.
     */
    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    /**
     * @return True if this action item is currently selected, false otherwise.
     */
    public boolean isSelected() {
        return mSelected;
    }

    /**
     * Set thumb
     * 
     * @param thumb Thumb image
     */
    public void setThumb(Bitmap thumb) {
        mThumb = thumb;
    }

    /**
     * Get thumb image
     * 
     * @return Thumb image
     */
    public Bitmap getThumb() {
        return mThumb;
    }
}
