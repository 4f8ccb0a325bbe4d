package com.google.android.gms.plus.data.internal;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.plus.PlusClient;

import java.io.IOException;

public class PlusImageView extends ImageView implements GooglePlayServicesClient.ConnectionCallbacks,
    PlusClient.OnParcelFileDescriptorLoadedListener {

    private static final String TAG = PlusImageView.class.getSimpleName();

    private int mBoundingBox;

    private Bitmap mBitmap;

    private boolean mIsAttached;

    private PlusClient mPlusClient;

    private Uri mUri;

    private boolean mShouldLoad;

    /**
     * Creates a new instance of this ImageView.
     */
    public PlusImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Creates a new instance of this ImageView.
     */
    public PlusImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Creates a new instance of this ImageView.
     */
    public PlusImageView(Context context) {
        super(context);
    }

    /**
     * Initializes this view. You must call this method before any other methods in this class.
     *
     * @param client To load images, you must have an instance of PlusClient.
     */
    public void initialize(PlusClient client) {
        // Passing the current client again is a no-op, so callbacks are not registered twice.
        if (client != mPlusClient) {
            if (mPlusClient != null
                    && mPlusClient.isConnectionCallbacksRegistered(this)) {
                mPlusClient.unregisterConnectionCallbacks(this);
            }
            mPlusClient = client;
            mPlusClient.registerConnectionCallbacks(this);
        }
    }

    /**
     * Loads the given URI into this image view.
     *
     * @see #loadFromUri(Uri, int)
     */
    public void loadFromUri(Uri uri) {
        loadFromUri(uri, 0);
    }

    /**
     * Loads the given URI into this image view.
     *
     * @param uri A uri for a remote image. This image will be loaded using the PlusClient provided
     * in {@link #initialize(PlusClient)}. Alternatively, pass a URI with a scheme of
     * "android.resource" to load images stored in raw resources.
     * @param boundingBox If not zero, will specify the maximum length the image should have
     * on any side. Smaller values will decrease the size of the downloaded image while larger
     * values will produce bigger images.
     */
    public void loadFromUri(Uri uri, int boundingBox) {
        // Asking again for the same URI and bounding box does nothing, so repeated calls (for
        // example from list rebinds) do not restart a load. Null URIs compare equal to each other.
        boolean uriEquals = mUri == null ?  uri == null : mUri.equals(uri);
        boolean boundingBoxEquals  = mBoundingBox == boundingBox;
        if (!uriEquals || !boundingBoxEquals) {
            mUri = uri;
            mBoundingBox = boundingBox;
            mShouldLoad = true;
            updateView();
        }
    }

    public void onConnected() {
        updateView();
    }

    @Override
    public void onDisconnected() {
    }


    @Override
    public void onParcelFileDescriptorLoaded(ConnectionResult status, ParcelFileDescriptor pfd) {
        if (status.isSuccess()) {
            // Cleared only on success, so after a failed load the request stays pending and the
            // next onConnected asks for it again.
            mShouldLoad = false;
            if (pfd != null) {
                new LoadBitmapTask(mBoundingBox).execute(pfd);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mIsAttached = true;
        // Detaching unregisters the callbacks, so they are registered again here.
        if (mPlusClient != null
                && !mPlusClient.isConnectionCallbacksRegistered(this)) {
            mPlusClient.registerConnectionCallbacks(this);
        }
        if (mBitmap != null) {
            setImageBitmap(mBitmap);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mIsAttached = false;
        if (mPlusClient != null
                && mPlusClient.isConnectionCallbacksRegistered(this)) {
            mPlusClient.unregisterConnectionCallbacks(this);
        }
    }

    private void updateView() {
        // Resource URIs are set directly and need neither a PlusClient nor a connection.
        boolean isDrawable = mUri != null && ContentResolver.SCHEME_ANDROID_RESOURCE.equals(
                mUri.getScheme());
        if (mShouldLoad) {
            // A new image is asked for: the bitmap of the previous one must not be shown again.
            mBitmap = null;
            if (mUri == null) {
                // All requests to set a null url resolve immediately.
                setImageBitmap(null);
            } else if (isDrawable || mPlusClient != null && mPlusClient.isConnected()) {
                if (isDrawable) {
                    setImageURI(mUri);
                } else  {
                        mPlusClient.loadImage(this, mUri, mBoundingBox);
                    }
                    // Only cleared once a request has been made; while the client is not connected
                    // the flag stays set, and onConnected retries.
                    mShouldLoad = false;
            }
        }
    }




    /**
     * Efficiently resizes the provided bitmap. If no changes to the bitmap are needed,
     * the same bitmap will be returned.
     *
     * @param original The bitmap to resize.
     * @param boundingBox The largest acceptable length for a side of the returned bitmap.
     * @return The resized bitmap.
     */
    private static Bitmap resizeBitmap(Bitmap original, int boundingBox) {
        double w = (double) original.getWidth();
        double h = (double) original.getHeight();

        // Scales the longer side to exactly boundingBox, enlarging small images too: 400x200 with
        // a box of 100 gives 0.25, so 100x50; 50x25 gives 2.0, also 100x50.
        double multiplier =  w > h ? boundingBox / w : boundingBox / h;

        // Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating.
        int width = (int)(w * multiplier + 0.5);
        int height =(int)(h * multiplier + 0.5);

        return Bitmap.createScaledBitmap(original, width, height, true /* filter */);
    }

    private class LoadBitmapTask extends AsyncTask<ParcelFileDescriptor, Void, Bitmap> {
        private final int mBoundingBox;
        /**
         * Captures the URI asked for when the task is created on the main thread, so the result
         * can later be checked against the request that is current when it arrives.
         */
        private final Uri mUri = PlusImageView.this.mUri;

        LoadBitmapTask(int boundingBox) {
            mBoundingBox = boundingBox;
        }

        @Override
        protected Bitmap doInBackground(ParcelFileDescriptor... params) {
            ParcelFileDescriptor pfd = params[0];
            try {
                Bitmap bitmap = BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor());
                // A bounding box of zero or less keeps the decoded size.
                if (bitmap != null && mBoundingBox > 0) {
                    bitmap = resizeBitmap(bitmap, mBoundingBox);
                }
                return bitmap;
            } finally {
                // The descriptor is closed even when decoding throws.
                try {
                    pfd.close();
                } catch (IOException ex) {
                    Log.e(TAG, "closed failed", ex);
                }
            }
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            boolean uriEquals = mUri == null
                    ? PlusImageView.this.mUri == null : mUri.equals(PlusImageView.this.mUri);
            // Both the URI and the bounding box must still match; otherwise a slow, older load
            // would overwrite a newer image.
            if (!uriEquals || mBoundingBox != PlusImageView.this.mBoundingBox) {
                // A newer image was asked for while this one loaded.
                return;
            }
            // Kept even while detached, so that onAttachedToWindow can show it once the view is
            // attached again.
            mBitmap = result;
            if (mIsAttached) {
                setImageBitmap(mBitmap);
            }
        }
    }
}
