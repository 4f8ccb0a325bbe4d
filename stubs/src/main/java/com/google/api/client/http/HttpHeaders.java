// Stand-in for google-http-client 1.x: com.google.api.client.http.HttpHeaders, the request
// headers by name (a value may be a list for a repeated header).
package com.google.api.client.http;

import java.util.LinkedHashMap;

public class HttpHeaders extends LinkedHashMap<String, Object> {

  public HttpHeaders set(String name, Object value) {
    if (value == null) {
      remove(name);
    } else {
      put(name, value);
    }
    return this;
  }

  public HttpHeaders setUserAgent(String userAgent) {
    return set("User-Agent", userAgent);
  }

  public HttpHeaders setAuthorization(String authorization) {
    return set("Authorization", authorization);
  }
}
