// Stand-in for google-http-client 1.x: com.google.api.client.json.JsonObjectParser, parses a
// JSON response body into a data class.
package com.google.api.client.json;

import com.google.api.client.util.ObjectParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

public class JsonObjectParser implements ObjectParser {

  private final JsonFactory mJsonFactory;

  public JsonObjectParser(JsonFactory jsonFactory) {
    mJsonFactory = jsonFactory;
  }

  @Override
  public <T> T parseAndClose(InputStream in, Charset charset, Class<T> dataClass)
      throws IOException {
    return mJsonFactory.createJsonParser(in).parseAndClose(dataClass);
  }
}
