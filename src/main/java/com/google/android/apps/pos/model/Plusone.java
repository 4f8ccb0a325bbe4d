/*
 * Represents one plusone entry: an id, a kind, an abuse token, nested Metadata, and whether the
 * viewer set it, on top of the response id kept by PlusoneResponse. Convenience getters reach
 * through Metadata into GlobalCounts for the count and people. Parcel writes start with the
 * superclass fields, and readFromParcel must read back in exactly the same order.
 */
package com.google.android.apps.pos.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.api.client.util.Key;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

/**
 * G+ Data API: The plusone bean for the plusones API.
 */
public class Plusone extends PlusoneResponse implements Parcelable {

  public static final Parcelable.Creator<Plusone> CREATOR = new Parcelable.Creator<Plusone>() {
    public Plusone createFromParcel(Parcel in) {
      return new Plusone(in);
    }

    public Plusone[] newArray(int size) {
      return new Plusone[size];
    }
  };

  @Key
  private String abtk;

  @Key
  private String id;

  @Key
  private String kind;

  @Key
  private Metadata metadata = new Metadata();

  /**
   * Maps the JSON key "isSetByViewer"; starts false but may be set to null, which
   * isSetByViewerKnown reports as unknown.
   */
  @Key("isSetByViewer")
  private Boolean setByViewer = false;

  public Plusone() { }

  public Plusone(String id) {
    this.id = id;
  }

  public Plusone(Parcel in) {
    readFromParcel(in);
  }

  /**
   * Returns Plusone rather than the base type so the call can be chained with this class's other
   * setters.
   */
  public Plusone setResponseId(String responseId) {
    this.responseId = responseId;
    return this;
  }

  public String getAbuseToken() {
    return abtk;
  }

  public Plusone setAbuseToken(String abtk) {
    this.abtk = abtk;
    return this;
  }

  public String getId() {
    return id;
  }

  public Plusone setId(String id) {
    this.id = id;
    return this;
  }

  public String getKind() {
    return kind;
  }

  public Plusone setKind(String kind) {
    this.kind = kind;
    return this;
  }

  public boolean hasMetadata() {
    return (metadata != null);
  }

  public Metadata getMetadata() {
    return metadata;
  }

  public Plusone setMetadata(Metadata metadata) {
    this.metadata = metadata;
    return this;
  }

  public boolean isSetByViewerKnown() {
    return (setByViewer != null);
  }

  public Boolean isSetByViewer() {
    return setByViewer;
  }

  public Plusone setSetByViewer(Boolean setByViewer) {
    this.setByViewer = setByViewer;
    return this;
  }

  /**
   * Falls back to 0 when metadata or its global counts are absent, so a Plusone with no metadata
   * reports a count of 0.0.
   */
  public Double getCount() {
    return ((hasMetadata() && metadata.hasGlobalCounts()) ?
        metadata.getGlobalCounts().getCount() : 0);
  }

  /**
   * Returns a fresh empty array rather than null when metadata or global counts are missing or the
   * people array is null or empty.
   */
  public Person[] getPeople() {
    return ((hasMetadata() && metadata.hasGlobalCounts() &&
        metadata.getGlobalCounts().hasPeople()) ?
        metadata.getGlobalCounts().getPeople() : new Person[0]);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .addValue(getId())
        .addValue(isSetByViewer())
        .toString();
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(getResponseId(), getAbuseToken(),
        getId(), getKind(), getMetadata(), isSetByViewer());
  }

  @Override
  public boolean equals(Object o) {
    boolean cmp = false;
    if (o instanceof Plusone) {
      Plusone p = (Plusone)o;
      cmp = Objects.equal(getResponseId(), p.getResponseId()) &&
          Objects.equal(getAbuseToken(), p.getAbuseToken()) &&
          Objects.equal(getId(), p.getId()) &&
          Objects.equal(getKind(), p.getKind()) &&
          Objects.equal(getMetadata(), p.getMetadata()) &&
          Objects.equal(isSetByViewer(), p.isSetByViewer());
    } else {
      cmp = super.equals(o);
    }
    return cmp;
  }

  public void writeToParcel(Parcel out, int flags) {
    super.writeToParcel(out, flags);
    out.writeString(abtk);
    out.writeString(id);
    out.writeString(kind);
    // writeParcelable records the Metadata class name with its contents, so readFromParcel needs
    // Metadata's class loader to rebuild it.
    out.writeParcelable(metadata, 0);
    // The Boolean goes out as a string so null survives the trip: true becomes "true", false
    // becomes "false", and null stays null.
    out.writeString(setByViewer == null ? null : String.valueOf(setByViewer));
  }

  protected void readFromParcel(Parcel in) {
    super.readFromParcel(in);
    this.abtk = in.readString();
    this.id = in.readString();
    this.kind = in.readString();
    this.metadata = in.readParcelable(Metadata.class.getClassLoader());
    String setByViewerStr = in.readString();
    // A null string means the value was unknown when written, so null is restored instead of
    // defaulting to false.
    if (setByViewerStr != null) {
      this.setByViewer = Boolean.valueOf(setByViewerStr);
    } else {
      this.setByViewer = null;
    }
  }
}
