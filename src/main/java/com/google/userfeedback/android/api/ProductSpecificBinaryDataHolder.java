package com.google.userfeedback.android.api;

/**
 * A data holder for information and data attached to a feedback report.
 *
 */
public class ProductSpecificBinaryDataHolder {
  private String mName;
  private String mMimeType;
  private byte[] mData;
  
  ProductSpecificBinaryDataHolder(String name, String mimeType, byte[] data) {
    mName = name;
    mMimeType = mimeType;
    mData = data;
  }
  
  public String getMimeType() {
    return mMimeType;
  }
  
  public byte[] getData() {
    return mData;
  }
  
  public String getName() {
    return mName;
  }
}
