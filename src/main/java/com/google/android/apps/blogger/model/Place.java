/*
 * A single place result whose coordinates are given out as strings.
 */
package com.google.android.apps.blogger.model;

import com.google.api.client.util.Key;

public class Place {

    @Key
    public String id;

    @Key
    public String name;

    @Key
    public String vicinity;

    @Key
    public Geometry geometry;

    @Override
    public String toString() {
        return name + " - " + id + " - " + vicinity;
    }

    /**
     * Reads geometry.location, so both must be set; String.valueOf turns a float such as 12.5f
     * into "12.5".
     */
    public String getLatitude() {
        return String.valueOf(geometry.location.lat);
    }

    public String getLongitude() {
        return String.valueOf(geometry.location.lng);
    }
}
