package com.google.android.apps.blogger.provider;

import android.location.Address;

import com.google.android.apps.blogger.model.Place;
import com.google.android.apps.blogger.model.PlacesList;

/**
 * Callbacks for an editor screen that shows each stage of finding the user's location and snapping
 * it to a nearby place.
 */
public interface LocationHelper {

  // user has just entered editor, default option selected
  public abstract void displayLocationHidden();

  // fetching coordinates
  public abstract void displayFetchingLocation();

  // couldn't get current location
  public abstract void displayLocationUnknown();

  // coordinates were fetched, snapping started; nearbyPlacesCount is the number of places nearby
  public abstract void displayLocationAsSnappedPlace(Place place, int nearbyPlacesCount);

  // user has just pressed hide button
  public abstract void hideLocation();

  public abstract void setLocation(int position);
  
  // displays text value for action menu button 
  public abstract void displayLocationDisabled(PlacesList placesList);

  public abstract void displayPlaceSuggestions(PlacesList placesList, Place currentPlace,
      Address addr);
  
  public abstract void snapToPlace(Place place, PlacesList bigPlacesList);
}
