package com.google.android.apps.blogger.service;

/**
 * A helper class for Service classes.
 *
 *
 */
public abstract class ServiceHelper {

    public static Class<?> getServiceClass() {
        return "TRUE".equals(System.getProperty("MOCK", "FALSE")) ? MockBloggerService.class
                : BloggerService.class;
    }
}
