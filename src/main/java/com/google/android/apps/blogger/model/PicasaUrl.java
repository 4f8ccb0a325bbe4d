package com.google.android.apps.blogger.model;

import com.google.api.client.http.GenericUrl;

/**
 * Picasa URL for photo uploads to the Picasa Web service.
 */
public class PicasaUrl extends GenericUrl {

    /** Picasa Web Albums root URL. */
    public static final String ROOT_URL = System.getProperty("picasa.root_url", "https://picasaweb.google.com/data/");

    /**
     * @param encodedUrl encoded URL, including any existing query parameters
     *            that have already been encoded
     */
    private PicasaUrl(String encodedUrl) {
        super(encodedUrl);
    }

    /**
     * Returns a picasa URL based on a relative path.
     * 
     * @param relativePath the relative path of the Picasa resource
     */
    public static PicasaUrl relativeToRoot(String relativePath) {
        // The path is appended with no separator. ROOT_URL ends in "/" by default, so "feed/api"
        // yields ".../data/feed/api". The picasa.root_url property replaces the root.
        return new PicasaUrl(ROOT_URL + relativePath);
    }

}
