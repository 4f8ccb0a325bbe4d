/*
 * Pairs one media:content element with all media:thumbnail elements, each parsed into
 * MediaContent.
 */
package com.google.android.apps.blogger.model;

import com.google.api.client.util.Key;

import java.util.List;

public class PhotoMedia {

    @Key("media:content")
    public MediaContent content;

    @Key("media:thumbnail")
    public List<MediaContent> thumbnails;
}
