package com.google.android.apps.blogger.model;

import com.google.android.apps.blogger.service.methods.GdataMethod;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.util.Key;

import java.io.IOException;
import java.util.List;

/**
 * The root feed contains several bits of information that are important for the
 * API Client.
 */
public class BlogsFeed {

    /**
     * Key link.
     */
    @Key("link")
    public List<Link> links;

    /**
     * Key entry.
     */
    @Key("entry")
    public List<BlogEntity> blogs;

    /**
     * Executes an HTTP GET request and returns the feed.
     * 
     * @param transport HTTP transport
     * @param url feed URL, ends in an entry id for single entries
     * @param authToken authorization token or {@code null} to do unauthenticated
     * @return feed or {@code null} for none
     */
    public static BlogsFeed executeGet(HttpTransport transport, BloggerUrl url, String authToken)
            throws IOException {
        HttpRequest request = transport.createRequestFactory().buildGetRequest(url);
        GdataMethod.setHeaders(request, authToken, null, null);
        GdataMethod.setParser(request, 0);
        BlogsFeed feed = null;
        try {
            final HttpResponse response = request.execute();
            feed = response.parseAs(BlogsFeed.class);
        } catch (NullPointerException e) {
            // A response that can't be parsed as a feed leaves the feed null.
        } catch (IllegalStateException e) {
            // Same as above.
        }
        return feed;
    }
}
