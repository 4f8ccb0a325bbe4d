// Stand-in for google-http-client 1.x: com.google.api.client.http.HttpMethod, the HTTP
// request methods.
package com.google.api.client.http;

public enum HttpMethod {
  DELETE, GET, POST, PUT
}
