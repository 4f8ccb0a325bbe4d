// Stand-in for google-http-client 1.x: com.google.api.client.http.HttpRequestInitializer,
// called on every request a request factory builds.
package com.google.api.client.http;

import java.io.IOException;

public interface HttpRequestInitializer {

  void initialize(HttpRequest request) throws IOException;
}
