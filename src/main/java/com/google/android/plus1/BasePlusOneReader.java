package com.google.android.plus1;

import android.net.Uri;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

/**
 * Base implementation of {@link PlusOneReader} that implements single reads through batch
 * reads and batch reads through individual reads; subclasses must override at least one of them.
 */
public abstract class BasePlusOneReader implements PlusOneReader {

  @Override
  public PlusOne getPlusOne(Uri uri) throws PlusOneException, IOException {
    return getPlusOnes(Sets.newHashSet(uri)).get(uri);
  }

  @Override
  public Map<Uri, PlusOne> getPlusOnes(Set<Uri> uris)
      throws PlusOneException, IOException {
    Map<Uri, PlusOne> result = Maps.newHashMap();
    for (Uri uri : uris) {
      PlusOne statusObj = getPlusOne(uri);
      if (statusObj != null) {
        result.put(uri, statusObj);
      }
    }
    return result;
  }
}
