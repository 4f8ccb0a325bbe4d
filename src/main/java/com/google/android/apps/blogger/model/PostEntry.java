package com.google.android.apps.blogger.model;

import com.google.api.client.util.Key;

import java.util.ArrayList;
import java.util.List;

/**
 * A post model that matches the requirements specified in the Blogger API.
 */
public class PostEntry extends Entity {

    /**
     * Key id.
     */
    @Key
    public String id = null;

    /**
     * Key control.
     */
    @Key("app:control")
    public Control control = null;

    /**
     * Key published.
     */
    @Key
    public String published = null;

    /**
     * Key updated.
     */
    @Key
    public String updated = null;

    /** Key content. */
    @Key
    public String content = null;

    /**
     * Key categories.
     */
    @Key("category")
    public List<Category> categories = new ArrayList<Category>();

    /**
     * Key location.
     */
    @Key("georss:featurename")
    public String featurename;

    /**
     * Key lat / long.
     */
    @Key("georss:point")
    public String latlong;

    /**
     * Key author.
     */
    @Key
    public Author author;
}
