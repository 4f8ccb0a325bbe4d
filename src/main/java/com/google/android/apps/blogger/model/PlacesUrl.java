package com.google.android.apps.blogger.model;

import com.google.api.client.http.GenericUrl;

/**
 * Google Places API Url. Basically just a GenericUrl class.
 */
public class PlacesUrl extends GenericUrl {

    /** Root URL for the Places API. */
    public static final String ROOT_URL = System.getProperty("places.root_url", "https://maps.googleapis.com/maps/");

    /**
     * @param encodedUrl encoded URL, including any existing query parameters
     *            that have already been encoded
     */
    public PlacesUrl(String encodedUrl) {
        super(encodedUrl);
    }

    /**
     * Returns a Places URL based on a relative path.
     * 
     * @param relativePath the relative path of the Places resource
     */
    public static PlacesUrl relativeToRoot(String relativePath) {
        return new PlacesUrl(ROOT_URL + relativePath);
    }

    /**
     * Returns a PlacesUrl for search.
     */
    public static PlacesUrl forSearch() {
        final String SEARCH = "api/place/search/json";
        return relativeToRoot(SEARCH);
    }

}
