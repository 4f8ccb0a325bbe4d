/*
 * Holds a count and a list of Person entries parsed from JSON through the @Key mappings, and
 * carries them across Android Parcels. The Parcel form is written and read in one fixed order: the
 * count, then the array length, then the typed array.
 */
package com.google.android.apps.pos.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.api.client.util.Key;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import java.util.Arrays;

/**
 * G+ Data API: The global counts bean for the plusones API.
 */
public class GlobalCounts implements Parcelable {

  /**
   * Rebuilds instances from a Parcel by delegating to the Parcel constructor, and sizes arrays for
   * Parcel's typed-array reads.
   */
  public static final Parcelable.Creator<GlobalCounts> CREATOR = new Parcelable.Creator<GlobalCounts>() {
    public GlobalCounts createFromParcel(Parcel in) {
      return new GlobalCounts(in);
    }

    public GlobalCounts[] newArray(int size) {
      return new GlobalCounts[size];
    }
  };

  @Key
  private Double count = 0d;

  /**
   * Filled from the JSON key "person"; defaults to an empty array so length-based code has an
   * array to work with.
   */
  @Key("person")
  private Person[] people = new Person[0];

  public GlobalCounts() { }

  public GlobalCounts(Parcel in) {
    readFromParcel(in);
  }

  public Double getCount() {
    return count;
  }

  public GlobalCounts setCount(Double count) {
    this.count = count;
    return this;
  }

  public boolean hasPeople() {
    return (people != null && people.length > 0);
  }

  public Person[] getPeople() {
    return people;
  }

  public GlobalCounts setPeople(Person[] people) {
    this.people = people;
    return this;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .addValue(getCount())
        .toString();
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(getCount(), Arrays.hashCode(getPeople()));
  }

  @Override
  public boolean equals(Object o) {
    boolean cmp = false;
    if (o instanceof GlobalCounts) {
      GlobalCounts gc = (GlobalCounts)o;
      cmp = Objects.equal(getCount(), gc.getCount()) &&
          Arrays.equals(getPeople(), gc.getPeople());
    } else {
      cmp = super.equals(o);
    }
    return cmp;
  }

  public int describeContents() {
    return 0;
  }

  public void writeToParcel(Parcel out, int flags) {
    out.writeDouble(count);
    // The length goes ahead of the elements because readFromParcel must allocate an array of
    // exactly this size before readTypedArray can fill it.
    out.writeInt(people.length);
    out.writeTypedArray(people, 1);
  }

  private void readFromParcel(Parcel in) {
    this.count = in.readDouble();
    // Reads mirror writeToParcel field by field; changing either order without the other misreads
    // every later value.
    this.people = new Person[in.readInt()];
    in.readTypedArray(people, Person.CREATOR);
  }
}
