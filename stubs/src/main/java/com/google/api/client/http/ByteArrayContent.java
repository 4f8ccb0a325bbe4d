// Stand-in for google-http-client 1.x: com.google.api.client.http.ByteArrayContent, a request
// body held in memory.
package com.google.api.client.http;

import java.io.IOException;
import java.io.OutputStream;

public final class ByteArrayContent implements HttpContent {

  private final String type;
  private final byte[] array;

  public ByteArrayContent(String type, byte[] array) {
    this.type = type;
    this.array = array;
  }

  @Override
  public String getType() {
    return type;
  }

  @Override
  public void writeTo(OutputStream out) throws IOException {
    out.write(array);
  }
}
