// Stand-in for google-api-client 1.x:
// com.google.api.client.googleapis.auth.oauth2.GoogleCredential, an OAuth 2.0 access token
// sent as the Authorization Bearer header.
package com.google.api.client.googleapis.auth.oauth2;

import com.google.api.client.http.HttpRequest;

public class GoogleCredential {

  private String mAccessToken;

  public GoogleCredential setAccessToken(String accessToken) {
    mAccessToken = accessToken;
    return this;
  }

  public void intercept(HttpRequest request) {
    request.getHeaders().setAuthorization("Bearer " + mAccessToken);
  }
}
