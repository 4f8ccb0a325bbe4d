package com.google.android.apps.blogger.model;

import com.google.android.apps.blogger.service.methods.GdataMethod;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.util.Key;

import java.io.IOException;
import java.util.List;

/**
 * A posts feed from the blogger service.
 */
public class PostsFeed {

  /**
   * Key link.
   */
  @Key("link")
  public List<Link> links;

  /**
   * Key entry.
   */
  @Key("entry")
  public List<PostEntry> posts;


  /**
   * Executes an HTTP GET request and returns the feed.
   *
   * @param transport HTTP transport
   * @param url feed URL, ends in an entry id for single entries
   * @param authToken authorization token or {@code null} to do unauthenticated
   * @return the parsed feed
   */
  public static PostsFeed executeGet(HttpTransport transport, BloggerUrl url, String authToken)
      throws IOException {
    HttpRequest request = transport.createRequestFactory().buildGetRequest(url);
    GdataMethod.setHeaders(request, authToken, null, null);
    GdataMethod.setParser(request, 0);
    return request.execute().parseAs(PostsFeed.class);
  }
}
