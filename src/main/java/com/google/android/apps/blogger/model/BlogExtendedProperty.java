/*
 * Holds one name/value pair taken from the name and value XML attributes.
 */
package com.google.android.apps.blogger.model;

import com.google.api.client.util.Key;

public class BlogExtendedProperty {
    /**
     * Key name.
     */
    @Key("@name")
    public String name;

    /**
     * Key value.
     */
    @Key("@value")
    public String value;
}
