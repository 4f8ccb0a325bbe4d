// Stand-in for google-http-client 1.x: com.google.api.client.http.HttpRequestFactory, builds
// requests on a transport and runs the initializer on each.
package com.google.api.client.http;

import java.io.IOException;

public final class HttpRequestFactory {

  private final HttpTransport mTransport;
  private final HttpRequestInitializer mInitializer;

  HttpRequestFactory(HttpTransport transport, HttpRequestInitializer initializer) {
    mTransport = transport;
    mInitializer = initializer;
  }

  public HttpRequest buildRequest(HttpMethod method, GenericUrl url, HttpContent content)
      throws IOException {
    HttpRequest request = new HttpRequest(mTransport, method);
    request.setUrl(url);
    request.setContent(content);
    // Runs after the method, URL and content are set, unlike google-http-client, which runs it
    // first.
    if (mInitializer != null) {
      mInitializer.initialize(request);
    }
    return request;
  }

  public HttpRequest buildGetRequest(GenericUrl url) throws IOException {
    return buildRequest(HttpMethod.GET, url, null);
  }

  public HttpRequest buildPostRequest(GenericUrl url, HttpContent content) throws IOException {
    return buildRequest(HttpMethod.POST, url, content);
  }
}
