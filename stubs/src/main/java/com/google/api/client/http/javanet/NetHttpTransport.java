// Stand-in for google-http-client 1.x: com.google.api.client.http.javanet.NetHttpTransport,
// sends requests through java.net.HttpURLConnection.
package com.google.api.client.http.javanet;

import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpTransport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class NetHttpTransport extends HttpTransport {

  @Override
  protected HttpResponse send(HttpRequest request) throws IOException {
    HttpURLConnection connection =
        (HttpURLConnection) new URL(request.getUrl().build()).openConnection();
    // No connect or read timeouts are set, unlike google-http-client, which applies the request's
    // timeouts.
    connection.setRequestMethod(request.getMethod().name());
    for (Map.Entry<String, Object> header : request.getHeaders().entrySet()) {
      if (header.getValue() instanceof List<?>) {
        for (Object value : (List<?>) header.getValue()) {
          connection.addRequestProperty(header.getKey(), String.valueOf(value));
        }
      } else {
        connection.setRequestProperty(header.getKey(), String.valueOf(header.getValue()));
      }
    }
    HttpContent content = request.getContent();
    if (content != null) {
      connection.setDoOutput(true);
      connection.setRequestProperty("Content-Type", content.getType());
      OutputStream out = connection.getOutputStream();
      try {
        content.writeTo(out);
      } finally {
        out.close();
      }
    }
    int statusCode = connection.getResponseCode();
    InputStream in = statusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
    return new HttpResponse(request, statusCode, connection.getResponseMessage(), in);
  }
}
