package com.google.android.plus1;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.google.android.plus1.PlusOneReader.PlusOneException;
import com.google.android.plus1.PlusOneStore.PlusOneOperation;
import com.google.android.plus1.PlusOneStore.UpdatePlusOne;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;

import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

/**
 * A controller for +1s.  A controller holds three sources of truth:
 * <ul>
 * <li>an in-memory representation of the state (held in a {@link PlusOneMemoryStore})</li>
 * <li>the last written replica of the state (held in a {@link PlusOneStore})
 * <li>a source representation of the state (held in the {@link PlusOneModel})
 * </ul>
 * Changes to +1ed states are written first to the in-memory representation, then persisted in the
 * +1 replica, and finally registered with the source.  When the controller is
 * initialized, the previously stored operations are restored to the in-memory representation.
 * When requests for +1 status are made, the controller returns the current state of the in-memory
 * representation.
 *
 * <p>Synchronization of the +1 replica with the source occurs on writes to the replica.
 * Operations in the replica are applied in order.  If an operation fails, it is not removed from
 * the replica right away.  The number of failed attempts is kept in the controller (by operation)
 * and the operation is reattempted on later synchronizations until the maximum number of attempts
 * is reached, after which it is dropped.</p>
 *
 * <p>Methods shared by the controller fall into four categories:
 * <ul>
 * <li>Listener registration</li>
 * <li>Editing a +1</li>
 * <li>Setting and retrieving status</li>
 * <li>Synchronization</li>
 * </ul>
 * The former three occur on the UI thread.  Synchronization happens on a background thread.
 * </p>
 *
 * <p>Methods which get and set status occur first on the background thread.  Existing +1 status (as
 * returned by {@link PlusOneStore#getPlusOnes()} is returned on the UI thread.
 * </p>
 */
public class PlusOneController {
  /** A logging identifier */
  private static final String TAG = "PlusOneController";

  /** The max number of times an operation should be attempted */
  private static final int OPERATION_MAX_ATTEMPTS = 2;

  /** Listens for value changes */
  public interface ValueListener<T> {
    /**
     * Called on a new value change.
     * @param newValue the now current data value to listeners
     */
    void onNewValue(T newValue);

    /**
     * Called on an error state.
     * @param e the exception
     */
    void onError(Exception e);
  }

  /** Callback for sync() requests. */
  public interface SyncCompletionCallback {
    /**
     * Called when a sync() request has finished. This will occur on the UI thread.
     * @param e the exception if an error occurred.
     */
    void onSyncFinished(Exception e);
  }

  /** An in memory store of +1s */
  private final PlusOneStore mMemoryCache = new PlusOneMemoryStore();
  private final PlusOneStore mMemoryCacheWrapper = new PlusOneStoreWrapper(mMemoryCache, mMemoryCache);

  /** A mutator of the store */
  private final PlusOneEditor mEditor = new Editor();

  private final Multimap<Uri, Reference<ValueListener<PlusOne>>> mPlusOneListeners =
      HashMultimap.create();

  private final Set<Reference<ValueListener<PlusOneStatus>>> mAccountStatusListeners =
      Sets.newHashSet();

  private final Multimap<PlusOnePerson, Reference<ValueListener<Bitmap>>> mProfileImageListeners =
      HashMultimap.create();

  //The operation to number of attempts it has, used in Synch
  private final Map<PlusOneOperation, Integer> mOperationAttempts = Maps.newHashMap();

  //Used to communicate with class responsible to give the Bitmap.
  private final ProfileImageClient mProfileImageClient;

  /** A delegate class for background work */
  private final Worker mWorker;

  /** An Executor */
  private final Executor mBackgroundExecutor;

  /**
   * A controller of +1s.
   * @param model a willing source of the +1 truth
   * @param store a response store for loading the previous state
   * @param uiThreadExecutor an executor for new values
   * @param backgroundExecutor an executor for performing background operations
   */
  public PlusOneController(PlusOneModel model, PlusOneStore store, Executor uiThreadExecutor,
      Executor backgroundExecutor) {
    this(model, store, uiThreadExecutor, backgroundExecutor, null /*profileImageClient*/);
  }

  public PlusOneController(PlusOneModel model,
      PlusOneStore store,
      Executor uiThreadExecutor,
      Executor backgroundExecutor,
      ProfileImageClient profileImageClient) {
    mBackgroundExecutor = backgroundExecutor;
    mWorker = new Worker(model, store, uiThreadExecutor);
    this.mProfileImageClient = profileImageClient;
  }

  /**
   * Return an editor of the current store.
   */
  public PlusOneEditor edit() {
    return mEditor;
  }

  /*
   * Listener methods, called on the UI thread.
   */

  /**
   * Adds a listener of changes to +1s for a set of Uris.
   * @param uris the uris to listen for
   * @param listener the listener to send future changes to
   */
  public void addPlusOneListener(final Set<Uri> uris, ValueListener<PlusOne> listener) {
    for (Uri uri : uris) {
      mPlusOneListeners.put(uri, new WeakReference<ValueListener<PlusOne>>(listener));
    }

    try {
      for (Map.Entry<Uri, PlusOne> plusOneEntry : mMemoryCacheWrapper.getPlusOnes(uris).entrySet()) {
        listener.onNewValue(plusOneEntry.getValue());
      }
    } catch (PlusOneException e) {
      if (PlusOneLog.isLoggable(TAG, Log.ERROR)) {
        Log.e(TAG, "Error loading cached +1's: " + e.getMessage());
      }
    } catch (IOException e) {
      if (PlusOneLog.isLoggable(TAG, Log.ERROR)) {
        Log.e(TAG, "Error loading cached +1's: " + e.getMessage());
      }
    }

    mBackgroundExecutor.execute(new Runnable() {
      @Override
      public void run() {
        mWorker.refreshPlusOnes(uris, false);
      }
    });
  }

  /**
   * Removes a listener of changes to +1s.
   * @param listener the listener to remove
   */
  public void removePlusOneListener(ValueListener<PlusOne> listener) {
    Iterator<Map.Entry<Uri, Reference<ValueListener<PlusOne>>>> listenerIterator =
        mPlusOneListeners.entries().iterator();
    while (listenerIterator.hasNext()) {
      ValueListener<PlusOne> existingListener = listenerIterator.next().getValue().get();
      if (existingListener == listener || existingListener == null) {
        listenerIterator.remove();
      }
    }
  }

  /**
   * Adds a listener of changes to account status.  Account status is different from +1 status.  The
   * latter is tied to a particular Uri (typically of a URL), the former is tied to a particular
   * account.
   * @param listener the listener to add
   */
  public void addAccountStatusListener(ValueListener<PlusOneStatus> listener) {
    mAccountStatusListeners.add(new WeakReference<ValueListener<PlusOneStatus>>(listener));

    try {
      PlusOneStatus currentStatus = mMemoryCacheWrapper.getAccountStatus();
      if (currentStatus != null) {
        listener.onNewValue(currentStatus);
      }
    } catch (IOException e) {
      if (PlusOneLog.isLoggable(TAG, Log.ERROR)) {
        Log.e(TAG, e.getMessage());
      }
      throw new RuntimeException(e);
    } catch (PlusOneException e) {
      if (PlusOneLog.isLoggable(TAG, Log.ERROR)) {
        Log.e(TAG, e.getMessage());
      }
      throw new RuntimeException(e);
    }

    mBackgroundExecutor.execute(new Runnable() {
      @Override
      public void run() {
        mWorker.refreshOptedIn();
      }
    });
  }

  /**
   * Removes a listener of changes to account status
   * @param listener the listener to remove
   */
  public void removeAccountStatusListener(ValueListener<PlusOneStatus> listener) {
    Iterator<Reference<ValueListener<PlusOneStatus>>> listenerIterator =
        mAccountStatusListeners.iterator();
    while (listenerIterator.hasNext()) {
      ValueListener<PlusOneStatus> existingListener = listenerIterator.next().get();
      if (existingListener == listener || existingListener == null) {
        listenerIterator.remove();
      }
    }
  }

  /**
   * Adds a listener for the profile image for a {@link PlusOnePerson}.
   *
   * @param person the PlusOnePerson for the profile image.
   * @param listener the listener to add.
   */
  public void addProfileImageListener(final PlusOnePerson person,
      ValueListener<Bitmap> listener) {
    if (mProfileImageClient != null) {
      mProfileImageListeners.put(person, new WeakReference<ValueListener<Bitmap>>(listener));

      //Try and get the profile image from ProfileImageClient's cache and publish
      //it if not null
      Bitmap img = mProfileImageClient.peekImage(person);
      if (img != null) {
        listener.onNewValue(img);
      } else {
        mBackgroundExecutor.execute(new Runnable() {
          @Override
          public void run() {
            mWorker.getProfileImage(person);
          }
        });
      }
    }
  }

  /**
   * Removes a listener of a {@link PlusOnePerson}'s image
   *
   * @param listener the listener to remove.
   */
  public void removeProfileImageListener(ValueListener<Bitmap> listener) {
    if (mProfileImageClient != null) {
      Iterator<Map.Entry<PlusOnePerson, Reference<ValueListener<Bitmap>>>> listenerIterator
          = mProfileImageListeners.entries().iterator();

      while (listenerIterator.hasNext()) {
        ValueListener<Bitmap> existingListener
            = listenerIterator.next().getValue().get();
        if (existingListener == listener || existingListener == null) {
          listenerIterator.remove();
        }
      }
    }
  }

  /*
   * Source communicating operations, called on a background thread.
   */

  /**
   * Refreshes +1 status for a set of Uris.
   * @param uris uris to refresh
   */
  public void refreshPlusOnes(final Set<Uri> uris) {
    mBackgroundExecutor.execute(new Runnable() {
      @Override
      public void run() {
        mWorker.refreshPlusOnes(uris, true);
      }
    });
  }

  /**
   * Refreshes account status.
   */
  public void refreshAccountStatus() {
    mBackgroundExecutor.execute(new Runnable() {
      @Override
      public void run() {
        mWorker.refreshOptedIn();
      }
    });
  }

  /**
   * Synchronizes locally saved operations back to the source.
   */
  public void sync(final SyncCompletionCallback completionCallback) {
    mBackgroundExecutor.execute(new Runnable() {
      @Override
      public void run() {
        mWorker.sync(completionCallback);
      }
    });
  }

  /*
   * Methods called on the UI thread.
   */

  /**
   * Publish a new +1 to listeners.
   * @param value the new value
   */
  private void publishPlusOne(PlusOne value)  {
    publishPlusOneOrError(value.uri, /* publishing a new value */ value, /* no exception */ null);
  }

  /**
   * Publish an  error to +1 listeners.
   * @param e the exception
   */
  private void publishError(Uri uri, Exception e) {
    publishPlusOneOrError(uri, /* no new value to publish */ null, e);
  }

  private void publishPlusOneOrError(Uri uri, PlusOne value, Exception e) {
    Collection<Reference<ValueListener<PlusOne>>> listeners = mPlusOneListeners.get(uri);
    for (Reference<ValueListener<PlusOne>> listenerReference : Lists.newArrayList(listeners)) {
      ValueListener<PlusOne> listener = listenerReference.get();
      if (listener == null) {
        // remove reference if the listener has been gc'ed
        listeners.remove(listenerReference);
      } else  if (listeners.contains(listenerReference)) {
        if (value != null) {
          // publish through publishing state.
          listener.onNewValue(value);
        } else {
          // publish through error state
          listener.onError(e);
        }
      }
    }
  }

  /**
   * Publish a new account status.
   * @param status the account status
   */
  private void publishOptedIn(PlusOneStatus status) {
    publishOptedInOrError(status, /* no Exception */ null);
  }

  private void publishOptedInError(Exception e) {
    publishOptedInOrError(/* no status */ null, e);
  }

  private void publishOptedInOrError(PlusOneStatus status, Exception e) {
    for (Reference<ValueListener<PlusOneStatus>> listenerReference :
         Lists.newArrayList(mAccountStatusListeners)) {
      ValueListener<PlusOneStatus> listener = listenerReference.get();
      if (listener == null) {
        // remove reference if the listener has been gc'ed
        mAccountStatusListeners.remove(listenerReference);
      } else if (mAccountStatusListeners.contains(listenerReference)) {
        if (status != null) {
          // publish through publishing state
          listener.onNewValue(status);
        } else {
          // publish through error state
          listener.onError(e);
        }
      }
    }
  }

  /**
   * Publish a new bitmap associated with a particular {@link PlusOnePerson}
   *
   * @param person
   *          The person whose image this is
   * @param b
   *          the {@link Bitmap}
   */
  private void publishProfileImage(PlusOnePerson person, Bitmap b) {
    Collection<Reference<ValueListener<Bitmap>>> listeners = mProfileImageListeners.get(person);

    for (Reference<ValueListener<Bitmap>> listenerReference
            : Lists.newArrayList(listeners)) {
      ValueListener<Bitmap> listener = listenerReference.get();
      if (listener == null) {
        // remove reference if the listener has been gc'ed
        listeners.remove(listenerReference);
      } else if (listeners.contains(listenerReference)) {
        listener.onNewValue(b);
      }
    }
  }

  /**
   * Receives a set of newly loaded values
   * @param result the loaded result set
   */
  private void onLoadedValues(Map<Uri, PlusOne> result) {
    for (Map.Entry<Uri, PlusOne> loadedEntry : result.entrySet()) {
      Uri key = loadedEntry.getKey();
      PlusOne plusOne = loadedEntry.getValue();
      try {
        mMemoryCache.setPlusOne(key, plusOne);
      } catch (IOException e) {
        Log.e(TAG, e.getMessage());
      } catch (PlusOneException e) {
        Log.e(TAG, e.getMessage());
      }
      try {
        plusOne = mMemoryCacheWrapper.getPlusOne(key);
        publishPlusOne(plusOne);
      } catch (PlusOneException e) {
        Log.e(TAG, e.getMessage());
      } catch (IOException e) {
        Log.e(TAG, e.getMessage());
      }
    }
  }

  /** Called when operations are loaded from the response store */
  private void onLoadedOperations(List<PlusOneOperation> currentOperations) {
    // Set any operations that have not yet been applied to the in-memory store
    List<PlusOneOperation> operations = Lists.newArrayList(currentOperations);
    operations.addAll(mMemoryCache.getOperations());
    mMemoryCache.setOperations(operations);

    // Publish the current state of the in-memory store
    Map<Uri, PlusOne> memoryValues = mMemoryCacheWrapper.getPlusOnes();
    for (Map.Entry<Uri, PlusOne> memoryValueEntry : memoryValues.entrySet()) {
      publishPlusOne(memoryValueEntry.getValue());
    }
  }

  /** Called when an operation has been removed */
  private void onRemovedOperation(PlusOneOperation operation) {
    try {
      // apply the operation to the memory store so that it knows the latest value
      operation.apply(mMemoryCache);
    } catch (IOException e) {
      if (PlusOneLog.isLoggable(TAG, Log.ERROR)) {
        Log.e(TAG, "Error loading +1: " + e.getMessage());
      }
    } catch (PlusOneException e) {
      if (PlusOneLog.isLoggable(TAG, Log.ERROR)) {
        Log.e(TAG, "Error loading +1: " + e.getMessage());
      }
    }
    // remove the operation from the memory store
    mMemoryCache.removeOperation(operation);
  }

  /** Set the correct opt-in state */
  private void onLoadedOptedIn(PlusOneStatus newStatus) {
    mMemoryCache.setAccountStatus(newStatus);
    // Publish this status
    publishOptedIn(newStatus);
  }

  /*
   * Entry points for background tasks, called from the background thread.
   */

  private class Worker {
    /** Whether this controller has been initialized.  At initialization, operations are read from
     * the response store and, if available, published. */
    private boolean mInitialized;

    /** The response store to read/write operations against */
    private final PlusOneStore mStore;

    /** A remote API for +1'ing */
    private final PlusOneModel mApi;

    private final Executor mUiThreadExecutor;

    /**
     * @param api the remote API
     * @param store the offline store
     * @param uiThreadExecutor an executor for returning values on the UI thread
     */
    Worker(PlusOneModel api, PlusOneStore store, Executor uiThreadExecutor) {
      mApi = api;
      mStore = store;
      mUiThreadExecutor = uiThreadExecutor;
    }

    /** Do any initialization steps */
    private void initialize() {
      if (!mInitialized) {
        mInitialized = true;

        // If the controller has not been initialized, send all operations currently in the store
        // back to the UI thread for publication to the in-memory cache
        final List<PlusOneOperation> operations = mStore.getOperations();
        if (!operations.isEmpty()) {
          mUiThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
              onLoadedOperations(operations);
            }
          });
        }
      }
    }

    /** Adds a pending operation to the queue */
    private void addOperation(PlusOneOperation operation) {
      initialize();
      mStore.addOperation(operation);
      sync(null);
    }

    /** Refresh +1's from a source.
     *
     * @param source the source of the +1's
     * @param uris the uris to return
     * @param cache a cache to store state
     * @return the final result set, or null on error
     */
    private Set<Uri> refreshPlusOnesFromSource(PlusOneReader source,
        final Set<Uri> uris, PlusOneStore cache) {
      Map<Uri, PlusOne> result = null;
      Exception e = null;
      try {
        result = source.getPlusOnes(uris);
        final Map<Uri, PlusOne> resultMap = result;
        // Set the returned values on the UI thread
        mUiThreadExecutor.execute(new Runnable() {
          @Override
          public void run() {
            onLoadedValues(resultMap);
          }
        });

        if (cache != null) {
          // Persist the new values to the response store
          // URIs that are requested but not in results are cache misses, so
          // don't do anything for those.
          for (Map.Entry<Uri, PlusOne> resultEntry : result.entrySet()) {
            cache.setPlusOne(resultEntry.getKey(), resultEntry.getValue());
          }
        }

        // Return the new result set
        return Sets.newHashSet(result.keySet());
      } catch (PlusOneException error) {
        e = error;
        if (PlusOneLog.isLoggable(TAG, Log.ERROR)) {
          Log.e(TAG, "Error loading +1's: " + error.getMessage());
        }
      } catch (IOException error) {
        e = error;
        if (PlusOneLog.isLoggable(TAG, Log.ERROR)) {
          Log.e(TAG, "Error loading +1's: " + error.getMessage());
        }
      }

      if (e != null) {
        // Notify the UI thread of the exception
        final Exception finalException = e;
        mUiThreadExecutor.execute(new Runnable() {
          @Override
          public void run() {
            for (Uri uri : uris)   {
              publishError(uri, finalException);
            }
          }
        });
      }

      return null;
    }

    /** Refresh the current Uris */
    private void refreshPlusOnes(Set<Uri> uris, boolean force) {
      initialize();

      // Check the store
      Set<Uri> loadedUris = refreshPlusOnesFromSource(mStore, uris, null);
      boolean shouldRefresh = force || loadedUris == null || loadedUris.size() < uris.size();
      if (shouldRefresh) {
        refreshPlusOnesFromSource(mApi, uris, mStore);
      }
    }

    /** Synchronize +1s stored against the server.
     * @param completionCallback callback sent when synchronization finishes. If any operation fails,
     * then the exception sent in onSyncFinished will be the last exception reported.  Use null if not needed. */
    private void sync(final SyncCompletionCallback completionCallback) {
      initialize();

      List<PlusOneOperation> operations = mStore.getOperations();
      Exception exception = null;
      for (PlusOneOperation operation : operations) {
        try {
          // Apply the request to the +1 service
          operation.apply(mApi);
          // Apply the request against the +1 store
          operation.apply(mStore);
          // Remove the operation
          removeOperation(operation);
        } catch (Exception e) {
          if (PlusOneLog.isLoggable(TAG, Log.ERROR)) {
            Log.e(TAG, String.format("Error performing operation: %s", e.getMessage()));
          }
          exception = e;

          if (!mOperationAttempts.containsKey(operation)) {
            mOperationAttempts.put(operation, 1);
          } else {
            // If the operation has already been attempted once before, remove it if the number of
            //attempts is met
            int attempts = mOperationAttempts.get(operation) + 1;
            if (attempts >= OPERATION_MAX_ATTEMPTS) {
              mOperationAttempts.remove(operation);
              removeOperation(operation);
            } else {
              mOperationAttempts.put(operation, attempts);
            }
          }
        }
      }

      if (completionCallback != null) {
        final Exception finalException = exception;
        mUiThreadExecutor.execute(new Runnable() {
          @Override
          public void run() {
            completionCallback.onSyncFinished(finalException);
          }
        });
      }
    }

    /** Remove an operation and post the loaded result */
    private void removeOperation(final PlusOneOperation op) {
      mStore.removeOperation(op);
      mUiThreadExecutor.execute(new Runnable() {
        @Override
        public void run() {
          onRemovedOperation(op);
        }
      });
    }

    /** Refresh account state from source. */
    private PlusOneStatus refreshOptedInFromSource(PlusOneReader source,
        PlusOneStore cache) {
      PlusOneStatus result = null;
      Exception e = null;
      try {
        result = source.getAccountStatus();
        if (result != null) {
          final PlusOneStatus finalResult = result;
          mUiThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
              onLoadedOptedIn(finalResult);
            }
          });
        }

        if (cache != null) {
          cache.setAccountStatus(result);
        }
      } catch (PlusOneException error) {
        e = error;
        if (PlusOneLog.isLoggable(TAG, Log.ERROR)) {
          Log.e(TAG, "Error loading opted-in: " + error.getMessage());
        }
      } catch (IOException error) {
        e = error;
        if (PlusOneLog.isLoggable(TAG, Log.ERROR)) {
          Log.e(TAG, "Error loading opted-in: " + error.getMessage());
        }
      }

      if (e != null) {
        final Exception finalException = e;
        mUiThreadExecutor.execute(new Runnable() {
          @Override
          public void run() {
            publishOptedInError(finalException);
          }
        });
      }

      return result;
    }

    /** Refresh current account opted-in state */
    private void refreshOptedIn() {
      initialize();

      // Check the store
      PlusOneStatus opted = refreshOptedInFromSource(mStore, null);
      // If true at the store, return
      if (opted == null || !opted.optedIntoPlusOne) {
        // If not at the store, then always refresh against the API
        refreshOptedInFromSource(mApi, mStore);
      }
    }

    /**
     * Retrieves the profile image bitmap from the profile image client and publishes it on the
     * UI thread.
     *
     * @param person the {@link PlusOnePerson} that we want the Bitmap for.
     */
    private void getProfileImage(final PlusOnePerson person) {
      Bitmap b = null;
      try {
        b = mProfileImageClient.getImage(person);
      } catch (Exception e) {
        if (PlusOneLog.isLoggable(TAG, Log.WARN)) {
          Log.w(TAG, String.format("Error while retrieving bitmap from %s", person), e);
        }
      }

      if (b != null) {
        final Bitmap finalResult = b;
        mUiThreadExecutor.execute(new Runnable() {
          @Override
          public void run() {
            publishProfileImage(person, finalResult);
          }
        });
      }
    }

  }

  private class Editor implements PlusOneEditor {
    @Override
    public void setPlusOne(Uri uri, boolean plusOned) {
      setPlusOne(uri, plusOned, null);
    }

    @Override
    public void setPlusOne(Uri uri, boolean plusOned, String abuseToken) {
      // Create the new operation
      final UpdatePlusOne op = new UpdatePlusOne(uri, plusOned, abuseToken);
      // Push the operation to the in-memory cache
      mMemoryCache.addOperation(op);
      // write the operation to the response store in the background
      mBackgroundExecutor.execute(new Runnable() {
        @Override
        public void run() {
          mWorker.addOperation(op);
        }
      });
      try {
        publishPlusOne(mMemoryCacheWrapper.getPlusOne(uri));
      } catch (PlusOneException e) {
        if (PlusOneLog.isLoggable(TAG, Log.ERROR)) {
          Log.e(TAG, "Error loading +1: " + e.getMessage());
        }
      } catch (IOException e) {
        if (PlusOneLog.isLoggable(TAG, Log.ERROR)) {
          Log.e(TAG, "Error loading +1: " + e.getMessage());
        }
      }
    }
  }
}
