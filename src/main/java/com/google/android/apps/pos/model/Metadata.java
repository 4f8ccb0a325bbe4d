/*
 * Holds the title, type and global counts of a plusone result, filled from JSON through the @Key
 * fields and passed between Android components as a Parcelable. CREATOR calls the Parcel
 * constructor, which reads the fields back in the order writeToParcel wrote them.
 */
package com.google.android.apps.pos.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.api.client.util.Key;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

/**
 * G+ Data API: The metadata bean for the plusone API.
 */
public class Metadata implements Parcelable {

  /**
   * Android uses this to rebuild a Metadata from a Parcel or to allocate a Metadata array of the
   * given size.
   */
  public static final Parcelable.Creator<Metadata> CREATOR = new Parcelable.Creator<Metadata>() {
    public Metadata createFromParcel(Parcel in) {
      return new Metadata(in);
    }

    public Metadata[] newArray(int size) {
      return new Metadata[size];
    }
  };

  /**
   * Starts non-null, so hasGlobalCounts is false only after a null is set or read back from a
   * Parcel.
   */
  @Key
  private GlobalCounts globalCounts = new GlobalCounts();

  @Key
  private String title;

  @Key
  private String type;

  public Metadata() { }

  public Metadata(Parcel in) {
    readFromParcel(in);
  }

  public boolean hasGlobalCounts() {
    return (globalCounts != null);
  }

  public GlobalCounts getGlobalCounts() {
    return globalCounts;
  }

  public Metadata setGlobalCounts(GlobalCounts globalCounts) {
    this.globalCounts = globalCounts;
    return this;
  }

  public String getTitle() {
    return title;
  }

  public Metadata setTitle(String title) {
    this.title = title;
    return this;
  }

  public String getType() {
    return type;
  }

  public Metadata setType(String type) {
    this.type = type;
    return this;
  }

  @Override
  public String toString() {
    // Only the title is printed, although equality compares all three fields.
    return MoreObjects.toStringHelper(this)
        .addValue(getTitle())
        .toString();
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(getGlobalCounts(), getTitle(), getType());
  }

  @Override
  public boolean equals(Object o) {
    boolean cmp = false;
    if (o instanceof Metadata) {
      Metadata md = (Metadata)o;
      cmp = Objects.equal(getGlobalCounts(), md.getGlobalCounts()) &&
          Objects.equal(getTitle(), md.getTitle()) &&
          Objects.equal(getType(), md.getType());
    } else {
      // A non-Metadata argument falls back to Object identity, which cannot match this instance,
      // so the result is false.
      cmp = super.equals(o);
    }
    return cmp;
  }

  public int describeContents() {
    return 0;
  }

  public void writeToParcel(Parcel out, int flags) {
    // The order globalCounts, title, type must match readFromParcel, since a Parcel carries no
    // field names.
    out.writeParcelable(globalCounts, 1);
    out.writeString(title);
    out.writeString(type);
  }

  private void readFromParcel(Parcel in) {
    this.globalCounts = in.readParcelable(GlobalCounts.class.getClassLoader());
    this.title = in.readString();
    this.type = in.readString();
  }
}
