// Stand-in for google-http-client 1.x: com.google.api.client.http.HttpTransport, the base of
// the transports that send a request and hand back the raw answer.
package com.google.api.client.http;

import java.io.IOException;

public abstract class HttpTransport {

  public final HttpRequestFactory createRequestFactory() {
    return createRequestFactory(null);
  }

  public final HttpRequestFactory createRequestFactory(HttpRequestInitializer initializer) {
    return new HttpRequestFactory(this, initializer);
  }

  /** Sends the request (method, URL, headers, content) and returns the answer, any status. */
  protected abstract HttpResponse send(HttpRequest request) throws IOException;
}
