package com.google.android.apps.blogger.model;

import com.google.api.client.http.GenericUrl;

public class BloggerUrl extends GenericUrl {

    /** Root URL for the Blogger API. */
    public static final String ROOT_URL = System.getProperty("blogger.root_url", "https://www.blogger.com/");

    /**
     * @param encodedUrl encoded URL, including any existing query parameters
     *            that have already been encoded
     */
    public BloggerUrl(String encodedUrl) {
        super(encodedUrl);
    }

    /**
     * Returns a Blogger URL based on a relative path.
     * 
     * @param relativePath the relative path of the Blogger resource
     */
    public static BloggerUrl relativeToRoot(String relativePath) {
        return new BloggerUrl(ROOT_URL + relativePath);
    }

    /**
     * Returns a BloggerUrl to post publish.
     */
    public static BloggerUrl forPostPublish(String blogId) {
        final String POST_PUBLISH = "feeds/blogID/posts/default";
        return relativeToRoot(POST_PUBLISH.replace("blogID", blogId));
    }
}
