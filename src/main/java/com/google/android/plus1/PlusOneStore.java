package com.google.android.plus1;

import android.net.Uri;

import com.google.common.base.Objects;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * An editable +1 model.
 */
public interface PlusOneStore extends PlusOneModel {
    /**
     * Sets the details of an account's +1 information.
     *
     * @param status the details
     */
    void setAccountStatus(PlusOneStatus status);

    /**
     * Sets details of a +1 object.
     *
     * @param uri the URI of the object to set
     * @param plusOne the +1 information associated with the object
     */
    void setPlusOne(Uri uri, PlusOne plusOne) throws IOException,
            PlusOneException;

    /** Gets a list of outstanding operations. */
    List<PlusOneOperation> getOperations();

    /** Overwrites the list of outstanding operations with the given list. */
    void setOperations(List<PlusOneOperation> operations);

    /** Adds to the list of queued operations. */
    void addOperation(PlusOneOperation operation);

    /** Removes a single operation from the queue. */
    void removeOperation(PlusOneOperation operation);

    /**
     * Saves a +1 store to durable memory. The effects of this method are
     * store-specific.
     */
    void save();

    /** Returns all currently known +1s. */
    Map<Uri, PlusOne> getPlusOnes();

    /** A pending +1 operation. */
    public abstract class PlusOneOperation {
        abstract public void apply(PlusOneEditor client) throws IOException,
                PlusOneException;
    }

    /** A +1 operation to set or remove the user's +1. */
    public static class UpdatePlusOne extends PlusOneOperation {
        final Uri uri;

        final Boolean value;

        final String abuseToken;

        public UpdatePlusOne(Uri uri, boolean value, String abuseToken) {
            this.uri = uri;
            this.value = value;
            this.abuseToken = abuseToken;
        }

        @Override
        public void apply(PlusOneEditor client) throws IOException,
                PlusOneException {
            client.setPlusOne(uri, value, abuseToken);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(uri, value);
        }

        @Override
        public boolean equals(Object obj) {
            boolean equals;
            if (obj instanceof UpdatePlusOne) {
                UpdatePlusOne other = (UpdatePlusOne) obj;
                equals = Objects.equal(uri, other.uri)
                        && Objects.equal(value, other.value);
            } else {
                equals = super.equals(obj);
            }
            return equals;
        }

        @Override
        public String toString() {
            return "URI=" + uri + ",+1=" + value;
        }
    }
}
