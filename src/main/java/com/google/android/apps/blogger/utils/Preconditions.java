package com.google.android.apps.blogger.utils;

/**
 * Checks of arguments and state.
 */
public class Preconditions {

    /** Throws a NullPointerException when the reference is null. */
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
