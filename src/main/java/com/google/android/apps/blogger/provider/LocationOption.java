package com.google.android.apps.blogger.provider;

import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A choice in the location picker: a title, a subtitle and an icon, and what
 * picking it does.
 */
public abstract class LocationOption implements Parcelable {
  private final String mTitle;
  private final String mSubtitle;
  private final int mIconRes;

  public LocationOption(String title, String subtitle, int iconRes) {
    mTitle = title;
    mSubtitle = subtitle;
    mIconRes = iconRes;
  }

  public String getTitle() {
    return mTitle;
  }

  public String getSubtitle() {
    return mSubtitle;
  }

  public int getIcon() {
    return mIconRes;
  }

  /** Shows this option in a row of the picker. */
  public void configureViews(TextView titleView, TextView subtitleView, ImageView iconView) {
    titleView.setText(mTitle);
    subtitleView.setText(mSubtitle);
    iconView.setImageResource(mIconRes);
  }

  /** The object behind this option, if any. */
  public Object item() {
    return null;
  }

  /** Applies this option once it is picked. */
  public abstract void onClick();

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(mTitle);
    dest.writeString(mSubtitle);
    dest.writeInt(mIconRes);
  }

  /** Rebuilds the shown part of an option; what picking it does stays with the sender. */
  public static final Parcelable.Creator<LocationOption> CREATOR =
      new Parcelable.Creator<LocationOption>() {
        @Override
        public LocationOption createFromParcel(Parcel in) {
          return new LocationOption(in.readString(), in.readString(), in.readInt()) {
            @Override
            public void onClick() {
            }
          };
        }

        @Override
        public LocationOption[] newArray(int size) {
          return new LocationOption[size];
        }
      };
}
