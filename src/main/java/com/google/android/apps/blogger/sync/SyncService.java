/*
 * Creates one SyncAdapter per process, lazily and under a class lock, and hands its binder to
 * every client that binds.
 */
package com.google.android.apps.blogger.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The bound service through which the system's sync manager runs {@link SyncAdapter}.
 */
public class SyncService extends Service {

    private static SyncAdapter sSyncAdapter;

    @Override
    public void onCreate() {
        // The lock stops two service instances from each building an adapter.
        synchronized (SyncService.class) {
            if (sSyncAdapter == null) {
                sSyncAdapter = new SyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return sSyncAdapter.getSyncAdapterBinder();
    }
}
