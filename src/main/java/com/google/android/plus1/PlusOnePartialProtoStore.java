package com.google.android.plus1;

import android.content.Context;

import com.google.android.plus1.proto.PlusOneProtos;

import java.io.File;
import java.io.IOException;

/**
 * A proto store which filters out totalPlusOnes from disk storage.
 */
public class PlusOnePartialProtoStore extends PlusOneProtoStore {
  
  /**
   * @param file protos will be persisted to this file
   */
  public PlusOnePartialProtoStore(File file) {
    super(file);
  }

  /**
   * @param context the context of the app
   * @param fileName file to store protos in
   */
  public PlusOnePartialProtoStore(Context context, String fileName) {
    super(context, fileName);
  }

  /**
   * Copies all of the information in the cache into the provided partial (totalPlusOnes are omitted).
   *
   * @param store partial builder
   * @exception IOException
   * @exception PlusOneException
   */
  @Override
  protected void copyStoreIntoProto(PlusOneProtos.PlusOneStore.Builder store)
      throws IOException, PlusOneException {
    PlusOneProtoUtils.copyStoreIntoProto(mCache, store, /* includeTotalPlusOnes */ false);
  }  
}
