/*
 * Persists a +1 store as one protocol buffer file in a base directory, and serves all reads and
 * writes from an in-memory PlusOneMemoryStore held in mCache. Every getter first calls load(),
 * which on first use parses the file into a new memory store, or starts an empty one if the file
 * is missing or unreadable; later calls reuse the cache and never reread the file. Every mutator
 * changes the cache and then calls save(), which writes the whole cache to a temp file and renames
 * it over the proto file. I/O and store errors in load() and save() are logged, not thrown.
 */
package com.google.android.plus1;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.android.plus1.proto.PlusOneProtos;
import com.google.android.plus1.util.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An implementation of {@link PlusOneStore} that stores its contents in a
 * file serialized as a {@link PlusOneProtos.PlusOneStore}.
 */
public class PlusOneProtoStore implements PlusOneStore {
  private static final String TAG = "+1ProtoStore";

  /** The filename storing the protocol buffer. */
  private static final String PROTOS_FILENAME = "protos";

  private final File mBaseDirectory;
  /**
   * Null until the first load(); after that it holds the live data and the file is only written.
   * copyStoreIntoProto reads it, and the mutators have always called load() before save().
   */
  protected PlusOneStore mCache;

  public PlusOneProtoStore(File baseDirectory) {
    mBaseDirectory = baseDirectory;
  }

  /**
   * The base directory is the app's private files directory, or a child named subDirectory when
   * that is non-null; the directory is not created here, because load() creates it when no file is
   * found.
   */
  public PlusOneProtoStore(Context context, String subDirectory) {
    File directory = context.getFilesDir();
    if (subDirectory != null) {
      directory = new File(directory, subDirectory);
    }
    mBaseDirectory = directory;
  }

  private File getProtoFile() {
    return new File(mBaseDirectory, PROTOS_FILENAME);
  }

  /**
   * Does nothing once mCache is set, so only the first call of any public method touches the disk.
   */
  private void load() {
    if (mCache == null) {
      InputStream in = null;
      try {
        in = new FileInputStream(getProtoFile());
        // Reads the whole file into memory before parsing; a malformed file raises an IOException
        // subclass and ends up in the same branch as a read error.
        PlusOneProtos.PlusOneStore protoStore = PlusOneProtos.PlusOneStore
            .parseFrom(IOUtils.toByteArray(in));
        PlusOneMemoryStore memoryStore = new PlusOneMemoryStore();
        PlusOneProtoUtils.copyProtoIntoStore(protoStore, memoryStore);
        // Assigned only after the copy completes, so any failure above leaves mCache null and
        // falls through to the empty store below.
        mCache = memoryStore;
      } catch (FileNotFoundException e) {
        if (PlusOneLog.isLoggable(TAG, Log.INFO)) {
          Log.i(TAG, "+1 file not found");
        }
      } catch (IOException e) {
        if (PlusOneLog.isLoggable(TAG, Log.ERROR)) {
          Log.e(TAG, "IO error occurred while loading +1 file");
        }
      } finally {
        if (in != null) {
          try {
            in.close();
          } catch (IOException e) {
            if (PlusOneLog.isLoggable(TAG, Log.ERROR)) {
              Log.e(TAG, "IO error occurred while closing +1 file");
            }
          }
        }
      }
      // Missing or unreadable file: mkdirs() makes sure save() has a directory for createTempFile,
      // and the cache starts empty.
      if (mCache == null) {
        mBaseDirectory.mkdirs();
        mCache = new PlusOneMemoryStore();
      }
    }
  }

  @Override
  public void save() {
    OutputStream out = null;
    File tempFile = null;
    try {
      try {
        // The temp file sits in the same directory as the target, so a half-written file never
        // replaces the existing proto file; only a completed write is renamed into place.
        tempFile = File.createTempFile(PROTOS_FILENAME, null, mBaseDirectory);
        out = new FileOutputStream(tempFile);
      } catch (FileNotFoundException e) {
        if (PlusOneLog.isLoggable(TAG, Log.ERROR)) {
          Log.e(TAG, "File not found while saving +1 file");
        }
        // The finally block still runs on this early return: if createTempFile succeeded but
        // opening the stream failed, the temp file is deleted there.
        return;
      } catch (IOException e) {
        if (PlusOneLog.isLoggable(TAG, Log.ERROR)) {
          Log.e(TAG, "IO error occurred while saving +1 file");
        }
        return;
      }

      PlusOneProtos.PlusOneStore.Builder builder = PlusOneProtos.PlusOneStore
          .newBuilder();
      copyStoreIntoProto(builder);
      PlusOneProtos.PlusOneStore protoStore = builder.build();
      protoStore.writeTo(out);

      // renameTo reports failure by returning false rather than throwing, so it is turned into an
      // IOException to reach the shared logging below.
      if (!tempFile.renameTo(getProtoFile())) {
        throw new IOException("Could not rename " + tempFile);
      }
    } catch (FileNotFoundException e) {
      if (PlusOneLog.isLoggable(TAG, Log.ERROR)) {
        Log.e(TAG, "File not found while saving +1 file");
      }
    } catch (IOException e) {
      if (PlusOneLog.isLoggable(TAG, Log.ERROR)) {
        Log.e(TAG, "IO error occurred while saving +1 file");
      }
    } catch (PlusOneException e) {
      if (PlusOneLog.isLoggable(TAG, Log.ERROR)) {
        Log.e(TAG, "Error occurred while saving +1 file");
      }
    } finally {
      if (out != null) {
        try {
          out.close();
        } catch (IOException e) {
          if (PlusOneLog.isLoggable(TAG, Log.ERROR)) {
            Log.e(TAG, "IO error occurred while closing +1 file");
          }
        }
      }
      if (tempFile != null) {
        // Renamed away on success; what a failure left behind is removed.
        tempFile.delete();
      }
    }
  }

  /**
   * Copies all data from the store into a {@link PlusOneProtos.PlusOneStore}
   * builder.
   *
   * @throws IOException if some part of the store can't be read.
   */
  protected void copyStoreIntoProto(PlusOneProtos.PlusOneStore.Builder builder)
      throws IOException, PlusOneException {
    // Passing true writes the +1 entries as well as the account status and queued operations, so
    // the file holds the full store.
    PlusOneProtoUtils.copyStoreIntoProto(mCache, builder, true);
  }

  @Override
  public PlusOneStatus getAccountStatus() throws IOException,
      PlusOneException {
    load();
    return mCache.getAccountStatus();
  }

  @Override
  public void setAccountStatus(PlusOneStatus accountStatus) {
    load();
    mCache.setAccountStatus(accountStatus);
    // Each change serializes the entire store and replaces the file, so batch edits through
    // setOperations rather than repeated addOperation calls.
    save();
  }

  @Override
  public PlusOne getPlusOne(Uri uri) throws PlusOneException, IOException {
    load();
    return mCache.getPlusOne(uri);
  }

  @Override
  public Map<Uri, PlusOne> getPlusOnes(Set<Uri> uris)
      throws PlusOneException, IOException {
    load();
    return mCache.getPlusOnes(uris);
  }

  @Override
  public Map<Uri, PlusOne> getPlusOnes() {
    load();
    return mCache.getPlusOnes();
  }

  @Override
  public void setPlusOne(Uri uri, boolean plusOne)
      throws IOException, PlusOneException {
    // Delegates with a null abuse token, so it also loads and saves.
    setPlusOne(uri, plusOne, null);
  }

  @Override
  public void setPlusOne(Uri uri, boolean plusOne, String abuseToken)
      throws IOException, PlusOneException {
    load();
    mCache.setPlusOne(uri, plusOne, abuseToken);
    save();
  }

  @Override
  public void setPlusOne(Uri uri, PlusOne plusOne)
      throws IOException, PlusOneException {
    load();
    mCache.setPlusOne(uri, plusOne);
    save();
  }

  @Override
  public List<PlusOneOperation> getOperations() {
    load();
    return mCache.getOperations();
  }

  @Override
  public void setOperations(List<PlusOneOperation> operations) {
    load();
    mCache.setOperations(operations);
    save();
  }

  @Override
  public void addOperation(PlusOneOperation operation) {
    load();
    mCache.addOperation(operation);
    save();
  }

  @Override
  public void removeOperation(PlusOneOperation operation) {
    load();
    mCache.removeOperation(operation);
    save();
  }
}
