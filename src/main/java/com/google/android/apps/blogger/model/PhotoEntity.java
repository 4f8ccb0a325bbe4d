/*
 * Extends Entity with the photo media parsed from its media:group element.
 */
package com.google.android.apps.blogger.model;

import com.google.api.client.util.Key;

public class PhotoEntity extends Entity {

    @Key("media:group")
    public PhotoMedia media;

}
