/*
 * Carries the url, width and height attributes of a media element; width and height stay unparsed
 * strings.
 */
package com.google.android.apps.blogger.model;

import com.google.api.client.util.Key;

public class MediaContent {

    /**
     * Key url.
     */
    @Key("@url")
    public String url;

    /**
     * Key width.
     */
    @Key("@width")
    public String width;

    /**
     * Key height.
     */
    @Key("@height")
    public String height;
}
