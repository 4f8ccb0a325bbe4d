package com.google.android.apps.pos.network;

import com.google.android.apps.pos.model.PlusoneError;

/**
 * POS exception for a request the server refused to authorize (for instance an
 * invalid or expired access token). It may carry the PlusoneError of the answer.
 */
@SuppressWarnings("serial")
public class PosAuthorizationException extends PosException {

  public PosAuthorizationException() {
    super();
  }

  PosAuthorizationException(PlusoneError posError) {
    super(posError);
  }
}
