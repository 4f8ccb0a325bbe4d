// Stand-in for google-http-client 1.x: com.google.api.client.http.json.JsonHttpContent, a
// request body holding data written as JSON.
package com.google.api.client.http.json;

import com.google.api.client.http.HttpContent;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.JsonGenerator;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class JsonHttpContent implements HttpContent {

  private final JsonFactory mJsonFactory;
  private final Object mData;

  public JsonHttpContent(JsonFactory jsonFactory, Object data) {
    mJsonFactory = jsonFactory;
    mData = data;
  }

  @Override
  public String getType() {
    return "application/json; charset=UTF-8";
  }

  @Override
  public void writeTo(OutputStream out) throws IOException {
    JsonGenerator generator = mJsonFactory.createJsonGenerator(out, StandardCharsets.UTF_8);
    generator.serialize(mData);
    generator.flush();
  }
}
