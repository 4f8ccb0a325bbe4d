package com.google.android.apps.blogger.model;

import com.google.api.client.util.Key;

import java.util.Date;
import java.util.List;

/**
 * A blog entity model that matches the requirements specified in the Blogger
 * API.
 */
public class BlogEntity extends Entity {

    /** Key id. */
    @Key
    public String id;

    /** Key published. */
    @Key
    public Date published;

    /** Key updated. */
    @Key
    public Date updated;

    /** Key categories. */
    @Key("category")
    public List<Category> categories;

    /** Key summary. */
    @Key
    public String summary;

    /**
     * Key extendedProperties.
     */
    @Key("gd:extendedProperty")
    public List<BlogExtendedProperty> extendedProperty;

    public String getBlogId() {
        return id;
    }
}
