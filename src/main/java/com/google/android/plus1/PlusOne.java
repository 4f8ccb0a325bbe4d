package com.google.android.plus1;

import android.net.Uri;

import com.google.common.base.Objects;

import java.util.Collections;
import java.util.Set;

/**
 * A class that represents the plus one for a URI.
 */
public class PlusOne {
  public final Uri uri;
  public final Boolean value;
  public final Set<PlusOnePerson> plusOneFriends;
  public final int totalPlusOneCount;
  public final String abuseToken;

  /**
   * Creates a new PlusOne object.
   *
   * @param uri the URI the plus one is for.
   * @param value the value of the PlusOne.
   * @param plusOneFriends the set of PlusOneFriends who like this URI.
   * @param totalPlusOneCount the total number of people who have specified +1 to the URI.
   * @param abuseToken an abuse token.
   */
  public PlusOne(Uri uri, Boolean value, Set<PlusOnePerson> plusOneFriends, int totalPlusOneCount,
      String abuseToken) {
    // plusOneFriends becomes a read-only view of the caller's set, and null stays null. The
    // builder hands the same view back, and build wraps it again.
    this.uri = uri;
    this.value = value;
    if (plusOneFriends != null) {
      this.plusOneFriends = Collections.unmodifiableSet(plusOneFriends);
    } else {
      this.plusOneFriends = null;
    }
    this.totalPlusOneCount = totalPlusOneCount;
    this.abuseToken = abuseToken;
  }

  /**
   * Creates a new PlusOne object.
   *
   * @param uri the URI the plus one is for.
   * @param value the value of the PlusOne.
   * @param abuseToken an abuse token.
   */
  public PlusOne(Uri uri, Boolean value, String abuseToken) {
    // The count is 1 only when value is Boolean.TRUE; null and FALSE both give 0.
    this(uri, value, null, Boolean.TRUE.equals(value) ? 1 : 0, abuseToken);
  }

  @Override
  public boolean equals(Object o) {
    boolean equal;
    if (o instanceof PlusOne) {
      PlusOne other = (PlusOne) o;
      // abuseToken is left out of both equals and hashCode, so two objects that differ only in
      // token are equal and hash alike.
      equal = Objects.equal(uri, other.uri)
          && Objects.equal(value, other.value)
          && Objects.equal(plusOneFriends, other.plusOneFriends)
          && totalPlusOneCount == other.totalPlusOneCount;
    } else {
      // o is not a PlusOne here, so the Object identity check always yields false.
      equal = super.equals(o);
    }
    return equal;
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(uri, value, plusOneFriends, totalPlusOneCount);
  }

  @Override
  public String toString() {
    return String.format("URI=%s,+1=%s,totalCount=%s", uri, value, totalPlusOneCount);
  }

  /**
   * Builder for PlusOne objects.
   */
  public static class Builder {
    /**
     * The fields are public and unset fields keep their defaults: null references and a count of
     * 0.
     */
    public Uri uri;
    public Boolean value;
    public Set<PlusOnePerson> plusOneFriends;
    public int totalPlusOneCount;
    public String abuseToken;

    /**
     * Sets the URI the plus one is for.
     *
     * @param uri the URI of the plus one.
     * @return this builder.
     */
    public Builder setUri(Uri uri) {
      this.uri = uri;
      return this;
    }

    /**
     * Sets the value of the plus one.
     *
     * @param value the value of the plus one.
     * @return this builder.
     */
    public Builder setValue(Boolean value) {
      this.value = value;
      return this;
    }

    /**
     * Sets the friends who have specified +1 to the URI.
     *
     * @param plusOneFriends the set of PlusOnePersons who like this URI.
     * @return this builder.
     */
    public Builder setPlusOneFriends(Set<PlusOnePerson> plusOneFriends) {
      this.plusOneFriends = plusOneFriends;
      return this;
    }

    /**
     * Sets the total number of +1s.
     *
     * @param totalPlusOneCount the total number of people who have specified +1 to the URI.
     * @return this builder.
     */
    public Builder setTotalPlusOneCount(int totalPlusOneCount) {
      this.totalPlusOneCount = totalPlusOneCount;
      return this;
    }

    /**
     * Sets the abuse token associated with the plus one.
     *
     * @param abuseToken the abuse token.
     * @return this builder.
     */
    public Builder setAbuseToken(String abuseToken) {
      this.abuseToken = abuseToken;
      return this;
    }

    /**
     * Creates a new PlusOne builder.
     */
    public Builder() {
    }

    /**
     * Creates a PlusOne builder initialized with the values in {@code plusOne}.
     *
     * @param plusOne the PlusOne to initialize the builder with.
     */
    public Builder(PlusOne plusOne) {
      this.uri = plusOne.uri;
      this.value = plusOne.value;
      this.plusOneFriends = plusOne.plusOneFriends;
      this.totalPlusOneCount = plusOne.totalPlusOneCount;
      this.abuseToken = plusOne.abuseToken;
    }

    /**
     * Builds and returns a new PlusOne object.
     * @return a PlusOne object.
     */
    public PlusOne build() {
      return new PlusOne(uri, value, plusOneFriends, totalPlusOneCount, abuseToken);
    }
  }
}
