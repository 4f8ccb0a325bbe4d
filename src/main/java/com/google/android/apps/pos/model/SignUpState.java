/*
 * Describes the user's sign-up state: display name, email, profile image URL and a tri-state
 * signed-up flag, on top of the response id from PlusoneResponse. Parcel writes and reads follow
 * the same order, superclass fields first, and the flag is carried as a string so null survives.
 */
package com.google.android.apps.pos.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.api.client.util.Key;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

/**
 * G+ Data API: The sign up state for the user.
 */
public class SignUpState extends PlusoneResponse implements Parcelable {

  public static final Parcelable.Creator<SignUpState> CREATOR =
      new Parcelable.Creator<SignUpState>() {

    public SignUpState createFromParcel(Parcel in) {
      return new SignUpState(in);
    }

    public SignUpState[] newArray(int size) {
      return new SignUpState[size];
    }
  };

  /**
   * Filled from the JSON key "display_name" rather than the field name.
   */
  @Key("display_name")
  private String displayName;

  @Key
  private String email;

  /**
   * Starts false; null means the state is unknown, which isSignedUpKnown reports.
   */
  @Key
  private Boolean signedUp = false;

  @Key
  private String profileImageUrl;

  public SignUpState() { }

  public SignUpState(Parcel in) {
    readFromParcel(in);
  }

  public SignUpState setResponseId(String responseId) {
    this.responseId = responseId;
    return this;
  }

  public String getDisplayName() {
    return displayName;
  }

  public SignUpState setDisplayName(String displayName) {
    this.displayName = displayName;
    return this;
  }

  public String getEmail() {
    return email;
  }

  public SignUpState setEmail(String email) {
    this.email = email;
    return this;
  }

  public boolean isSignedUpKnown() {
    return (signedUp != null);
  }

  public Boolean isSignedUp() {
    return signedUp;
  }

  public SignUpState setSignedUp(Boolean signedUp) {
    this.signedUp = signedUp;
    return this;
  }

  public String getProfileImageUrl() {
    return profileImageUrl;
  }

  public SignUpState setProfileImageUrl(String profileImageUrl) {
    this.profileImageUrl = profileImageUrl;
    return this;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .addValue(getDisplayName())
        .addValue(signedUp)
        .toString();
  }

  @Override
  public int hashCode() {
    // Hashes fewer fields than equals compares, leaving out profileImageUrl; objects that are
    // equal still get the same hash.
    return Objects.hashCode(getResponseId(), getDisplayName(), getEmail(), isSignedUp());
  }

  @Override
  public boolean equals(Object o) {
    // The initial true is always replaced by one of the branches below.
    boolean cmp = true;
    if (o instanceof SignUpState) {
      SignUpState state = (SignUpState)o;
      cmp = Objects.equal(getResponseId(), state.getResponseId()) &&
          Objects.equal(getDisplayName(), state.getDisplayName()) &&
          Objects.equal(getEmail(), state.getEmail()) &&
          Objects.equal(isSignedUp(), state.isSignedUp()) &&
          Objects.equal(getProfileImageUrl(), state.getProfileImageUrl());
    } else {
      // For an argument that is not a SignUpState this defers to the superclass's equals.
      cmp = super.equals(o);
    }
    return cmp;
  }

  public void writeToParcel(Parcel out, int flags) {
    super.writeToParcel(out, flags);
    out.writeString(displayName);
    out.writeString(email);
    // true, false and null become "true", "false" and null, so readFromParcel can tell an unknown
    // state from false.
    out.writeString(signedUp == null ? null : String.valueOf(signedUp));
    out.writeString(profileImageUrl);
  }

  protected void readFromParcel(Parcel in) {
    super.readFromParcel(in);
    this.displayName = in.readString();
    this.email = in.readString();
    String signedUpStr = in.readString();
    // Boolean.valueOf returns true only for "true" ignoring case, so any other non-null string
    // reads back as false.
    if (signedUpStr != null) {
      this.signedUp = Boolean.valueOf(signedUpStr);
    } else {
      this.signedUp = null;
    }
    this.profileImageUrl = in.readString();
  }
}
