package com.google.android.plus1;

import com.google.common.base.Objects;

/**
 * Contains information about the person of the provided account
 */
public class PlusOnePerson {
  /** The person's display name.*/
  public final String displayName;
  
  /** An URL to the profile picture thumbnail.*/
  public final String thumbnailUrl;
  
  /**
   * @param displayName The display name to show in the UI.
   * @param thumbnailUrl a link to the user profile's thumbnail image.
   */
  public PlusOnePerson(String displayName, String thumbnailUrl) {
    this.displayName = displayName;
    this.thumbnailUrl = thumbnailUrl;
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(displayName, thumbnailUrl);
  }
  
  @Override
  public boolean equals(Object o) {
    if (o instanceof PlusOnePerson) {
      PlusOnePerson other = (PlusOnePerson) o;
      return Objects.equal(displayName, other.displayName)
          && Objects.equal(thumbnailUrl, other.thumbnailUrl);
    } else {
      return super.equals(o);
    }
  }
  
  @Override
  public String toString() {
    return String.format("displayName=%s,thumbnailUrl=%s", displayName, thumbnailUrl);
  }
}
