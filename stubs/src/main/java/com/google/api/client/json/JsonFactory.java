// Stand-in for google-http-client 1.x: com.google.api.client.json.JsonFactory, makes the
// parsers and generators that bind @Key data classes to JSON.
package com.google.api.client.json;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

public abstract class JsonFactory {

  /** Returns a parser of the UTF-8 JSON stream. */
  public abstract JsonParser createJsonParser(InputStream in) throws IOException;

  public abstract JsonGenerator createJsonGenerator(OutputStream out, Charset encoding)
      throws IOException;
}
