package com.google.android.apps.blogger.service.methods;

/**
 * Error code.
 *
 */
public class ErrorCode {

    /**
     * HTTP status 200
     */
    public static final int SUCCESS = 200;
    
    /**
     * HTTP error 400
     */
    public static final int BAD_REQUEST = 400;
    /**
     * HTTP error 401 is an authentication error.
     */
    public static final int UNAUTHORIZED = 401;
    /**
     * HTTP error 403
     */
    public static final int FORBIDDEN = 403;
    
    /**
     * Data empty.
     */
    public static final int EMPTY = 1000;
    
    /**
     * Unknown error.
     */
    public static final int UNKNOWN = 1001;
    
    /**
     * No connectivity.
     */
    public static final int NO_CONNECTIVITY = 1002;
}
