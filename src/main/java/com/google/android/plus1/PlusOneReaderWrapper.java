package com.google.android.plus1;

import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.util.List;

/**
 * A {@link BasePlusOneReader} that wraps an existing {@link PlusOneReader} and
 * a set of updates, almost certainly from a {@link PlusOneStore}, to provide a
 * view that combines persisted +1 data with updates held in memory.
 */
public class PlusOneReaderWrapper extends BasePlusOneReader implements
    PlusOneReader {
  private static final String TAG = "PlusOneReaderWrapper";

  protected final PlusOneReader mReader;
  protected final PlusOneStore mOperationStore;

  public PlusOneReaderWrapper(PlusOneReader reader,
      PlusOneStore operationStore) {
    mReader = reader;
    mOperationStore = operationStore;
  }

  @Override
  public PlusOne getPlusOne(Uri uri) throws PlusOneException, IOException {
    // May be null when the reader has nothing for the URI; pending operations can still produce a
    // result.
    PlusOne plusOne = mReader.getPlusOne(uri);
    Boolean value = plusOne == null ? null : plusOne.value;
    PlusOne.Builder builder = null;
    List<PlusOneStore.PlusOneOperation> operations = mOperationStore
        .getOperations();
    // Operations apply in list order, so the last relevant one decides the value.
    for (PlusOneStore.PlusOneOperation operation : operations) {
      if (operation instanceof PlusOneStore.UpdatePlusOne) {
        PlusOneStore.UpdatePlusOne updateOperation
            = (PlusOneStore.UpdatePlusOne) operation;
        // This operation isn't relevant for the URI we're
        // interested in
        if (!updateOperation.uri.equals(uri)) {
          continue;
        }
        // The operation isn't relevant because the underlying
        // datastore has the same value
        if (value != null && updateOperation.value.equals(value)) {
          continue;
        }
        // Later operations compare against this effective value, not the stored one. For example,
        // with stored true and operations false then true, the first sets false with count -1 and
        // the second restores true with +1.
        value = updateOperation.value;
        if (PlusOneLog.isLoggable(TAG, Log.DEBUG)) {
          Log.d(TAG, "Applying operation +1=" + value + " to item "
              + uri.toString());
        }
        // Built lazily, so when no operation changes the value the reader's own object is returned
        // unchanged.
        if (builder == null) {
          if (plusOne == null) {
            builder = new PlusOne.Builder();
            builder.setUri(uri);
          } else {
            builder = new PlusOne.Builder(plusOne);
          }
        }
        builder.setValue(value);
        // A negative count is treated as 0 before adjusting. A count of -1 with a +1 becomes 1,
        // while 0 with a removal becomes -1.
        int count = Math.max(0, builder.totalPlusOneCount);
        builder.setTotalPlusOneCount(value ? count + 1 : count - 1);
      }
    }
    return builder != null ? builder.build() : plusOne;
  }

  @Override
  public PlusOneStatus getAccountStatus() throws IOException, PlusOneException {
    // Pending operations don't affect the account status.
    return mReader.getAccountStatus();
  }

}
