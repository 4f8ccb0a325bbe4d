/*
 * Tests LocationPickerActivity with three LocationOption objects passed under LOCATION_LIST. It
 * covers the rows shown, filtering through the search text, the empty-result view and the index
 * the screen returns. Filtering narrows the rows, yet the returned index still counts positions in
 * the full list that was passed in.
 */
package com.google.android.apps.blogger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.apps.blogger.provider.LocationOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class LocationPickerActivityTest {

  private static LocationOption option(String title, String subtitle) {
    // The empty onClick only satisfies the subclass; these tests read just the title and subtitle.
    return new LocationOption(title, subtitle, R.drawable.location_attached) {
      @Override
      public void onClick() {
      }
    };
  }

  private static String rowText(ListView list, int position, int textId) {
    // Asks the adapter for a fresh row with no recycled view and reads one of its text views.
    View row = list.getAdapter().getView(position, null, list);
    return ((TextView) row.findViewById(textId)).getText().toString();
  }

  @Test
  public void listsFiltersAndReturnsTheChosenIndex() {
    ArrayList<LocationOption> options = new ArrayList<LocationOption>();
    options.add(option("Blue Bottle Coffee", "Mint Plaza"));
    options.add(option("City Library", "Larkin St"));
    options.add(option("Coffee Bar", "Bryant St"));
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocationPickerActivity.class)
        .putParcelableArrayListExtra("LOCATION_LIST", options);
    ActivityController<LocationPickerActivity> controller =
        Robolectric.buildActivity(LocationPickerActivity.class, intent).setup();
    LocationPickerActivity activity = controller.get();
    ListView list = (ListView) activity.findViewById(R.id.filtered_locations);
    EditText filter = (EditText) activity.findViewById(R.id.location_search_text);
    View noResults = activity.findViewById(R.id.no_location_results);

    assertEquals(3, list.getAdapter().getCount());
    assertEquals("City Library", rowText(list, 1, R.id.locationTitle));
    assertEquals("Larkin St", rowText(list, 1, R.id.subtitle));

    // coffee matches Blue Bottle Coffee and Coffee Bar whatever the letter case, so two rows
    // remain, with Coffee Bar second.
    filter.setText("coffee");
    assertEquals(2, list.getAdapter().getCount());
    // In filtered rows the title is read from android.R.id.text1 instead of locationTitle.
    assertEquals("Coffee Bar", rowText(list, 1, android.R.id.text1));
    assertEquals(View.GONE, noResults.getVisibility());

    // museum matches no option, so the list is empty and the no-results view shows.
    filter.setText("museum");
    assertEquals(0, list.getAdapter().getCount());
    assertEquals(View.VISIBLE, noResults.getVisibility());
    assertEquals(activity.getString(R.string.no_location_results),
        ((TextView) noResults).getText().toString());

    // A tap on a filtered row returns the option's index in the whole list
    filter.setText("coffee");
    // Row 1 of the filtered list is Coffee Bar, which sits at index 2 in options, so 2 comes back.
    View row = list.getAdapter().getView(1, null, list);
    list.performItemClick(row, 1, list.getAdapter().getItemId(1));

    assertTrue(activity.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    // The default of -1 makes a missing extra fail the check.
    assertEquals(2, shadowOf(activity).getResultIntent().getIntExtra("SELECTED_LOCATION", -1));
  }
}
