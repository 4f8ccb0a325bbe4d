// Stand-in for google-http-client 1.x: com.google.api.client.http.HttpResponseException,
// thrown by HttpRequest.execute() for an answer whose status is not 2xx.
package com.google.api.client.http;

import java.io.IOException;

public class HttpResponseException extends IOException {

  private final int mStatusCode;

  public HttpResponseException(HttpResponse response) throws IOException {
    this(response, response.parseAsString());
  }

  private HttpResponseException(HttpResponse response, String content) {
    super(response.getStatusCode() + " " + response.getStatusMessage()
        + (content.isEmpty() ? "" : "\n" + content));
    mStatusCode = response.getStatusCode();
  }

  public int getStatusCode() {
    return mStatusCode;
  }
}
