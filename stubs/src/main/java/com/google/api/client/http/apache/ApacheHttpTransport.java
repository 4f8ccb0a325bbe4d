// Stand-in for google-http-client 1.x: com.google.api.client.http.apache.ApacheHttpTransport,
// sends requests through Apache HttpClient 4.x. Plain http only: under Robolectric the host's
// own org.apache.http.conn.ssl classes shadow HttpClient's, so its SSL socket factory can't load.
package com.google.api.client.http.apache;

import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpTransport;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

public class ApacheHttpTransport extends HttpTransport {

  private final HttpClient mHttpClient;

  public ApacheHttpTransport() {
    mHttpClient = HttpClients.custom().setConnectionManager(new PoolingHttpClientConnectionManager(
        RegistryBuilder.<ConnectionSocketFactory>create()
            .register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
        .build();
  }

  @Override
  protected HttpResponse send(HttpRequest request) throws IOException {
    RequestBuilder builder = RequestBuilder.create(request.getMethod().name())
        .setUri(request.getUrl().build());
    for (Map.Entry<String, Object> header : request.getHeaders().entrySet()) {
      if (header.getValue() instanceof List<?>) {
        for (Object value : (List<?>) header.getValue()) {
          builder.addHeader(header.getKey(), String.valueOf(value));
        }
      } else {
        builder.setHeader(header.getKey(), String.valueOf(header.getValue()));
      }
    }
    HttpContent content = request.getContent();
    if (content != null) {
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      content.writeTo(body);
      // A null getType() makes ContentType.parse throw here, while the library sends the body with
      // no Content-Type.
      builder.setEntity(new ByteArrayEntity(body.toByteArray(),
          ContentType.parse(content.getType())));
    }
    // No connect or read timeout is set, unlike the library, which applies the request's timeouts
    // (20 seconds each by default).
    org.apache.http.HttpResponse response = mHttpClient.execute(builder.build());
    return new HttpResponse(request, response.getStatusLine().getStatusCode(),
        response.getStatusLine().getReasonPhrase(),
        response.getEntity() == null ? null : response.getEntity().getContent());
  }
}
