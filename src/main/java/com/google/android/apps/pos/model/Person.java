/*
 * Carries the display name, id, profile URL and thumbnail URL of a person tied to a plusones
 * request, filled from JSON through the @Key fields and passed between Android components as a
 * Parcelable. CREATOR calls the Parcel constructor, which reads the four strings back in the order
 * writeToParcel wrote them.
 */
package com.google.android.apps.pos.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.api.client.util.Key;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

/**
 * G+ Data API: This class contains information of the Person that associated with
 * the plusones request.
 */
public class Person implements Parcelable {

  /**
   * Android calls this to rebuild a Person from a Parcel or to allocate a Person array of the
   * given size.
   */
  public static final Parcelable.Creator<Person> CREATOR = new Parcelable.Creator<Person>() {
    public Person createFromParcel(Parcel in) {
      return new Person(in);
    }

    public Person[] newArray(int size) {
      return new Person[size];
    }
  };

  @Key
  private String displayName;

  @Key
  private String id;

  @Key
  private String profileUrl;

  @Key
  private String thumbnailUrl;

  public Person() { }

  public Person(Parcel in) {
    readFromParcel(in);
  }

  public String getDisplayName() {
    return displayName;
  }

  /**
   * Each setter returns this, so a Person can be built in one chained expression.
   */
  public Person setDisplayName(String displayName) {
    this.displayName = displayName;
    return this;
  }

  public String getId() {
    return id;
  }

  public Person setId(String id) {
    this.id = id;
    return this;
  }

  public String getProfileUrl() {
    return profileUrl;
  }

  public Person setProfileUrl(String profileUrl) {
    this.profileUrl = profileUrl;
    return this;
  }

  public String getThumbnailUrl() {
    return thumbnailUrl;
  }

  public Person setThumbnailUrl(String thumbnailUrl) {
    this.thumbnailUrl = thumbnailUrl;
    return this;
  }

  @Override
  public String toString() {
    // Only the name and id are printed; the two URLs are left out of the text but still count for
    // equality.
    return MoreObjects.toStringHelper(this)
        .addValue(getDisplayName())
        .addValue(getId())
        .toString();
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(getDisplayName(), getId(), getProfileUrl(), getThumbnailUrl());
  }

  @Override
  public boolean equals(Object o) {
    boolean cmp = false;
    if (o instanceof Person) {
      Person p = (Person)o;
      cmp = Objects.equal(getDisplayName(), p.getDisplayName()) &&
          Objects.equal(getId(), p.getId()) &&
          Objects.equal(getProfileUrl(), p.getProfileUrl()) &&
          Objects.equal(getThumbnailUrl(), p.getThumbnailUrl());
    } else {
      // A non-Person argument falls back to Object identity, which cannot match this instance, so
      // the result is false.
      cmp = super.equals(o);
    }
    return cmp;
  }

  public int describeContents() {
    return 0;
  }

  public void writeToParcel(Parcel out, int flags) {
    // Strings go out as displayName, id, profileUrl, thumbnailUrl; readFromParcel must keep this
    // order, or values land in the wrong fields.
    out.writeString(displayName);
    out.writeString(id);
    out.writeString(profileUrl);
    out.writeString(thumbnailUrl);
  }

  private void readFromParcel(Parcel in) {
    displayName = in.readString();
    id = in.readString();
    profileUrl = in.readString();
    thumbnailUrl = in.readString();
  }
}
