package com.google.android.plus1;

import android.net.Uri;

import java.io.IOException;

/** Edits a writer of state to the service */
public interface PlusOneEditor {
  /**
   * Sets the +1 value associated with a Uri
   * @deprecated use {@link PlusOneEditor#setPlusOne(Uri, boolean, String)}
   */
  @Deprecated
  void setPlusOne(Uri uri, boolean plusOned) throws IOException, PlusOneReader.PlusOneException;

  /**
   * Sets the +1 value associated with a Uri and an abuse token
   */
  void setPlusOne(Uri uri, boolean plusOned, String abuseToken)
      throws IOException, PlusOneReader.PlusOneException;
}
