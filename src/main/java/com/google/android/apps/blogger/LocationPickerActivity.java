/*
 * Lets the user pick one of the location options passed in the launching intent, optionally
 * narrowing them by typing. Typing rebuilds a list of titles that contain the typed text, ignoring
 * case, and shows it as plain rows; clearing the text restores the full list with icons and
 * subtitles. A tap maps the chosen row back to its index in the full option list and returns that
 * index as the result with RESULT_OK.
 */
package com.google.android.apps.blogger;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.apps.blogger.provider.LocationOption;
import com.google.android.apps.blogger.utils.BloggerAppTracker;

import java.util.ArrayList;
import java.util.List;

public class LocationPickerActivity extends SherlockActivity {
    private List<LocationOption> mLocationOptions;
    private ListView mListView;
    private EditText mFilterText;
    /**
     * Titles that match the current filter; it is rebuilt on every text change and backs the plain
     * filtered adapter.
     */
    private ArrayList<String> mPlacesFilteredList = new ArrayList<String>();
    private int mTextlength;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        new ActionBarHelper(getApplicationContext(),
                getSupportActionBar(), null,
                true, true, getString(R.string.location_select));

        setContentView(R.layout.location_chooser);
        // Requires intent extras carrying a parcelable list under "LOCATION_LIST".
        mLocationOptions = this.getIntent().getExtras().getParcelableArrayList("LOCATION_LIST");
        mListView = (ListView) findViewById(R.id.filtered_locations);
        mFilterText = (EditText) findViewById(R.id.location_search_text);

        final ListAdapter placeSuggestions = createLocationListAdapter(mLocationOptions);

        mListView.setAdapter(placeSuggestions);

        mFilterText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                    int before, int count) {

                // Filter is rerun from scratch on every keystroke over the full option list.
                mTextlength = mFilterText.getText().length();
                mPlacesFilteredList.clear();
                for (int i = 0; i < mLocationOptions.size(); i++) {
                    String title = mLocationOptions.get(i).getTitle();
                    // A title shorter than the filter text cannot contain it, so the substring
                    // test is skipped; with filter "par", both "Paris" and "Montparnasse" match.
                    if (mTextlength <= title.length()) {
                        if (hasTitle(title)) {
                            mPlacesFilteredList.add(title);
                        }
                    }
                }
                // An empty filter goes back to the original adapter. The filtered list still
                // contains every title in that case, since an empty string matches all titles, so
                // the no-results view shows only when there are no options at all.
                if (mFilterText.length() > 0) {
                    mListView.setAdapter(new ArrayAdapter(
                            LocationPickerActivity.this,
                            android.R.layout.simple_list_item_1,
                            mPlacesFilteredList));
                } else {
                    mListView.setAdapter(placeSuggestions);
                }
                View noResults = findViewById(R.id.no_location_results);
                noResults.setVisibility(
                        mPlacesFilteredList.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos,
                    long id) {
                // Map a filtered row back to its index in the full list
                View selectionTitle = view.findViewById(android.R.id.text1);
                // Filtered rows carry android.R.id.text1, so their title is matched against the
                // full list and the first equal title wins when titles repeat. For rows without
                // that view, pos stays the adapter position, which is already the index in the
                // full list.
                if (selectionTitle != null) {
                    for (int i = 0; i < mLocationOptions.size(); i++) {
                        String title = mLocationOptions.get(i).getTitle();
                        if (title.equals(((TextView) selectionTitle).getText().toString())) {
                            pos = i;
                            break;
                        }
                    }
                }

                Intent result = new Intent();
                result.putExtra("SELECTED_LOCATION", pos);

                setResult(RESULT_OK, result);
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the picker with no result set, and the item is still passed on to the
        // superclass.
        if (item.getItemId() == android.R.id.home) finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts the tracker here and stops it in onStop, so tracking matches the time the screen
        // is visible.
        BloggerAppTracker.getInstance().startTracker(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        BloggerAppTracker.getInstance().stopTracker(this);
    }

    private ListAdapter createLocationListAdapter(
            final List<LocationOption> locationOptions) {

        // Adapter for the full option list, where each option fills its own title, subtitle and
        // icon.
        return new BaseAdapter() {

            @Override
            public int getCount() {
                return locationOptions.size();
            }

            @Override
            public Object getItem(int position) {
                // Returns the option's item() value, not the option itself.
                return locationOptions.get(position).item();
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row;
                // Recycles an existing row when the list supplies one and inflates a new one
                // otherwise.
                if (convertView == null) {
                    row = LayoutInflater.from(LocationPickerActivity.this).inflate(
                            R.layout.snap_to_place_list_item, parent, false);
                } else {
                    row = convertView;
                }

                TextView title = (TextView) row.findViewById(R.id.locationTitle);
                TextView subtitle = (TextView) row.findViewById(R.id.subtitle);
                ImageView icon = (ImageView) row.findViewById(R.id.icon);
                locationOptions.get(position).configureViews(title, subtitle, icon);
                return row;
            }
        };
    }

    private boolean hasTitle(String title) {
        // Case-insensitive substring test of the title against the current filter text, using the
        // default locale for lowercasing.
        int i = title.toLowerCase().indexOf(mFilterText.getText().toString().toLowerCase());
        return i != -1;
    }
}
