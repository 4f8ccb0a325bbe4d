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
   * @param baseDirectory protos will be persisted to a file in this directory
   */
  public PlusOnePartialProtoStore(File baseDirectory) {
    super(baseDirectory);
  }

  /**
   * @param context the context of the app
   * @param subDirectory directory under the app's files directory to store protos in
   */
  public PlusOnePartialProtoStore(Context context, String subDirectory) {
    super(context, subDirectory);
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
    // Passing false leaves totalPlusOnes out of the proto that this store persists, so those
    // counts are not stored on disk; the rest of mCache is copied as the parent store does.
    PlusOneProtoUtils.copyStoreIntoProto(mCache, store, /* includeTotalPlusOnes */ false);
  }  
}
