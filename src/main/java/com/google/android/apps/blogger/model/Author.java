package com.google.android.apps.blogger.model;

import com.google.api.client.util.Key;

/**
 * A author model that matches the requirements specified in the Blogger API.
 */
public class Author {
    /**
     * Key email.
     */
    @Key
    public String email;

    /**
     * Key name.
     */
    @Key
    public String name;

    /**
     * Key uri.
     */
    @Key
    public String uri;
}
