// Stand-in for google-http-client 1.x: com.google.api.client.http.HttpRequest, a request
// that is sent by its transport; a non-2xx answer throws HttpResponseException.
package com.google.api.client.http;

import com.google.api.client.util.ObjectParser;

import java.io.IOException;

public final class HttpRequest {

  private final HttpTransport mTransport;
  private final HttpHeaders mHeaders = new HttpHeaders();
  private HttpMethod mMethod;
  private GenericUrl mUrl;
  private HttpContent mContent;
  private ObjectParser mParser;

  HttpRequest(HttpTransport transport, HttpMethod method) {
    mTransport = transport;
    mMethod = method;
  }

  public HttpMethod getMethod() {
    return mMethod;
  }

  public HttpRequest setMethod(HttpMethod method) {
    mMethod = method;
    return this;
  }

  public GenericUrl getUrl() {
    return mUrl;
  }

  public HttpRequest setUrl(GenericUrl url) {
    mUrl = url;
    return this;
  }

  public HttpHeaders getHeaders() {
    return mHeaders;
  }

  public HttpContent getContent() {
    return mContent;
  }

  public HttpRequest setContent(HttpContent content) {
    mContent = content;
    return this;
  }

  /** The parser that HttpResponse.parseAs(Class) uses. */
  public ObjectParser getParser() {
    return mParser;
  }

  public HttpRequest setParser(ObjectParser parser) {
    mParser = parser;
    return this;
  }

  /**
   * The library throws here only while throwExceptionOnExecuteError is set (its default); this
   * stub always throws on a non-2xx status.
   */
  public HttpResponse execute() throws IOException {
    HttpResponse response = mTransport.send(this);
    if (!response.isSuccessStatusCode()) {
      throw new HttpResponseException(response);
    }
    return response;
  }
}
