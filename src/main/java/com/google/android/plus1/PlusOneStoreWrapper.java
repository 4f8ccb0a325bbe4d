package com.google.android.plus1;

import android.net.Uri;

import com.google.common.collect.Maps;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * A wrapper that maintains two separate data sources that shares a common interface. One source is
 * the current state of the data, and is wrapped by a {@code PlusOneStore}. The other source is a
 * store of operations to be applied to the data in the reader, implemented by a {@code
 * PlusOneStore}.
 */
public class PlusOneStoreWrapper extends PlusOneReaderWrapper implements PlusOneStore {
    /**
     * Backing data store. Writes made through this class go straight here; queued operations live
     * in mOperationStore.
     */
    protected final PlusOneStore mStore;

    /**
     * Initializes the wrapper with two store instances, one for the data and one for the operations
     * to be applied to the data.
     *
     * @param store A store to read and write plus one data.
     * @param operationStore A store to queue up the operations that should be played over the data
     * in {@code store}.
     */
    public PlusOneStoreWrapper(final PlusOneStore store, final PlusOneStore operationStore) {
        super(store, operationStore);
        mStore = store;
    }

    /** @see PlusOneStore#addOperation(com.google.android.plus1.PlusOneStore.PlusOneOperation) */
    public void addOperation(final PlusOneOperation op) {
        // Only queues the operation. It shows up in getPlusOnes() as an overlay, while mStore
        // stays unchanged.
        mOperationStore.addOperation(op);
    }

    /**
     * @return The queued operations that have been stored in {@code mOperationStore}.
     *
     * @see PlusOneStore#getOperations() 
     */
    public List<PlusOneOperation> getOperations() {
        return mOperationStore.getOperations();
    }

    /**
     * Applies operations in {@code mOperationStore} on top of the contents of {@code
     * mStore}, and returns a {@code Map} of the results. This does not actually modify the contents
     * of {@code mStore}.
     *
     * @see PlusOneStore#getPlusOnes()
     */
    public Map<Uri, PlusOne> getPlusOnes() {
        // Read the plus ones in the store.
        final Map<Uri,PlusOne> plusOnes = Maps.newHashMap(mStore.getPlusOnes());

        // Find operations that will modify the read state.
        final List<PlusOneOperation> operations = mOperationStore.getOperations();
        // Operations are replayed in list order, so for the same uri the last UpdatePlusOne wins.
        // Other operation types do not change the result.
        for (final PlusOneOperation operation : operations) {
            if (operation instanceof UpdatePlusOne) {
                final UpdatePlusOne updatePlusOne = (UpdatePlusOne) operation;
                final Uri uri = updatePlusOne.uri;
                final Boolean newPlusOneValue = updatePlusOne.value;
                final String abuseToken = updatePlusOne.abuseToken;
                final PlusOne oldPlusOne = plusOnes.get(uri);
                final PlusOne newPlusOne;
                // With no stored entry, the operation alone defines the result. Otherwise the
                // other fields of the stored entry are kept, and both value and abuse token come
                // from the operation.
                if (oldPlusOne == null) {
                    newPlusOne = new PlusOne(uri, newPlusOneValue, abuseToken);
                } else {
                    newPlusOne = new PlusOne.Builder(oldPlusOne)
                            .setValue(newPlusOneValue)
                            .setAbuseToken(abuseToken)
                            .build();
                }
                // Writes into the copied map, so mStore's own data is never modified here.
                plusOnes.put(uri, newPlusOne);
            }
        }
        return plusOnes;
    }

    /** @see PlusOneStore#setAccountStatus(com.google.android.plus1.PlusOneStatus) */
    public void setAccountStatus(final PlusOneStatus status) {
        mStore.setAccountStatus(status);
    }

    /** @see PlusOneStore#removeOperation(com.google.android.plus1.PlusOneStore.PlusOneOperation) */
    public void removeOperation(PlusOneOperation op) {
        mOperationStore.removeOperation(op);
    }

    /** @see PlusOneStore#save() */
    public void save() {
        // Saves only the data store; queued operations are not part of this call.
        mStore.save();
    }

    /** @see PlusOneStore#setOperations(java.util.List) */
    public void setOperations(List<PlusOneOperation> ops) {
        mOperationStore.setOperations(ops);
    }

    /** Sets the plus one state for the URL without an abuse token. */
    public void setPlusOne(Uri uri, boolean plusOneOn)
            throws IOException, PlusOneReader.PlusOneException {
        // A null abuse token is passed on to the store unchanged.
        setPlusOne(uri, plusOneOn, null);
    }

    /** @see PlusOneStore#setPlusOne(android.net.Uri, boolean, String) */
    public void setPlusOne(Uri uri, boolean plusOneOn, String abuseToken)
            throws IOException, PlusOneReader.PlusOneException {
        // Written directly to mStore rather than queued. A queued update for the same uri still
        // overrides this value in getPlusOnes().
        mStore.setPlusOne(uri, plusOneOn, abuseToken);
    }

    /** @see PlusOneStore#setPlusOne(Uri, com.google.android.plus1.PlusOne) */
    public void setPlusOne(Uri uri, PlusOne newPlusOne)
            throws IOException, PlusOneReader.PlusOneException {
        mStore.setPlusOne(uri, newPlusOne);
    }
}
