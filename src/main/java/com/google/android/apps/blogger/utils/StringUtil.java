package com.google.android.apps.blogger.utils;

import android.net.Uri;
import android.webkit.URLUtil;

import java.util.List;

/**
 * Internal utilities to work with strings.
 */
public class StringUtil {

    /** Joins the items with the separator between them. */
    public static String join(List<String> items, String separator) {
        StringBuilder sb = new StringBuilder();
        // An empty list gives "".
        for (int i = 0; i < items.size(); i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(items.get(i));
        }
        return sb.toString();
    }

    /** Returns true if the string is an http or https URL. */
    public static boolean isValidUrl(String url) {
        return URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url);
    }

    /** Returns true if every whitespace-separated part of the text is a URL of an image. */
    public static boolean isValidImageUrl(String text) {
        // Trimming first keeps leading whitespace from giving an empty first part; blank text
        // still yields one empty part, which fails.
        for (String part : text.trim().split("[ \t\r\n]+")) {
            if (!isValidUrl(part) || !part.toLowerCase().matches(".*\\.(jpe?g|png|gif|bmp)")) {
                return false;
            }
        }
        return true;
    }

    /** Returns true if the string is a content URI of a Picasa photo. */
    public static boolean isValidPicasaContent(String uri) {
        // Any content URI containing "picasa" anywhere matches.
        return URLUtil.isContentUrl(uri) && uri.contains("picasa");
    }

    /** Returns true if the URI points at a local file. */
    public static boolean isFileUri(Uri uri) {
        return "file".equals(uri.getScheme());
    }
}
