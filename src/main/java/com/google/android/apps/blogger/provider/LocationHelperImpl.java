/*
 * Drives the post editor's location button and the location picker. The display methods switch the
 * button text, the fetching spinner and the on/off icon between fetching, disabled, unknown,
 * hidden and snapped states. displayPlaceSuggestions builds a list of options (current address and
 * city, suggested places, then a hide entry), keeps it in mLocationOptions and hands it to
 * LocationPickerActivity. The picked index comes back through setLocation, whose option either
 * snaps to a place through snapToPlace or hides the location, and both paths write the fragment's
 * mSnappedPlace.
 */
package com.google.android.apps.blogger.provider;

import android.content.Intent;
import android.graphics.Typeface;
import android.location.Address;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.android.apps.blogger.BlogPostFragment;
import com.google.android.apps.blogger.LocationButton;
import com.google.android.apps.blogger.LocationPickerActivity;
import com.google.android.apps.blogger.R;
import com.google.android.apps.blogger.model.Geometry;
import com.google.android.apps.blogger.model.Location;
import com.google.android.apps.blogger.model.Place;
import com.google.android.apps.blogger.model.PlacesList;

import java.util.ArrayList;
import java.util.List;

/**
 * Reacts to location-related callbacks and updates the UI accordingly.
 *
 */
public class LocationHelperImpl implements LocationHelper {
  private static final String TAG = "Blogger";
  /**
   * Intent extra key under which the option list is passed to the picker activity.
   */
  public static final String LOCATION_LIST = "LOCATION_LIST";

  private final SherlockFragmentActivity mContext;
  private final LocationButton mLocationButton;
  private final BlogPostFragment mFragment;

  /**
   * Kept from the last snap so that options clicked later can pass it back into snapToPlace and
   * the nearby count stays shown.
   */
  private PlacesList mPlacesResponse;
  /**
   * Null until displayPlaceSuggestions first runs, and replaced on each call; setLocation indexes
   * into it by the picker's position.
   */
  private ArrayList<LocationOption> mLocationOptions;

  public LocationHelperImpl(BlogPostFragment controller) {
    mFragment = controller;
    mContext = controller.getSherlockActivity();
    // The button is looked up once here and reused by every display method, so the activity's
    // layout must already be set when the helper is built.
    mLocationButton = (LocationButton) mContext.findViewById(R.id.blogger_location_button);
  }

  /**
   * Display that a location fetch is in progress.
   */
  public void displayFetchingLocation() {
    // The button stays disabled until another display method re-enables it; displayLocationUnknown
    // leaves it disabled.
    mLocationButton.setEnabled(false);
    mLocationButton.setTopText(mContext.getString(R.string.location_fetching_progress));
    mLocationButton.setBottomText("");
    mContext.findViewById(R.id.progress_fetching_location).setVisibility(View.VISIBLE);
    mContext.findViewById(R.id.location_on_off_icon).setVisibility(View.GONE);
  }

  /**
   * Display place data after an opt-out scenario. Pass in null if no place data was
   * obtained at all.
   *
   * @param snapToPlaceResponse place data to display
   */
  public void displayLocationDisabled(PlacesList snapToPlaceResponse) {
    mLocationButton.setEnabled(true);
    mLocationButton.setTopText(mContext.getString(R.string.location_disabled));
    mContext.findViewById(R.id.progress_fetching_location).setVisibility(View.GONE);

    ImageView locationOnOffIcon = (ImageView) mContext.findViewById(R.id.location_on_off_icon);
    locationOnOffIcon.setVisibility(View.VISIBLE);
    locationOnOffIcon.setImageResource(R.drawable.location_off);

    // Only the first result is named as the suggestion; a null or empty response leaves the
    // subtitle blank.
    if (snapToPlaceResponse != null && !snapToPlaceResponse.results.isEmpty()) {
      mLocationButton.setBottomText(String.format(mContext.getString(R.string.location_best_suggestion),
          snapToPlaceResponse.results.get(0).name));
    } else {
      mLocationButton.setBottomText("");
    }
  }

  /**
   * Display snapped place information
   *
   * @param placeSuggestion best location place returned by the places service
   * @param nearbyPlacesCount number of nearby places
   */
  public void displayLocationAsSnappedPlace(Place placeSuggestion, int nearbyPlacesCount) {
    mLocationButton.setEnabled(true);
    mLocationButton.showLocationIcon();

    mLocationButton.setTopText(placeSuggestion.name);

    // place vicinity is not displayed
    mContext.findViewById(R.id.location_on_off_icon).setVisibility(View.VISIBLE);
    // With 3 nearby places the subtitle is location_places_nearby formatted with 3; with 0 it is
    // blank.
    if (nearbyPlacesCount == 0) {
      mLocationButton.setBottomText("");
    } else {
      mLocationButton.setBottomText(mContext.getString(R.string.location_places_nearby,
                                                       nearbyPlacesCount));
    }
  }

  /** Display current state is "no location". */
  public void displayLocationHidden() {
    mLocationButton.setEnabled(true);
    mLocationButton.setTopText(mContext.getString(R.string.location_not_set));
    mLocationButton.setBottomText(mContext.getString(R.string.location_tap_to_add));

    ImageView locationOnOffIcon = (ImageView) mContext.findViewById(R.id.location_on_off_icon);
    locationOnOffIcon.setImageResource(R.drawable.location_off);
    locationOnOffIcon.setVisibility(View.VISIBLE);

    mContext.findViewById(R.id.progress_fetching_location).setVisibility(View.GONE);
  }

  /**
   * Display location unknown.
   */
  public void displayLocationUnknown() {
    // Unlike the other states, the on/off icon's visibility is left as it was.
    mLocationButton.setTopText(mContext.getString(R.string.location_not_available));
    mLocationButton.setBottomText("");
    mLocationButton.setEnabled(false);

    mContext.findViewById(R.id.progress_fetching_location).setVisibility(View.GONE);
  }

  /** Display all places location choices. */
  @Override
  public void displayPlaceSuggestions(PlacesList snapToPlaceResult, Place snappedPlace,
                                      Address currentLocation) {

    // Entries are added in a fixed order (current address and city, suggestions, hide last), and
    // the picker's returned position maps onto this order in setLocation.
    mLocationOptions = new ArrayList<LocationOption>();
    addCurrentLocation(currentLocation);
    addSuggestionsOptions(mLocationOptions, snappedPlace, snapToPlaceResult);
    addHideLocationOption(mLocationOptions);

    Intent intent = new Intent(mContext, LocationPickerActivity.class);
    intent.putParcelableArrayListExtra(LOCATION_LIST, mLocationOptions);
    mFragment.startActivityForResult(intent, BlogPostFragment.SELECT_LOCATION_REQUEST_CODE);
  }

  /** Hide location - clear any associated places information. */
  public void hideLocation() {
    displayLocationHidden();

    // Clearing the fragment's place means no place stays attached after the user hides the
    // location.
    mFragment.mSnappedPlace = null;
  }

  /**
   * Connect a new location with a new place and save the place in the fragment.
   *
   * @param place place to snap to
   * @param placesResponse server response
   */
  public void snapToPlace(Place place, PlacesList placesResponse) {
    Log.d(TAG, "Snapped to: " + place.name);

    mPlacesResponse = placesResponse;
    mFragment.mSnappedPlace = place;
    // A null response counts as zero other places, which leaves the bottom text blank.
    int knownOtherPlaces = 0;
    if (placesResponse != null) {
      knownOtherPlaces = placesResponse.getPlaceSuggestionCount();
    }
    displayLocationAsSnappedPlace(place, knownOtherPlaces);
  }

  public void setLocation(int position) {
    try {
      // The chosen option's onClick runs either snapToPlace or hideLocation.
      mLocationOptions.get(position).onClick();
    } catch (NullPointerException e) {
      // The options are not set until place suggestions have been displayed.
      displayLocationDisabled(null);
    }
  }

  private void addSuggestionsOptions(List<LocationOption> locationOptions, Place snappedPlace,
      PlacesList snapToPlaceResult) {
    // The empty string is never compared, because the loop checks snappedPlace for null first.
    String snappedPlaceCid = (snappedPlace == null ? "" : snappedPlace.id);
    // Add every suggested place except the one already snapped to.
    for (final Place place : snapToPlaceResult.results) {

      // If the snapped id is "a" and the results are a, b and c, only b and c become options.
      if (snappedPlace != null && place.id.equals(snappedPlaceCid)) {
        continue;
      }
      locationOptions.add(new LocationOption(place.name,
        place.vicinity, R.drawable.big_pin) {

        @Override
        public void configureViews(TextView topView, TextView bottomView, ImageView iconView) {
          topView.setText(getTitle());
          topView.setTypeface(Typeface.DEFAULT);
          bottomView.setText(getSubtitle());
          iconView.setImageResource(getIcon());
        }

        @Override
        public void onClick() {
          // Reads mPlacesResponse when clicked, not when the list was built, so a later snap's
          // response is the one passed on.
          snapToPlace(place, mPlacesResponse);
        }

        @Override
        public Object item() {
          // Gives the picker the underlying place; the hide option returns null instead.
          return place;
        }
      });
    }
  }

  private void addHideLocationOption(List<LocationOption> locationOptions) {
    locationOptions.add(new LocationOption(mContext.getString(R.string.location_hide),
          mContext.getString(R.string.location_hide_message),
          R.drawable.location_off) {
      @Override
      public void configureViews(TextView topView, TextView bottomView, ImageView iconView) {
        topView.setText(getTitle());
        topView.setTypeface(Typeface.DEFAULT);
        bottomView.setText(getSubtitle());
        iconView.setImageResource(getIcon());
      }

      @Override
      public void onClick() {
        hideLocation();
      }

      @Override
      public Object item() {
        return null;
      }
    });
  }

  private void addCurrentLocation(final Address address) {
    // Both the current-address and city entries need the first address line and the sub-admin
    // area, so if either is missing neither entry is added.
    if (address == null || address.getAddressLine(0) == null || address.getSubAdminArea() == null) {
      return;
    }
    final Location location = new Location();
    // The address's double coordinates are narrowed to float for the model.
    location.lat = (float)address.getLatitude();
    location.lng = (float)address.getLongitude();

    // One geometry object is shared by the current-address and city places built below.
    final Geometry geometry = new Geometry();
    geometry.location = location;
    mLocationOptions.add(new LocationOption(mContext.getString(R.string.current_location_label),
      address.getAddressLine(0) + ", " + address.getSubAdminArea() + ", " +
        address.getAdminArea() + " , " + address.getCountryName(), R.drawable.big_pin) {

     // A new Place is built on each click with the first address line as name and the sub-admin
     // area as vicinity; no id is set.
     public void onClick() {
      final Place placeAdd = new Place();
      placeAdd.name = address.getAddressLine(0);
      placeAdd.vicinity = address.getSubAdminArea();
      placeAdd.geometry = geometry;
      snapToPlace(placeAdd, mPlacesResponse);
     }
    });

    // City entry: the sub-admin area is both its subtitle and, on click, the place name, with an
    // empty vicinity.
    mLocationOptions.add(new LocationOption(mContext.getString(R.string.city_location_label),
      address.getSubAdminArea(), R.drawable.big_pin) {

      public void onClick() {
        final Place placeAdd = new Place();
        placeAdd.name = address.getSubAdminArea();
        placeAdd.vicinity = "";
        placeAdd.geometry = geometry;
        snapToPlace(placeAdd, mPlacesResponse);
      }
    });
  }
}
