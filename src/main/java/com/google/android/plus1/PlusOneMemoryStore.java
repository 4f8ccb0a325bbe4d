package com.google.android.plus1;

import android.net.Uri;

import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An in-memory representation of +1 status.  Useful for storing current +1 state, as well as
 * keeping the locally requested state before remote synchronization.
 */
public class PlusOneMemoryStore extends BasePlusOneReader implements PlusOneStore {
  /* The current state of +1's */
  private final Map<Uri, PlusOne> mPlusOnes = Maps.newHashMap();

  /** A list of previous operations */
  private final Set<PlusOneOperation> mOperations = Sets.newLinkedHashSet();

  /** Status of whether a user is opted into +1 */
  private PlusOneStatus mAccountStatus;

  @Override
  public PlusOneStatus getAccountStatus() {
    return mAccountStatus;
  }

  /**
   * Set opted-in state
   * @param accountStatus the status
   */
  @Override
  public void setAccountStatus(PlusOneStatus accountStatus) {
    mAccountStatus = accountStatus;
  }

  /**
   * Sets the current state of +1s for the service 
   * @param uri the stored Uri
   * @param value the value to store
   */
  @Override
  public void setPlusOne(Uri uri, boolean value) {
    setPlusOne(uri, value, /* abuseToken */ null);
  }

  /**
   * Sets the current value of +1s for the service with an abuse token
   *
   * @param uri the stored Uri
   * @param value the value to store
   * @param abuseToken the abuse token to remember for this change
   */
  @Override
  public void setPlusOne(Uri uri, boolean value, String abuseToken) {
    PlusOne plusOne = mPlusOnes.get(uri);
    if (plusOne == null) {
      plusOne = new PlusOne.Builder()
          .setUri(uri)
          .setValue(value)
          .setTotalPlusOneCount(value ? 1 : 0)
          .setAbuseToken(abuseToken)
          .build();
    } else {
      PlusOne.Builder builder = new PlusOne.Builder(plusOne);
      boolean plusOnedChanged = !Objects.equal(plusOne.value, value);
      if (plusOnedChanged) {
        builder.setTotalPlusOneCount(plusOne.totalPlusOneCount + (value ? 1 : -1));
      }
      builder.setValue(value);
      builder.setAbuseToken(abuseToken);
      plusOne = builder.build();
    }
    mPlusOnes.put(uri, plusOne);
  }

  @Override
  public void setPlusOne(Uri uri, PlusOne plusOne) throws IOException, PlusOneException {
    mPlusOnes.put(uri, plusOne);
  }

  /**
   * Gets the current +1s for the store 
   */
  @Override
  public Map<Uri, PlusOne> getPlusOnes() {
    return Collections.unmodifiableMap(mPlusOnes);
  }

  /**
   * Gets the current operations for the store 
   */
  @Override
  public List<PlusOneOperation> getOperations() {
    return ImmutableList.copyOf(mOperations);
  }

  /**
   * Set the current set of operations for a store
   * @param operations the operations to set 
   */
  @Override
  public void setOperations(List<PlusOneOperation> operations) {
    mOperations.clear();
    for (PlusOneOperation operation : operations) {
      addOperation(operation);
    }
  }

  /**
   * Add an operation
   * @param operation operation to add 
   */
  @Override
  public void addOperation(PlusOneOperation operation) {
    mOperations.remove(operation);
    mOperations.add(operation);
  }

  /**
   * Remove an operation
   * @param operation operation to remove 
   */
  @Override
  public void removeOperation(PlusOneOperation operation) {
    mOperations.remove(operation);
  }

  @Override
  public PlusOne getPlusOne(Uri uri) throws IOException {
    return mPlusOnes.get(uri);
  }
  
  @Override
  public void save() {
    // Nothing to do here, as memory has already been updated and will persist for
    // the lifetime of the app.
  }
}
