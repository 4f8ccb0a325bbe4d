package com.google.android.apps.pos.network;

import com.google.android.apps.pos.model.Plusone;
import com.google.android.apps.pos.model.Plusones;
import com.google.android.apps.pos.model.SignUpState;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.JsonGenerator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Turns the items of a POS JSON-RPC batch answer into the model beans. An item's error is
 * raised as a PosException, or a PosAuthorizationException when the server refused the
 * credentials.
 */
class JsonHelper {

  private static final int UNAUTHORIZED = 401;
  private static final JsonFactory JSON_FACTORY = new AndroidJsonFactory();

  private JsonHelper() { }

  static SignUpState toGetSignUpState(BatchResponseItemJson item) throws IOException {
    return toResponse(item, SignUpState.class).setResponseId(item.id);
  }

  static Plusone toPlusone(BatchResponseItemJson item) throws IOException {
    return toResponse(item, Plusone.class).setResponseId(item.id);
  }

  static Plusones toPlusones(List<BatchResponseItemJson> items) throws IOException {
    Plusone[] plusones = new Plusone[items.size()];
    for (int i = 0; i < plusones.length; i++) {
      plusones[i] = toPlusone(items.get(i));
    }
    return new Plusones().setItems(plusones);
  }

  /**
   * Raises the item's error, or binds its result to the bean class (writing the plain JSON
   * values back out and reading them into the bean's @Key fields).
   */
  private static <T> T toResponse(BatchResponseItemJson item, Class<T> beanClass)
      throws IOException {
    if (item.error != null) {
      item.error.setResponseId(item.id);
      if (item.error.getCode() == UNAUTHORIZED) {
        throw new PosAuthorizationException(item.error);
      }
      throw new PosException(item.error);
    }
    if (item.result == null) {
      throw new PosException("No result for request " + item.id);
    }
    ByteArrayOutputStream json = new ByteArrayOutputStream();
    JsonGenerator generator = JSON_FACTORY.createJsonGenerator(json, StandardCharsets.UTF_8);
    generator.serialize(item.result);
    generator.flush();
    return JSON_FACTORY.createJsonParser(new ByteArrayInputStream(json.toByteArray()))
        .parseAndClose(beanClass);
  }
}
