package com.google.android.apps.blogger.model;

import com.google.api.client.util.Key;

/**
 * The app:control element of a post entry.
 */
public class Control {

    /**
     * Key draft.
     */
    @Key("app:draft")
    public String draft;
}
