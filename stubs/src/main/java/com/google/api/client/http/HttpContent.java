// Stand-in for google-http-client 1.x: com.google.api.client.http.HttpContent, the body of a
// request.
package com.google.api.client.http;

import java.io.IOException;
import java.io.OutputStream;

public interface HttpContent {

  /** The Content-Type of the body. */
  String getType();

  void writeTo(OutputStream out) throws IOException;
}
