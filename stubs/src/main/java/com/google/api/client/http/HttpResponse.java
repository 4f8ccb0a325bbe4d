// Stand-in for google-http-client 1.x: com.google.api.client.http.HttpResponse, the status
// and body of an answer; parseAs(Class) hands the body to the request's parser.
package com.google.api.client.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class HttpResponse {

  private final HttpRequest mRequest;
  private final int mStatusCode;
  private final String mStatusMessage;
  private final InputStream mContent;

  /** Built by a transport from what the server answered; content may be null. */
  public HttpResponse(HttpRequest request, int statusCode, String statusMessage,
      InputStream content) {
    mRequest = request;
    mStatusCode = statusCode;
    mStatusMessage = statusMessage;
    mContent = content;
  }

  public int getStatusCode() {
    return mStatusCode;
  }

  public String getStatusMessage() {
    return mStatusMessage;
  }

  public boolean isSuccessStatusCode() {
    return mStatusCode >= 200 && mStatusCode < 300;
  }

  /** The body stream (null when there is none); the caller closes it. */
  public InputStream getContent() {
    return mContent;
  }

  /** Reads the whole body as UTF-8 text and closes it. */
  public String parseAsString() throws IOException {
    if (mContent == null) {
      return "";
    }
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      for (int n; (n = mContent.read(buffer)) != -1; ) {
        out.write(buffer, 0, n);
      }
      return new String(out.toByteArray(), StandardCharsets.UTF_8);
    } finally {
      mContent.close();
    }
  }

  /** Parses the body with the request's parser into a new instance of the class. */
  public <T> T parseAs(Class<T> dataClass) throws IOException {
    if (mRequest.getParser() == null) {
      throw new IllegalStateException("No parser set on the request");
    }
    if (mContent == null) {
      return null;
    }
    return mRequest.getParser().parseAndClose(mContent, StandardCharsets.UTF_8, dataClass);
  }
}
