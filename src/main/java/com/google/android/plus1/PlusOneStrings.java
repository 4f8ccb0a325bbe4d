package com.google.android.plus1;

import android.content.Context;

/**
 * A collection of static methods that localizes plus one strings.
 */
public class PlusOneStrings {
    /** The plus one string resources used by this library. */
    private static final BasePlusOneStrings.PlusOneStringResources RESOURCES =
            new BasePlusOneStrings.PlusOneStringResources(R.string.no_plus_ones, R.string.one_plus_one, 
                    R.string.more_plus_ones);

    /**
     * Formats a string based on the current locale and the plus one object.
     *
     * @param context Current application context (used for locale and resources).
     * @param plusOne The current plus one object.
     * @return The localized plus ones summary.
     */
    public static CharSequence makeAnnotationString(final Context context,
            final PlusOne plusOne) {
        return BasePlusOneStrings.makeAnnotationString(context, RESOURCES, plusOne);
    }
}
