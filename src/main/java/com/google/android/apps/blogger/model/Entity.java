package com.google.android.apps.blogger.model;

import com.google.api.client.util.Key;

import java.util.List;

/**
 * The parts that every GData Atom entry has: its title, etag and links.
 */
public class Entity {

    /**
     * Key title.
     */
    @Key
    public String title;

    /**
     * Key etag.
     */
    @Key("@gd:etag")
    public String etag;

    /**
     * Key links.
     */
    @Key("link")
    public List<Link> links;
}
