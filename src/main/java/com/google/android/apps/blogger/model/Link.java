package com.google.android.apps.blogger.model;

import com.google.api.client.util.Key;

/**
 * A link of a GData Atom feed or entry.
 */
public class Link {

    /**
     * Key href.
     */
    @Key("@href")
    public String href;

    /**
     * Key rel.
     */
    @Key("@rel")
    public String rel;

    /**
     * Key title.
     */
    @Key("@title")
    public String title;

    /**
     * Key type.
     */
    @Key("@type")
    public String type;
}
