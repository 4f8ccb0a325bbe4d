package com.google.android.apps.blogger.utils;

import java.util.List;

/**
 * Internal utilities to work with strings.
 */
public class StringUtil {

    /** Joins the items with the separator between them. */
    public static String join(List<String> items, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(items.get(i));
        }
        return sb.toString();
    }
}
