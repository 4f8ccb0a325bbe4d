package com.google.android.plus1;

import android.graphics.Bitmap;

import java.io.IOException;

/**
 * An interface for getting profile images.
 */
public interface ProfileImageClient {
    /**
     * Gets the image bitmap for the given {@link PlusOnePerson}. This method can potentially block
     * if the call results in a new request to the server.
     */
    Bitmap getImage(PlusOnePerson person) throws IOException;

    /**
     * Similar to getImage() but does not fetch the image if it is not cached locally. Returns null
     * if the image is not cached.
     */
    Bitmap peekImage(PlusOnePerson person);
}
