package com.google.android.apps.pos.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * G+ Data API: the base of the beans answered by the plusones API. It carries the id of
 * the request item the bean answers.
 */
public abstract class PlusoneResponse implements Parcelable {

  protected String responseId;

  public String getResponseId() {
    return responseId;
  }

  public int describeContents() {
    return 0;
  }

  public void writeToParcel(Parcel out, int flags) {
    out.writeString(responseId);
  }

  protected void readFromParcel(Parcel in) {
    this.responseId = in.readString();
  }
}
