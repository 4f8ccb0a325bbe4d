package com.google.android.apps.pos.network;

import com.google.android.apps.pos.model.PlusoneError;
import com.google.api.client.util.Key;

/**
 * One item of a POS JSON-RPC batch answer: the id of the request it answers and either its
 * result (read as plain JSON values, since its bean depends on the method) or its error.
 */
public class BatchResponseItemJson {

  @Key
  String id;

  @Key
  Object result;

  @Key
  PlusoneError error;
}
