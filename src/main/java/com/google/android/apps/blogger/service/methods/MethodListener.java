package com.google.android.apps.blogger.service.methods;

/**
 * Receive status updates from an async util worker.
 * 
 * 
 */
public interface MethodListener {

    public void onOperationComplete(Method m, int code, String message, Exception e);
    
    public void onOperationProgress(Method m, long progress, long max);

}
