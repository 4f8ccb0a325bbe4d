/*
 * Parsed place results plus a status, offered as suggestions by position.
 */
package com.google.android.apps.blogger.model;

import com.google.api.client.util.Key;

import java.util.List;

public class PlacesList {

    @Key
    public List<Place> results;

    @Key
    public String status;

    public int getPlaceSuggestionCount() {
        return results.size();
    }

    /**
     * Returns null when position is at or past the size, e.g. position 3 with 3 results.
     */
    public Place getPlaceSuggestion(int position) {
        return (position < results.size()) ? results.get(position) : null;
    }
}
