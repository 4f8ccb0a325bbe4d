package com.google.android.plus1;

import android.net.Uri;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

/**
 * Interface for a service that can retrieve information about a +1'd URL.
 */
public interface PlusOneReader {
    /**
     * Gets details about the user's +1 account status.
     *
     * @return the details, or null if the information couldn't be found
     * @throws IOException in the case of a temporary network error
     * @throws PlusOneException in the case of opt-in required or some
     * non-temporary network error
     */
    PlusOneStatus getAccountStatus() throws IOException, PlusOneException;

    /**
     * Gets the details for a specific +1 URI for the current user.
     *
     * @param url the URL to fetch details about
     * @return the details, or null if the information couldn't be found
     * @throws IOException in the case of a temporary network error
     * @throws PlusOneException in the case of opt-in required or some
     * non-temporary network error
     */
    PlusOne getPlusOne(Uri url)
            throws PlusOneException, IOException;

    /**
     * Gets the details for a set of +1 URIs for the current user.
     *
     * @see #getPlusOne
     */
    Map<Uri, PlusOne> getPlusOnes(Set<Uri> uris)
            throws PlusOneException, IOException;

    /**
     * An exception indicating that a serious (non-temporary) problem has
     * occurred that prevents +1s from being performed.
     */
    public class PlusOneException extends Exception {
        /**
         * Carries the underlying cause along with the message, so the non-temporary failure can be
         * traced.
         */
        public PlusOneException(String msg, Throwable t) {
            super(msg, t);
        }

        /**
         * Use this form when there is no underlying cause to attach.
         */
        public PlusOneException(String msg) {
            super(msg);
        }
    }

    /** Special type of exception if the user needs to opt-in to +1. */
    public class OptInRequiredException extends PlusOneException {
        /**
         * As a PlusOneException subclass, it is caught by any handler for PlusOneException. Catch
         * it first to handle opt-in separately.
         */
        public OptInRequiredException(String msg, Throwable t) {
            super(msg, t);
        }

        public OptInRequiredException(String msg) {
            super(msg);
        }
    }
}
