// Stand-in for google-http-client 1.x: com.google.api.client.http.GenericUrl, an encoded URL
// whose map entries are added as query parameters (null values are left out).
package com.google.api.client.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class GenericUrl extends LinkedHashMap<String, Object> {

  private final String mEncodedUrl;

  /** @param encodedUrl encoded URL, including any existing query parameters */
  public GenericUrl(String encodedUrl) {
    mEncodedUrl = encodedUrl;
  }

  /** Returns the encoded URL with the query parameters appended. */
  public String build() {
    StringBuilder url = new StringBuilder(mEncodedUrl);
    boolean first = mEncodedUrl.indexOf('?') < 0;
    try {
      for (Map.Entry<String, Object> entry : entrySet()) {
        if (entry.getValue() == null) {
          continue;
        }
        url.append(first ? '?' : '&').append(URLEncoder.encode(entry.getKey(), "UTF-8"))
            .append('=').append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
        first = false;
      }
    } catch (UnsupportedEncodingException e) {
      throw new IllegalStateException(e);
    }
    return url.toString();
  }

  @Override
  public String toString() {
    return build();
  }
}
