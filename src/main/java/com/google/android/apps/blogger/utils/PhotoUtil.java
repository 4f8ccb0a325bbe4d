package com.google.android.apps.blogger.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Photo Utilities.
 */
public class PhotoUtil {

  /**
   * MIME types that getContentTypeForExtension returns; an unrecognised extension yields
   * CONTENT_TYPE_JPEG.
   */
  public static final String CONTENT_TYPE_JPEG = "image/jpeg";

  public static final String CONTENT_TYPE_GIF = "image/gif";

  public static final String CONTENT_TYPE_PNG = "image/png";

  public static final String CONTENT_TYPE_TIFF = "image/tiff";

  /**
   * Values stored by Preferences.setImageSize and mapped to pixel sizes in getImageDisplaySize.
   */
  public static final int IMAGESIZE_ORIGINAL = 0;

  public static final int IMAGESIZE_SMALL = 1;

  public static final int IMAGESIZE_MEDIUM = 2;

  public static final int IMAGESIZE_LARGE = 3;

  public static final int IMAGESIZE_XLARGE = 4;

  /**
   * uploaded image size - original
   */
  public static final int IMAGE_UPLOAD_SIZE_ORIGINAL = 0;

  /**
   * uploaded image size - small sized image corresponding to imagesize_small settings
   */
  public static final int IMAGE_UPLOAD_SIZE_SMALL = 1;

  /**
   * {@link #IMAGESIZE_SMALL}
   */
  private static final int IMAGESIZE_SMALL_WIDTH = 200;

  /**
   * {@link #IMAGESIZE_SMALL}
   */
  private static final int IMAGESIZE_SMALL_HEIGHT = 150;

  /**
   * {@link #IMAGESIZE_MEDIUM}
   */
  private static final int IMAGESIZE_MEDIUM_WIDTH = 320;

  /**
   * {@link #IMAGESIZE_MEDIUM}
   */
  private static final int IMAGESIZE_MEDIUM_HEIGHT = 240;

  /**
   * {@link #IMAGESIZE_LARGE}
   */
  private static final int IMAGESIZE_LARGE_WIDTH = 400;

  /**
   * {@link #IMAGESIZE_LARGE}
   */
  private static final int IMAGESIZE_LARGE_HEIGHT = 300;

  /**
   * {@link #IMAGESIZE_XLARGE}
   */
  private static final int IMAGESIZE_XLARGE_WIDTH = 640;

  /**
   * {@link #IMAGESIZE_XLARGE}
   */
  private static final int IMAGESIZE_XLARGE_HEIGHT = 480;

  /**
   * {@link #IMAGESIZE_ORIGINAL}
   */
  private static final int IMAGESIZE_ORIGINAL_WIDTH = 2048;

  /**
   * {@link #IMAGESIZE_ORIGINAL}
   */
  private static final int IMAGESIZE_ORIGINAL_HEIGHT = 2048;

  private static final String IMAGE_EXTENSION_GIF = "gif";

  private static final String IMAGE_EXTENSION_JPEG = "jpeg";

  private static final String IMAGE_EXTENSION_JPG = "jpg";

  private static final String IMAGE_EXTENSION_PNG = "png";

  private static final String IMAGE_EXTENSION_TIFF = "tiff";

  /**
   * integer value of SDK version.
   */
  private static final int CURRENT_SDK_VERSION = Integer.parseInt(Build.VERSION.SDK);

  /**
   * Focal length, GPS processing method and GPS timestamp are copied only on API level 8 and up,
   * GPS altitude only on 9 and up.
   */
  private static final int SDK_VERSION_FROYO = 8;

  private static final int SDK_VERSION_GINGERBREAD = 9;

  /**
   * log tag.
   */
  private static final String TAG = "Blogger";

  /**
   * image size used for hyperlinked images.
   */
  private static final int MAX_IMAGE_SIZE_IN_HYPERLINK = 1600;

  /**
   * http file separator.
   */
  private static final String HTTP_FILE_SEPARATOR = "/";

  private static final int ORIENTATION_ROTATE_270_DEGREES = 270;

  private static final int ORIENTATION_ROTATE_90_DEGREES = 90;

  private static final int ORIENTATION_ROTATE_180_DEGREES = 180;

  /**
   * Sentinel below every valid angle; getOrientationMatrix rotates only when rotation > -1.
   */
  private static final int NO_ROTATION = -1;

  /**
   * jpeg compression quality.
   */
  private static final int JPEG_COMPRESSION_QUALITY = 75;

  /**
   * Returns the display width for the image size preference.
   * 
   * @param context to access the preferences
   */
  public static int getDisplayWidth(Context context) {
    return getImageDisplaySize(context).first;
  }

  /**
   * Returns the display height for the image size preference.
   * 
   * @param context to access the preferences
   */
  public static int getDisplayHeight(Context context) {
    return getImageDisplaySize(context).second;
  }

  /**
   * get the image size resolution preference for the custom view to be displayed.
   * 
   * @param context - a valid {@link android.content.Context} instance.
   * @return - the image size preference setting
   */
  public static int getDisplayImageSizePref(Context context) {
    return Preferences.getImageSize(context);
  }

  /**
   * Gets the image size resolution preference to be used while uploading image to server.
   * 
   * @param context - a valid {@link android.content.Context} instance.
   * @return - the image size upload preference setting
   */
  public static int getUploadImageSizePref(Context context) {
    return Preferences.getImageUploadSize(context);
  }

  /**
   * Gets the image size to be used for uploading, based on the upload size preference.
   * 
   * @param context - a valid {@link android.content.Context} instance.
   * @return a pair of integer signifying width and height of the image.
   */
  public static Pair<Integer, Integer> getImageSize(Context context) {
    // Width and height stay 0 for an upload preference other than 0 or 1, giving (0, 0).
    int width = 0;
    int height = 0;
    int preference = getUploadImageSizePref(context);

    switch (preference) {
      // The original size is capped at 2048x2048.
      case IMAGE_UPLOAD_SIZE_ORIGINAL:
        width = IMAGESIZE_ORIGINAL_WIDTH;
        height = IMAGESIZE_ORIGINAL_HEIGHT;
        break;

      // The small upload size follows the display-size preference, e.g. medium gives 320x240.
      case IMAGE_UPLOAD_SIZE_SMALL:
        return getImageDisplaySize(context);
    }

    return new Pair<Integer, Integer>(width, height);
  }

  /**
   * Retruns the image size metrics to decide the appropriate size of the image.
   */
  private static Pair<Integer, Integer> getImageDisplaySize(Context context) {
    int width;
    int height;
    int preference = getDisplayImageSizePref(context);

    // IMAGESIZE_ORIGINAL has no case here, so a display preference of 0 or any unknown value maps
    // to 640x480.
    switch (preference) {
      case IMAGESIZE_SMALL:
        width = IMAGESIZE_SMALL_WIDTH;
        height = IMAGESIZE_SMALL_HEIGHT;
        break;

      case IMAGESIZE_MEDIUM:
        width = IMAGESIZE_MEDIUM_WIDTH;
        height = IMAGESIZE_MEDIUM_HEIGHT;
        break;

      case IMAGESIZE_LARGE:
        width = IMAGESIZE_LARGE_WIDTH;
        height = IMAGESIZE_LARGE_HEIGHT;
        break;

      case IMAGESIZE_XLARGE:
      default:
        width = IMAGESIZE_XLARGE_WIDTH;
        height = IMAGESIZE_XLARGE_HEIGHT;
        break;
    }

    return new Pair<Integer, Integer>(width, height);
  }

  /**
   * Gets the picasa hyperlink url for an image.
   * 
   * @param url is the hyperlink url.
   * @return a picasa hyperlink url scaled to account for larger images
   */
  public static String getPicasaHyperLinkUrl(String url) {
    return getPicasaSrcImageUrl(url, MAX_IMAGE_SIZE_IN_HYPERLINK);
  }

  /**
   * Gets the picasa source image url with the given scaling factor
   * 
   * @param url is the hyperlink url.
   * @return a picasa image url with the given scaling
   */
  public static String getPicasaSrcImageUrl(String url, int scalingNo) {
    // A scalingNo of 400 gives the segment "s400".
    return getPicasaScalingForUrl(url, ("s" + scalingNo));
  }

  /**
   * Gets the filename from a url.
   * 
   * @param url is the full url
   * @return the part of the url after the last separator
   */
  public static String getFileNameFromUrl(String url) {
    // With no "/" in url, lastIndexOf gives -1, so the whole url is returned. For "a/b/p.jpg" the
    // result is "p.jpg".
    return url.substring(url.lastIndexOf(HTTP_FILE_SEPARATOR) + 1);
  }

  /**
   * Gets the picasa scaling for url.
   * 
   * @param url is the hyperlink url.
   * @return the url with its scaling segment replaced or added
   */
  public static String getPicasaScalingForUrl(String url, String scalingParam) {
    // url must contain at least one "/", because getUrlPathWithoutFileName throws otherwise.
    String pathWithoutImage = getUrlPathWithoutFileName(url);

    // to get the index of Picasa's scaling factor, e.g. 's1440'
    int start = pathWithoutImage.lastIndexOf(HTTP_FILE_SEPARATOR) + 1;
    int end = pathWithoutImage.length();

    String updatedUrl;

    String scaling = pathWithoutImage.substring(start, end);
    // A segment such as "s400" or "s400-c" counts as a scaling. With scalingParam "s1600",
    // "a/s400/p.jpg" becomes "a/s1600/p.jpg", while "a/p.jpg" becomes "a/s1600/p.jpg".
    if (scaling.matches("s\\d+(-.*)?")) {
      // start and end are indexes into pathWithoutImage but are applied to url. This works because
      // pathWithoutImage is always a prefix of url. The whole segment is replaced, including any
      // "-..." suffix, so "s400-c" becomes just the new scaling.
      updatedUrl = url.substring(0, start) + scalingParam + url.substring(end);

    } else {

      // the url has no scaling segment, so one is inserted before the file name.
      updatedUrl = pathWithoutImage + HTTP_FILE_SEPARATOR + scalingParam + HTTP_FILE_SEPARATOR
          + getFileNameFromUrl(url);
    }

    return updatedUrl;
  }

  /**
   * removes the filename from the url.
   * 
   * @param url - the full url
   * @return the url without the file name
   */
  public static String getUrlPathWithoutFileName(String url) {
    // With no "/" in url, lastIndexOf gives -1 and substring throws
    // StringIndexOutOfBoundsException. For "a/b/p.jpg" the result is "a/b".
    return url.substring(0, url.lastIndexOf(HTTP_FILE_SEPARATOR));
  }

  /**
   * gets the content type for the given file extension.
   * 
   * @param fileExtn to be checked for the content type
   * @return content type
   */
  public static String getContentTypeForExtension(String fileExtn) {
    // Matching ignores case. null or any other extension, including "tif", yields JPEG.
    if (IMAGE_EXTENSION_JPG.equalsIgnoreCase(fileExtn)
        || IMAGE_EXTENSION_JPEG.equalsIgnoreCase(fileExtn)) {
      return CONTENT_TYPE_JPEG;
    } else if (IMAGE_EXTENSION_TIFF.equalsIgnoreCase(fileExtn)) {
      return CONTENT_TYPE_TIFF;
    } else if (IMAGE_EXTENSION_PNG.equalsIgnoreCase(fileExtn)) {
      return CONTENT_TYPE_PNG;
    } else if (IMAGE_EXTENSION_GIF.equalsIgnoreCase(fileExtn)) {
      return CONTENT_TYPE_GIF;
    }
    return CONTENT_TYPE_JPEG;
  }

  /**
   * converts a given file to byte array.
   * 
   * @param filePath for the image file on disk
   * @param shouldDelete to delete temp image file
   * @return the byte array
   */
  public static byte[] convertImageFileToByteArray(String filePath, boolean shouldDelete) {
    final File imageFile = new File(filePath);

    // File.length() is 0 for a missing file; the open below then fails and null is returned.
    byte[] imageArray = new byte[(int) imageFile.length()];

    FileInputStream fis;

    try {
      fis = new FileInputStream(imageFile);

    } catch (FileNotFoundException e) {
      Log.e(TAG, "Image file: " + filePath + " not found.");
      return null;
    }

    try {
      fis.read(imageArray);
      fis.close();

      // The file is deleted only after a successful read and close; the result of delete is
      // ignored.
      if (shouldDelete) {
        imageFile.delete();
      }

    } catch (IOException e) {
      Log.e(TAG, "Error while reading Image data.");
      try {
        fis.close();
      } catch (IOException closeError) {
        // best effort only.
      }
      return null;
    }

    return imageArray;
  }

  /**
   * reads EXIF information in the image.
   * 
   * @param from the original source image file path
   * @return the exif interface for the file
   */
  public static ExifInterface readExif(String from) {
    // Any failure, including runtime exceptions, yields null instead of an exception; reattachExif
    // treats null as nothing to copy.
    ExifInterface exif;
    try {
      exif = new ExifInterface(from);
    } catch (IOException ioe) {
      Log.e(TAG, "Failed to read Exif for file -> " + from);
      exif = null;
    } catch (Exception e) {
      Log.e(TAG, "Unexpected error occured while reading Exif for file -> " + from);
      exif = null;
    }

    return exif;
  }

  /**
   * Sets the exif values in the given target image file that is present in {@link ExifInterface}.
   * 
   * @param oldExif contains the exif information of the original source image file
   * @param to the destination image file to which exif info should be set
   * @param scaledBitmap the bitmap of the scaled image.
   * @throws IOException throws an IO Exception
   */
  public static void reattachExif(ExifInterface oldExif, String to, Bitmap scaledBitmap)
      throws IOException {
    // A null oldExif, as readExif returns on failure, makes this a no-op and leaves the file
    // untouched.
    if (oldExif != null) {
      // to must already hold a written JPEG; an IOException from opening or saving propagates to
      // the caller.
      ExifInterface newExif = new ExifInterface(to);

      if (CURRENT_SDK_VERSION >= SDK_VERSION_FROYO) {
        setExifAttribute(ExifInterface.TAG_FOCAL_LENGTH, oldExif, newExif);
      }
      setExifAttribute(ExifInterface.TAG_FLASH, oldExif, newExif);
      setExifAttribute(ExifInterface.TAG_WHITE_BALANCE, oldExif, newExif);
      setExifAttribute(ExifInterface.TAG_ORIENTATION, oldExif, newExif);

      // Dimensions come from the scaled bitmap, not the source exif, since scaling changed them.
      newExif.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, "" + scaledBitmap.getHeight());
      newExif.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, "" + scaledBitmap.getWidth());
      setExifAttribute(ExifInterface.TAG_DATETIME, oldExif, newExif);

      String make = oldExif.getAttribute(ExifInterface.TAG_MAKE);

      if (!TextUtils.isEmpty(make)) {
        newExif.setAttribute(ExifInterface.TAG_MAKE, make);
      }

      String model = oldExif.getAttribute(ExifInterface.TAG_MODEL);

      if (!TextUtils.isEmpty(model)) {
        newExif.setAttribute(ExifInterface.TAG_MODEL, model);
      }

      // sets the gps coordinates values
      setExifAttributes(ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LONGITUDE, oldExif,
          newExif);
      // Each pair is copied only when both tags are present, so no coordinate is half written.
      // Refs and values are checked as separate pairs.
      setExifAttributes(ExifInterface.TAG_GPS_LATITUDE_REF, ExifInterface.TAG_GPS_LONGITUDE_REF,
          oldExif, newExif);

      if (CURRENT_SDK_VERSION >= SDK_VERSION_FROYO) {
        setExifAttributes(ExifInterface.TAG_GPS_PROCESSING_METHOD,
            ExifInterface.TAG_GPS_TIMESTAMP, oldExif, newExif);
      }

      if (CURRENT_SDK_VERSION >= SDK_VERSION_GINGERBREAD) {
        // gps altitude is a rational number.
        setExifAttribute(ExifInterface.TAG_GPS_ALTITUDE, oldExif, newExif);

        setExifAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF, oldExif, newExif);
      }

      // writes the changes to the destination file.
      newExif.saveAttributes();
    }
  }

  /**
   * writes the bitmap as a jpeg image file and reattaches the old exif attributes.
   * 
   * @param scaledBmp the bitmap to be written
   * @param absoluteFilePath is the filepath of the image on device
   * @param oldExif contains the old image file exif attributes.
   * @return true if the file was written, else false
   */
  public static boolean writeImageFile(Bitmap scaledBmp, String absoluteFilePath,
      ExifInterface oldExif) {
    FileOutputStream fos = null;
    ByteArrayOutputStream bos = null;
    boolean success = true;
    try {
      // Opening truncates any existing file, so a failure after this point leaves an empty or
      // partial file behind.
      fos = new FileOutputStream(absoluteFilePath);
      bos = new ByteArrayOutputStream();

      // The whole JPEG is compressed into memory first, then written in one call.
      scaledBmp.compress(Bitmap.CompressFormat.JPEG, PhotoUtil.JPEG_COMPRESSION_QUALITY, bos);
      byte[] bitmapdata = bos.toByteArray();
      fos.write(bitmapdata);

      // Exif is written after the JPEG bytes because ExifInterface reopens the file at this path.
      // An IOException here makes the result false even though the image bytes are already on
      // disk.
      reattachExif(oldExif, absoluteFilePath, scaledBmp);

    } catch (FileNotFoundException e) {
      // FileNotFoundException must be caught before its superclass IOException; both paths clear
      // success.
      success = false;
      Log.e(TAG, "Error while writing to temp image.");
    } catch (IOException ioe) {
      success = false;
      Log.e(TAG, "Error while writing to temp image.");
    } finally {
      try {
        if (bos != null) {
          bos.flush();
          bos.close();
        }
        if (fos != null) {
          fos.close();
        }
      } catch (IOException e) {
        // best effort only.
      }
    }

    return success;
  }

  /**
   * writes the input stream into the given image file.
   * 
   * @param inputStream the image data
   * @param outputFileName the file to be written
   * @return true if success else false.
   */
  public static boolean writeImageFile(InputStream inputStream, String outputFileName) {
    // This method owns inputStream and closes it on both the success and the failure path.
    boolean success = false;
    OutputStream out = null;
    try {
      File outputFile = new File(outputFileName);

      out = new FileOutputStream(outputFile);
      byte buf[] = new byte[1024];
      int len;
      // Copies in 1 KB chunks until read returns -1; a return of 0 also ends the loop.
      while ((len = inputStream.read(buf)) > 0) {
        out.write(buf, 0, len);
      }
      out.close();
      inputStream.close();
      // success is set only after both streams closed without error.
      success = true;

    } catch (IOException e) {
      Log.e(TAG, "Error while writing to temp image.");
      try {
        if (out != null) {
          out.close();
        }
        inputStream.close();
      } catch (IOException closeError) {
        // best effort only.
      }
    }

    return success;
  }

  /**
   * Get a bitmap thumbnail for an image
   */
  public static Bitmap getOrientedBitmapThumbnail(Context context, String imageUri, long imageId) {
    // imageId selects the micro thumbnail, while imageUri is used only as the file path for exif.
    // An empty imageUri returns null without querying, and a missing thumbnail also yields null.
    Bitmap bmp = null;

    if (!TextUtils.isEmpty(imageUri)) {
      bmp = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), imageId,
          MediaStore.Images.Thumbnails.MICRO_KIND, null);

      bmp = getOrientedBitmap(imageUri, bmp);
    }

    return bmp;
  }

  /**
   * Takes ownership of bmp. Whenever a transformed copy is made the passed bitmap is recycled, so
   * callers must use only the returned one. imageUri is read as a file path by ExifInterface. bmp
   * comes back as is when it is null, the exif can't be read, or the orientation is normal or
   * unknown.
   */
  public static Bitmap getOrientedBitmap(String imageUri, Bitmap bmp) {
    // Check if the image has orientation info in the metadata
    // If it does, then return a bitmap with the orientation correctly set
    ExifInterface exif = null;
    try {
      exif = new ExifInterface(imageUri);
    } catch (IOException e) {
      Log.w(TAG, "failed to create ExifInterface for " + imageUri);
    }

    if (exif == null || bmp == null) {
      return bmp;
    }

    int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
        ExifInterface.ORIENTATION_NORMAL);

    // create a new oriented bitmap
    switch (exifOrientation) {
      // rotations
      case ExifInterface.ORIENTATION_ROTATE_90:
        // Rotations return straight away; the flip cases below fall through to the shared return.
        return rotateBitmap(bmp, ORIENTATION_ROTATE_90_DEGREES);

      case ExifInterface.ORIENTATION_ROTATE_180:
        return rotateBitmap(bmp, ORIENTATION_ROTATE_180_DEGREES);

      case ExifInterface.ORIENTATION_ROTATE_270:
        return rotateBitmap(bmp, ORIENTATION_ROTATE_270_DEGREES);

      // flip the image horizontally
      case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
        bmp = getFlippedBitmap(bmp, true);
        break;

      // flip the image vertically
      case ExifInterface.ORIENTATION_FLIP_VERTICAL:
        bmp = getFlippedBitmap(bmp, false);
        break;

      // transpose the image: rotate 90 degrees, then flip horizontally
      case ExifInterface.ORIENTATION_TRANSPOSE:
        // The rotation center uses the unrotated width and height; the horizontal mirror is
        // applied after the rotation.
        Matrix matrix1 = getOrientationMatrix(ORIENTATION_ROTATE_90_DEGREES, bmp.getWidth(), bmp
            .getHeight(), true, true);
        bmp = createBitmapWithMatrix(matrix1, bmp);
        break;

      // transverse the image: rotate 90 degrees, then flip vertically
      case ExifInterface.ORIENTATION_TRANSVERSE:
        Matrix matrix2 = getOrientationMatrix(ORIENTATION_ROTATE_90_DEGREES, bmp.getWidth(), bmp
            .getHeight(), true, false);
        bmp = createBitmapWithMatrix(matrix2, bmp);
    }

    return bmp;
  }

  /**
   * get a flipped bitmap
   * 
   * @param bmp the bitmap to be flipped
   * @param horizontally the direction of flip
   * @return bitmap the flipped bitmap
   */
  private static Bitmap getFlippedBitmap(Bitmap bmp, boolean horizontally) {
    // Width and height only serve as a rotation center, so 0 is enough when nothing rotates.
    Matrix matrix = getOrientationMatrix(NO_ROTATION, 0, 0, true, horizontally);
    return createBitmapWithMatrix(matrix, bmp);
  }

  /**
   * On success the source bitmap is recycled unless createBitmap handed back the same instance. On
   * OutOfMemoryError the source is returned unchanged and still usable, so the transform is
   * silently skipped.
   */
  static Bitmap createBitmapWithMatrix(Matrix matrix, Bitmap bmp) {
    try {
      Bitmap oldBmp = bmp;
      bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);

      if (oldBmp != bmp) {
        oldBmp.recycle();
      }
    } catch (OutOfMemoryError e) {
      // unable to create the bitmap.
    }

    return bmp;
  }

  /**
   * get the transformation matrix for a given orientation.
   * 
   * @param rotation the rotation angle
   * @param width the width of the bitmap
   * @param height the height of the bitmap
   * @param flip if the bitmap should be flipped
   * @param horizontally the direction of flip if flip is set to true
   * @return the new transformation matrix
   */
  static Matrix getOrientationMatrix(int rotation, int width, int height, boolean flip,
      boolean horizontally) {
    // A rotation of NO_ROTATION (-1) skips the rotate step, while 0 still sets a rotation that
    // changes nothing.
    Matrix matrix = new Matrix();

    // rotation
    if (rotation > NO_ROTATION) {
      // Rotation is about the bitmap center, e.g. (320, 240) for a 640x480 bitmap.
      float centerX = width / 2f;
      float centerY = height / 2f;
      matrix.setRotate(rotation, centerX, centerY);
    }

    // flip
    if (flip) {
      float scaleX = horizontally ? -1f : 1f;
      float scaleY = horizontally ? 1f : -1f;
      // postScale mirrors about the origin, not the center. createBitmap sizes its output from the
      // transformed bounds, so no translation is needed.
      matrix.postScale(scaleX, scaleY);
    }

    return matrix;
  }

  /**
   * get the oriented bitmap given the orientation.
   * 
   * @param bmp the bitmap
   * @param orientation the rotation in degrees
   * @return bitmap the new bitmap based on the rotation
   */
  static Bitmap rotateBitmap(Bitmap bmp, int orientation) {
    // An angle of 0 or a null bitmap returns the input without allocating or recycling anything.
    if (orientation != 0 && bmp != null) {
      Matrix matrix = getOrientationMatrix(orientation, bmp.getWidth(), bmp.getHeight(), false,
          false);
      return createBitmapWithMatrix(matrix, bmp);
    }

    return bmp;
  }

  /**
   * Sets the given exif attribute from old exif interface instance to the new one.
   * 
   * @param attribute to be set.
   * @param oldExif old ExifInterface
   * @param newExif new ExifInterface
   */
  private static void setExifAttribute(String attribute, ExifInterface oldExif,
      ExifInterface newExif) {
    String oldAttribute = oldExif.getAttribute(attribute);

    // Null or empty values are skipped, so the destination keeps whatever it already had for that
    // tag.
    if (!TextUtils.isEmpty(oldAttribute)) {
      newExif.setAttribute(attribute, oldAttribute);
    }
  }

  /**
   * Sets the given 2 exif attributes from old exif interface instance to the new one, only if
   * both are present.
   * 
   * @param attribute1 to be set.
   * @param attribute2 to be set.
   * @param oldExif old ExifInterface
   * @param newExif new ExifInterface
   */
  private static void setExifAttributes(String attribute1, String attribute2, ExifInterface oldExif,
      ExifInterface newExif) {
    String oldAttribute1 = oldExif.getAttribute(attribute1);
    String oldAttribute2 = oldExif.getAttribute(attribute2);

    if (!TextUtils.isEmpty(oldAttribute1) && !TextUtils.isEmpty(oldAttribute2)) {
      newExif.setAttribute(attribute1, oldAttribute1);
      newExif.setAttribute(attribute2, oldAttribute2);
    }
  }
}
