/*
 * Wraps the location object parsed from a place's geometry.
 */
package com.google.android.apps.blogger.model;

import com.google.api.client.util.Key;

public class Geometry {

    /**
     * Key location.
     */
    @Key
    public Location location;
}
