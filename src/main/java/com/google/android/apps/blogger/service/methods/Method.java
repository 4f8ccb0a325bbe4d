/*
 * Abstract background task that holds a request Intent and a MethodListener for subclasses to
 * read; it takes no inputs, reports Integer progress and returns an Exception as its result.
 */
package com.google.android.apps.blogger.service.methods;

import android.content.Intent;
import android.os.AsyncTask;

/**
 * Basic methods interface.
 * 
 */
public abstract class Method extends AsyncTask<Void, Integer, Exception> {
    public static final String TAG = "Blogger";

    private final Intent mReqIntent;

    private final MethodListener mListener;

    /**
     * Both references are stored as given, without a null check.
     */
    public Method(Intent reqIntent, MethodListener l) {
        mReqIntent = reqIntent;
        mListener = l;
    }

    public Intent getIntent() {
        return mReqIntent;
    }

    public MethodListener getListener() {
        return mListener;
    }
    
}
