package com.google.android.apps.blogger.provider;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.google.android.apps.blogger.BlogPostFragment;
import com.google.android.apps.blogger.binding.AppSession;
import com.google.android.apps.blogger.model.PlacesList;
import com.google.android.apps.blogger.utils.BloggerAppTracker;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Provides location and places data, taken from the phone location services.
 */
public class LocationProvider {

  /**
   * Listener that will be notified when location and places data is fetched.
   */
  public static interface Listener {

    /**
     * Called when the places json is received.
     *
     * @param placesList the results to display
     */
    public void onLocationChanged(PlacesList placesList);

    /**
     * Called when the location cannot be determined.
     */
    public void onLocationUnknown();
  }

  private static final String TAG = "Blogger";

  private final Listener mCallbackListener;
  private final LocationManager mLocationManager;

  /** This is a listener for GPS. */
  private final android.location.LocationListener mGpsListener =
      new ProviderLocationListener();

  /** This is a listener for the wireless network. */
  private final android.location.LocationListener mNetworkListener =
      new ProviderLocationListener();

  /**
   * Minimum distance between location updates, in meters.
   */
  private static final float LOCATION_UPDATES_MIN_DISTANCE_M = 20f;

  /**
   * Minimum time between location updates, in milliseconds.
   */
  private static final long LOCATION_UPDATES_MIN_TIME_MS = 2 * 60 * 1000;

  /**
   * 30 minutes, or 1,800,000 ms. An older last-known fix is not fed to the listeners.
   */
  private static final long MAX_CACHED_LOCATION_AGE_MS = 30 * 60 * 1000;

  /** The last closest location from LocationManager. */
  private Location mLastLocation;

  /**
   * Bound to the looper of the constructing thread, which is where the time-out runs.
   */
  private Handler mHandler = new Handler();
  private Runnable mLocationTimeOutRunnable = null;

  // Fetching location data should take less than 20 seconds.
  private static final long LOCATION_FETCH_TIME_OUT = 20 * 1000;

  private Context mActivity;
  private AppSession mAppSession;
  private BlogPostFragment mFragment;

  // Locations closer in time than this are compared by accuracy; otherwise the most recent wins.
  private static final long MAXIMUM_PREFERRED_AGE = 2 * 60 * 1000;

  /**
   * Constructor
   * @param locationManager location manager for getting user location
   * @param activity context used for geocoding and places requests
   * @param fragment fragment that will be called when location is found
   * @param appSession session used to request places
   */
  public LocationProvider(LocationManager locationManager, Context activity,
      Fragment fragment, AppSession appSession) {
    mLocationManager = locationManager;
    // The fragment must implement Listener and be a BlogPostFragment, or these casts throw
    // ClassCastException.
    mCallbackListener = (LocationProvider.Listener) fragment;
    mActivity = activity;
    mFragment = (BlogPostFragment) fragment;
    mAppSession = appSession;
  }

  /**
   * Starts listening for location updates from the GPS and wireless network providers.
   */
  public void start() {
    // Records which providers were registered. If neither was, the location is reported unknown at
    // once.
    boolean gpsEnabled = false;
    boolean networkEnabled = false;
    Location gpsLocation = null;
    Location networkLocation = null;

    try {
      if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
            LOCATION_UPDATES_MIN_TIME_MS, LOCATION_UPDATES_MIN_DISTANCE_M,
            mGpsListener);
        // May be null or stale; both cases are handled when the best fix is picked below.
        gpsLocation = mLocationManager
            .getLastKnownLocation(LocationManager.GPS_PROVIDER);
        gpsEnabled = true;
      } else {
        Log.d(TAG, "GPS location provider disabled");
      }
    } catch (IllegalArgumentException e) {
      // Thrown when the provider does not exist
      Log.e(TAG, "No GPS location provider");
    }
    try {
      if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
        mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
            LOCATION_UPDATES_MIN_TIME_MS, LOCATION_UPDATES_MIN_DISTANCE_M,
            mNetworkListener);
        networkLocation = mLocationManager
            .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        networkEnabled = true;
      } else {
        Log.d(TAG, "Wireless network location provider disabled");
      }
    } catch (IllegalArgumentException e) {
      // Thrown when the provider does not exist
      Log.e(TAG, "No network location provider");
    }

    // Start the time-out runnable now. It runs on the UI thread. If no location
    // has been found within 20 seconds, the location is reported as unknown.
    mLocationTimeOutRunnable = new Runnable() {
      @Override
      public void run() {
        // Any accepted fix sets mLastLocation, so the time-out then does nothing.
        if (mLastLocation != null) {
          return;
        }
        mCallbackListener.onLocationUnknown();
      }
    };
    // Posted before any cached fix is fed in. stop removes it once a places request has been made.
    mHandler.postDelayed(mLocationTimeOutRunnable, LOCATION_FETCH_TIME_OUT);

    if (gpsEnabled || networkEnabled) {
      // Pick a best last known location to get things started.
      Location bestLocation = pickBestLocation(gpsLocation, networkLocation);
      if (bestLocation != null) {
        // If this is a cached location that is at most 30 mins old, use it and feed
        // it into the listeners. Otherwise, ignore it as we wait for a fresh location.
        if (System.currentTimeMillis() - bestLocation.getTime() < MAX_CACHED_LOCATION_AGE_MS) {
          // The second call sees the same object as mLastLocation, and pickBestLocation returns
          // it, so no second geocoding task starts.
          mGpsListener.onLocationChanged(bestLocation);
          mNetworkListener.onLocationChanged(bestLocation);
        }
      }
    } else {
      mCallbackListener.onLocationUnknown();
      Log.e(TAG, "No location providers available");
    }
  }

  /**
   * Stops the time-out and location updates.
   */
  public void stop() {
    // Skips removal when start never ran or stop already ran, since mHandler is set to null here.
    if (mHandler != null && mLocationTimeOutRunnable != null) {
      mHandler.removeCallbacks(mLocationTimeOutRunnable);
      mHandler = null;
    }
    // Both listeners are removed whether or not start registered them.
    mLocationManager.removeUpdates(mNetworkListener);
    mLocationManager.removeUpdates(mGpsListener);
  }

  private class ProviderLocationListener implements android.location.LocationListener {

    public void onProviderEnabled(String provider) {
    }

    public void onProviderDisabled(String provider) {
    }

    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    public void onLocationChanged(Location location) {
      if (location == null) {
        // A null fix goes straight to the fragment, not through the time-out.
        mFragment.onLocationUnknown();
        return;
      }
      // Pick a better location and save that for later checking.
      Location best = pickBestLocation(location, mLastLocation);
      if (best != mLastLocation) {
        // best is one of the two, so here it equals location. This must be set before a task is
        // created, since the task copies mLastLocation when constructed.
        mLastLocation = location;

        // The SDK check comes first, so Geocoder.isPresent, added in Gingerbread, is not called on
        // older versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD
            || !Geocoder.isPresent()) {
          // No geocoder: pass the location on without an address.
          new ReverseGeocodingTask().onPostExecute(null);
          return;
        }

        // Geocoding runs in the background; onPostExecute then runs on the UI thread.
        new ReverseGeocodingTask().execute(mLastLocation);
      }
    }
  }

  /**
   * Pass the location to the fragment, request places for it and stop location updates.
   *
   * @param location user's location
   * @param address user's address
   * @throws IOException if the places request fails
   */
  private void makeLocationRequest(Location location, Address address)
                                   throws IOException {
    // The fragment gets the location and address before places are requested. stop runs only after
    // getPlaces returns, so a request that throws leaves updates registered.
    mFragment.setLocation(location, address);
    mAppSession.getPlaces(mActivity, location);

    stop();
  }

  private class ReverseGeocodingTask extends AsyncTask<Location, Void, Address> {
    /** The location this task is started for. */
    private final Location mLocation = mLastLocation;

    @Override
    protected Address doInBackground(Location... locations) {
      Geocoder g = new Geocoder(mActivity, Locale.getDefault());
      Location l = locations[0];
      List<android.location.Address> addresses;
      try {
        // Asks for at most one address. None, null or an IOException yields a null address, and
        // the location is still passed on.
        addresses = g.getFromLocation(l.getLatitude(), l.getLongitude(), 1);
        if (addresses == null || addresses.size() == 0) {
          return null;
        }
        return addresses.get(0);
      } catch (IOException unlucky) {
        return null;
      }
    }

    @Override
    protected void onPostExecute(Address addr) {
      // Identity comparison: a task whose snapshot has since been replaced drops its result.
      if (mLocation != mLastLocation) {
        return; // a better location came meanwhile: its own task goes on
      }
      try {
        makeLocationRequest(mLastLocation, addr);
      } catch (IOException unlucky) {
        mFragment.onLocationUnknown();
        BloggerAppTracker.getInstance().trackEventAttachLocation(unlucky);
        Log.e(TAG, "Could not fetch location");
      }
    }
  }

  /**
   * Pick a best location of two.
   *
   * @param l1 location 1
   * @param l2 location 2
   * @return the best location
   */
  static Location pickBestLocation(Location l1, Location l2) {
    // Returns null only when both are null.
    Location result;

    if (l1 == null || l2 == null) {
      result = l1 != null ? l1 : l2;
      return result;
    }
    // The more accurate of these two locations will always be the one with the
    // smaller value in getAccuracy().
    result = l1.getAccuracy() < l2.getAccuracy() ? l1 : l2;
    // Equal times make l2 the most recent. Equal accuracies above also pick l2.
    Location mostRecent = l1.getTime() > l2.getTime() ? l1 : l2;
    // Locations close in time are compared by accuracy; otherwise the most
    // recent location wins.
    if (Math.abs(l1.getTime() - l2.getTime()) < MAXIMUM_PREFERRED_AGE) {
      Log.d("", "Returning most accurate result: " + result);
    } else {
      // With the 120,000 ms window, fixes 90 s apart at 10 m and 50 m accuracy give the 10 m one.
      // Fixes 3 minutes apart give the newer one, whatever its accuracy.
      result = mostRecent;
      Log.d("", "Returning most recent result: " + mostRecent);
    }
    return result;
  }
}
