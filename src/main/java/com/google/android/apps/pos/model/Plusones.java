/*
 * Holds an array of Plusone items plus a continuation token, on top of the response id from
 * PlusoneResponse. getItemIds reduces the items to their ids, and the Parcel form writes the
 * superclass fields, the token, the item count and then each Plusone through its own
 * writeToParcel.
 */
package com.google.android.apps.pos.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.api.client.util.Key;
import com.google.common.base.Objects;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * G+ Data API: A list of plusone beans from the plusones API.
 */
public class Plusones extends PlusoneResponse implements Parcelable {

  public static final Parcelable.Creator<Plusones> CREATOR = new Parcelable.Creator<Plusones>() {
    public Plusones createFromParcel(Parcel in) {
      return new Plusones(in);
    }

    public Plusones[] newArray(int size) {
      return new Plusones[size];
    }
  };

  @Key
  private String continuationToken;

  /**
   * Defaults to an empty array so hasItems, getItemIds and writeToParcel have an array to read
   * when no items were parsed.
   */
  @Key
  private Plusone[] items = new Plusone[0];

  public Plusones() { }

  public Plusones(Parcel in) {
    readFromParcel(in);
  }

  public Plusones setResponseId(String responseId) {
    this.responseId = responseId;
    return this;
  }

  public String getContinuationToken() {
    return continuationToken;
  }

  public Plusones setContinuationToken(String continuationToken) {
    this.continuationToken = continuationToken;
    return this;
  }

  public boolean hasItems() {
    return (items != null && items.length > 0);
  }

  public Plusone[] getItems() {
    return items;
  }

  public Plusones setItems(Plusone[] items) {
    this.items = items;
    return this;
  }

  /**
   * Collects ids in item order and drops null ones, so items with ids "a", null and "b" give ["a",
   * "b"]; with no items the result is an empty array, never null.
   */
  public String[] getItemIds() {
    String[] itemIds;
    if (!hasItems()) {
      itemIds = new String[0];
    } else {
      List<String> list = new ArrayList<String>();
      for (Plusone item : getItems()) {
        String id = item.getId();
        if (id != null) {
          list.add(id);
        }
      }
      itemIds = list.toArray(new String[0]);
    }
    return itemIds;
  }

  @Override
  public String toString() {
    // Prints only the items, through each Plusone's toString.
    return Arrays.toString(items);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(getResponseId(), getContinuationToken(), Arrays.hashCode(getItems()));
  }

  @Override
  public boolean equals(Object o) {
    boolean cmp = false;
    if (o instanceof Plusones) {
      Plusones p = (Plusones)o;
      cmp = Objects.equal(getResponseId(), p.getResponseId()) &&
          Objects.equal(getContinuationToken(), p.getContinuationToken()) &&
          Arrays.equals(getItems(), p.getItems());
    } else {
      cmp = super.equals(o);
    }
    return cmp;
  }

  public void writeToParcel(Parcel out, int flags) {
    super.writeToParcel(out, flags);
    out.writeString(continuationToken);
    out.writeInt(items.length);
    out.writeTypedArray(items, 1);
  }

  protected void readFromParcel(Parcel in) {
    super.readFromParcel(in);
    this.continuationToken = in.readString();
    // The array is sized from the written count before readTypedArray fills it using
    // Plusone.CREATOR.
    this.items = new Plusone[in.readInt()];
    in.readTypedArray(items, Plusone.CREATOR);
  }
}
