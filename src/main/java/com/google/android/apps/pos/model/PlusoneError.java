/*
 * Carries an error reply: a numeric code, a message, and an array of Data entries with per-error
 * details, plus the response id held by PlusoneResponse. Both this class and its nested Data type
 * are Parcelable, and the outer writeToParcel hands the Data array to Parcel's typed-array
 * methods, which call Data's own writeToParcel and, on reading, Data.CREATOR. Reads must mirror
 * writes in order: superclass fields, code, data length, data entries, message.
 */
package com.google.android.apps.pos.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.api.client.util.Key;
import com.google.common.base.Objects;

import java.util.Arrays;

/**
 * G+ Data API: This class contains error codes information from the plusone API.
 */
public class PlusoneError extends PlusoneResponse implements Parcelable {

  public static final Parcelable.Creator<PlusoneError> CREATOR =
      new Parcelable.Creator<PlusoneError>() {

    public PlusoneError createFromParcel(Parcel in) {
      return new PlusoneError(in);
    }

    public PlusoneError[] newArray(int size) {
      return new PlusoneError[size];
    }
  };

  @Key
  private int code;

  /**
   * Defaults to an empty array so writeToParcel can take its length when no error details were
   * parsed.
   */
  @Key
  private Data[] data = new Data[0];

  @Key
  private String message;

  public PlusoneError() { }

  public PlusoneError(Parcel in) {
    readFromParcel(in);
  }

  public PlusoneError setResponseId(String responseId) {
    this.responseId = responseId;
    return this;
  }

  public int getCode() {
    return code;
  }

  public PlusoneError setCode(int code) {
    this.code = code;
    return this;
  }

  /**
   * False both for a null array and for an empty one.
   */
  public boolean hasData() {
    return (data != null && data.length > 0);
  }

  public Data[] getData() {
    return data;
  }

  public PlusoneError setData(Data[] data) {
    this.data = data;
    return this;
  }

  public String getMessage() {
    return message;
  }

  public PlusoneError setMessage(String message) {
    this.message = message;
    return this;
  }

  @Override
  public String toString() {
    // Produces the class name followed by code and message in brackets, so code 404 with message
    // "Not Found" yields "com.google.android.apps.pos.model.PlusoneError[404 Not Found]"; a null
    // message prints as "null".
    StringBuffer b = new StringBuffer();
    b.append(PlusoneError.class.getName())
      .append("[")
      .append(code)
      .append(" ")
      .append(message)
      .append("]");
    return b.toString();
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(getResponseId(), getCode(), Arrays.hashCode(getData()), getMessage());
  }

  @Override
  public boolean equals(Object o) {
    boolean cmp = false;
    if (o instanceof PlusoneError) {
      PlusoneError err = (PlusoneError)o;
      // getCode returns an int, which is boxed here so Objects.equal can compare it.
      cmp = Objects.equal(getResponseId(), err.getResponseId()) &&
          Objects.equal(getCode(), err.getCode()) &&
          Arrays.equals(getData(), err.getData()) &&
          Objects.equal(getMessage(), err.getMessage());
    } else {
      cmp = super.equals(o);
    }
    return cmp;
  }

  public int describeContents() {
    return 0;
  }

  public void writeToParcel(Parcel out, int flags) {
    super.writeToParcel(out, flags);
    out.writeInt(code);
    // The count precedes the entries because readFromParcel has to allocate the array at this size
    // before readTypedArray fills it.
    out.writeInt(data.length);
    out.writeTypedArray(data, 1);
    out.writeString(message);
  }

  protected void readFromParcel(Parcel in) {
    super.readFromParcel(in);
    this.code = in.readInt();
    // An entry count of 0 gives an empty array, so a parcel written with no details reads back
    // with hasData false.
    this.data = new Data[in.readInt()];
    in.readTypedArray(data, Data.CREATOR);
    this.message = in.readString();
  }

  /**
   * One error detail, with five string fields written to and read from a Parcel in declaration
   * order.
   */
  public static class Data implements Parcelable {

    public static final Parcelable.Creator<Data> CREATOR = new Parcelable.Creator<Data>() {
      public Data createFromParcel(Parcel in) {
        return new Data(in);
      }

      public Data[] newArray(int size) {
        return new Data[size];
      }
    };

    @Key
    private String domain;

    @Key
    private String location;

    @Key
    private String locationType;

    @Key
    private String message;

    @Key
    private String reason;

    public Data() { }

    public Data(Parcel in) {
      readFromParcel(in);
    }

    public String getDomain() {
      return domain;
    }

    public Data setDomain(String domain) {
      this.domain = domain;
      return this;
    }

    public String getLocation() {
      return location;
    }

    public Data setLocation(String location) {
      this.location = location;
      return this;
    }

    public String getLocationType() {
      return locationType;
    }

    public Data setLocationType(String locationType) {
      this.locationType = locationType;
      return this;
    }

    public String getMessage() {
      return message;
    }

    public Data setMessage(String message) {
      this.message = message;
      return this;
    }

    public String getReason() {
      return reason;
    }

    public Data setReason(String reason) {
      this.reason = reason;
      return this;
    }

    @Override
    public int hashCode() {
      return Objects.hashCode(getDomain(), getLocation(),
          getLocationType(), getMessage(), getReason());
    }

    @Override
    public boolean equals(Object o) {
      boolean cmp = false;
      if (o instanceof Data) {
        Data d = (Data)o;
        cmp = Objects.equal(getDomain(), d.getDomain()) &&
            Objects.equal(getLocation(), d.getLocation()) &&
            Objects.equal(getLocationType(), d.getLocationType()) &&
            Objects.equal(getMessage(), d.getMessage()) &&
            Objects.equal(getReason(), d.getReason());
      } else {
        cmp = super.equals(o);
      }
      return cmp;
    }

    public int describeContents() {
      return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
      // Null strings are allowed here; Parcel.writeString keeps null distinct from an empty
      // string.
      out.writeString(domain);
      out.writeString(location);
      out.writeString(locationType);
      out.writeString(message);
      out.writeString(reason);
    }

    private void readFromParcel(Parcel in) {
      // Order must match writeToParcel exactly, since Parcel fields are unnamed and read by
      // position.
      this.domain = in.readString();
      this.location = in.readString();
      this.locationType = in.readString();
      this.message = in.readString();
      this.reason = in.readString();
    }
  }
}
