// Stand-in for google-api-client 1.x: com.google.api.client.googleapis.MethodOverride, sends
// a request whose method is not GET or POST as a POST with the X-HTTP-Method-Override header.
package com.google.api.client.googleapis;

import com.google.api.client.http.HttpMethod;
import com.google.api.client.http.HttpRequest;

public final class MethodOverride {

  public void intercept(HttpRequest request) {
    HttpMethod method = request.getMethod();
    if (method != HttpMethod.GET && method != HttpMethod.POST) {
      request.getHeaders().set("X-HTTP-Method-Override", method.name());
      request.setMethod(HttpMethod.POST);
    }
  }
}
