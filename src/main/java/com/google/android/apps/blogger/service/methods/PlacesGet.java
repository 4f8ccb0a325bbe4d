/*
 * Builds a places search URL around mLatLong with a 500 m radius and the sensor flag set, fetches
 * it, and parses the JSON answer into a static PlacesList that getPlaces() returns. An IOException
 * is returned so the listener gets a status code.
 */
package com.google.android.apps.blogger.service.methods;

import android.content.Intent;

import com.google.android.apps.blogger.model.PlacesList;
import com.google.android.apps.blogger.model.PlacesUrl;
import com.google.api.client.http.HttpRequest;

import java.io.IOException;

/**
 * Searches the places near a location.
 */
public class PlacesGet extends GdataMethod {
    private static final int SEARCH_RADIUS_METERS = 500;

    /**
     * Shared by all instances: each successful search replaces it, and a failed one leaves the
     * previous result in place.
     */
    private static PlacesList sPlaces;

    private final String mLatLong;

    public PlacesGet(Intent reqIntent, MethodListener l, String latLong) {
        super(reqIntent, l);
        mLatLong = latLong;
    }

    /** The places found by the last search. */
    public static PlacesList getPlaces() {
        return sPlaces;
    }

    @Override
    protected Exception doInBackground(Void... params) {
        PlacesUrl url = PlacesUrl.forSearch();
        url.put("location", mLatLong);
        url.put("radius", SEARCH_RADIUS_METERS);
        url.put("sensor", true);
        try {
            HttpRequest request = mTransport.createRequestFactory().buildGetRequest(url);
            // Type 1 selects the JSON parser, not the Atom one.
            setParser(request, 1);
            sPlaces = request.execute().parseAs(PlacesList.class);
        } catch (IOException e) {
            return e;
        }
        return null;
    }
}
