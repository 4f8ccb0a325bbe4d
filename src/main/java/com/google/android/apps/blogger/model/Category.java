package com.google.android.apps.blogger.model;

import com.google.api.client.util.Key;

/**
 * A category that describes a blog post.
 */
public class Category {

    /**
     * Key term.
     */
    @Key("@term")
    public String term;
    /**
     * Key scheme.
     */
    @Key("@scheme")
    public String scheme;

}
