package com.google.android.apps.pos.network;

import com.google.android.apps.pos.model.PlusoneError;
import com.google.api.client.util.Key;

import java.io.IOException;

/**
 * General POS specific exception. It may carry a PlusoneError; when there is
 * none the error field is null.
 * 
 */
@SuppressWarnings("serial")
public class PosException extends IOException {

  @Key
  protected PlusoneError posError;

  public PosException() {
    super();
  }

  public PosException(String message) {
    super(message);
  }

  PosException(PlusoneError posError) {
    super();
    this.posError = posError;
  }

  public boolean hasPosError() {
    return (this.posError != null);
  }

  public PlusoneError getPosError() {
    return this.posError;
  }

}
