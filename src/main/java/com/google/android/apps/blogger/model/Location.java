/*
 * Holds the latitude and longitude read by Place, each parsed as a float.
 */
package com.google.android.apps.blogger.model;

import com.google.api.client.util.Key;

public class Location {

    /**
     * Key lat.
     */
    @Key
    public float lat;

    /**
     * Key lng.
     */
    @Key
    public float lng;
}
