// Stand-in for google-http-client 1.x: com.google.api.client.util.ObjectParser, what
// HttpResponse.parseAs(Class) hands the response body to.
package com.google.api.client.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

public interface ObjectParser {

  /** Parses the stream into a new instance of the class and closes the stream. */
  <T> T parseAndClose(InputStream in, Charset charset, Class<T> dataClass) throws IOException;
}
