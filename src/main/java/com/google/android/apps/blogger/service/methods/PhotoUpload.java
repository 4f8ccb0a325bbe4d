/*
 * Reads the photo from its content URI into memory, shrinks it when it is larger than the size
 * PhotoUtil gives for the device, and posts the bytes to the album feed with the file name as
 * Slug. The parsed answer is kept in the public photo field. Auth and I/O failures are returned
 * rather than thrown, so GdataMethod.onPostExecute can turn them into a status code. start() runs
 * the same work on the caller's thread.
 */
package com.google.android.apps.blogger.service.methods;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Pair;

import com.google.android.apps.blogger.account.AccountAuthenticationException;
import com.google.android.apps.blogger.account.AuthenticationHelper;
import com.google.android.apps.blogger.model.PhotoEntity;
import com.google.android.apps.blogger.model.PicasaUrl;
import com.google.android.apps.blogger.utils.PhotoUtil;
import com.google.android.plus1.util.IOUtils;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.HttpRequest;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Uploads a photo to the blog's Picasa album.
 */
public class PhotoUpload extends GdataMethod {
    private static final String ALBUM_FEED_PATH = "feed/api/user/default/albumid/";

    /**
     * Set only after a successful upload; it stays null when doInBackground returns an exception.
     */
    public PhotoEntity photo;

    private final Context mContext;
    private final String mAccount;
    private final String mPhotoUri;
    private final String mAlbumId;

    public PhotoUpload(Intent reqIntent, MethodListener l, Context context, String account,
            String photoUri, String albumId) {
        super(reqIntent, l);
        mContext = context;
        mAccount = account;
        mPhotoUri = photoUri;
        mAlbumId = albumId;
    }

    /**
     * Uploads the photo on the calling thread.
     *
     * @return the failure, or null when the photo was uploaded
     */
    public Exception start() {
        // Calling doInBackground directly skips onPostExecute, so the listener gets no report from
        // this path.
        return doInBackground();
    }

    @Override
    protected Exception doInBackground(Void... params) {
        AuthenticationHelper helper = AuthenticationHelper.getInstance(
                AuthenticationHelper.Service.PICASA, mContext);
        try {
            // The token is fetched before the photo is read, so an auth failure returns before any
            // I/O on the file.
            String token = helper.getAuthToken(mAccount);
            Uri uri = Uri.parse(mPhotoUri);
            String fileName = PhotoUtil.getFileNameFromUrl(uri.getPath());
            InputStream in = mContext.getContentResolver().openInputStream(uri);
            byte[] bytes;
            try {
                // The whole photo is held in memory, because it is decoded from these bytes and
                // may be sent as they are.
                bytes = IOUtils.toByteArray(in);
            } finally {
                in.close();
            }
            Pair<Integer, Integer> box = PhotoUtil.getImageSize(mContext);
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decoding fills only outWidth and outHeight and
            // allocates no pixels.
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bounds);
            ByteArrayContent content;
            // Example: with a 1024x768 box, a 2048x1024 photo gets scale min(0.5, 0.75) = 0.5 and
            // becomes 1024x512, keeping its aspect ratio and fitting both limits.
            if (bounds.outWidth > box.first || bounds.outHeight > box.second) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                float scale = Math.min((float) box.first / bitmap.getWidth(),
                        (float) box.second / bitmap.getHeight());
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                        Math.round(bitmap.getWidth() * scale),
                        Math.round(bitmap.getHeight() * scale), true);
                File temp = File.createTempFile("upload", ".jpg", mContext.getCacheDir());
                // The scaled image is re-encoded into a temp file in the cache dir, carrying the
                // EXIF read from the original path, so the content type below is always JPEG.
                PhotoUtil.writeImageFile(scaled, temp.getPath(), PhotoUtil.readExif(uri.getPath()));
                content = new ByteArrayContent(PhotoUtil.CONTENT_TYPE_JPEG,
                        PhotoUtil.convertImageFileToByteArray(temp.getPath(), true));
            } else {
                // A photo within the box is sent unchanged, with the MIME type the content
                // resolver reports.
                content = new ByteArrayContent(mContext.getContentResolver().getType(uri), bytes);
            }
            HttpRequest request = mTransport.createRequestFactory().buildPostRequest(
                    PicasaUrl.relativeToRoot(ALBUM_FEED_PATH + mAlbumId), content);
            // The file name goes out as the Slug header, and no method override is set because
            // this is a real POST.
            setHeaders(request, token, fileName, null);
            // Type 0 selects the Atom XML parser for the returned photo entry.
            setParser(request, 0);
            photo = request.execute().parseAs(PhotoEntity.class);
        } catch (AccountAuthenticationException e) {
            return e;
        } catch (IOException e) {
            return e;
        }
        return null;
    }
}
