package com.google.android.apps.pos.network;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Builds the container URL that names the calling Android app to POS: its package, the
 * SHA-1 of its signing certificate, its OAuth client ID and its API key.
 */
public class ContainerUtil {

  private static final String CONTAINER_SCHEME = "android-app";

  private ContainerUtil() { }

  public static String getContainerUrl(PackageManager packageManager, String packageName,
      String clientId, String apiKey) {
    Uri.Builder builder = new Uri.Builder().scheme(CONTAINER_SCHEME).authority(packageName)
        .path("/");
    String certificateHash = getCertificateHash(packageManager, packageName);
    if (certificateHash != null) {
      builder.appendQueryParameter("cert", certificateHash);
    }
    if (clientId != null) {
      builder.appendQueryParameter("client_id", clientId);
    }
    if (apiKey != null) {
      builder.appendQueryParameter("key", apiKey);
    }
    return builder.build().toString();
  }

  /**
   * Returns the hex SHA-1 of the package's first signing certificate, or null if it has none.
   */
  private static String getCertificateHash(PackageManager packageManager, String packageName) {
    try {
      PackageInfo info = packageManager.getPackageInfo(packageName,
          PackageManager.GET_SIGNATURES);
      if (info.signatures == null || info.signatures.length == 0) {
        return null;
      }
      Signature signature = info.signatures[0];
      byte[] digest = MessageDigest.getInstance("SHA-1").digest(signature.toByteArray());
      StringBuilder hex = new StringBuilder();
      for (byte b : digest) {
        hex.append(String.format("%02x", b));
      }
      return hex.toString();
    } catch (PackageManager.NameNotFoundException e) {
      return null;
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException("SHA-1 must be supported", e);
    }
  }
}
