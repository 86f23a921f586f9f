/*
 * Draws one row per stored location into a LinearLayout and redraws the whole list after every add
 * or remove. Adding passes the trimmed zip as the first three arguments and "false" as the GPS
 * flag. GPS rows show name and zip and get no remove button; other rows show only the zip. Each
 * change zeroes "wx_updated_timestamp" in the "GDM" preferences before redrawing.
 */
package com.dallalor.android.source;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

// The saved weather locations: add one by zip, remove one. The current (GPS) location is listed
// but comes and goes with the GPS setting. A change makes the weather screen download again.
public class ViewEditLocations extends BaseActivity {

    private LinearLayout locationsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.view_edit_locations, frameLayout);
        setTitle(R.string.wx_edit_locations);
        // The container extra is optional. Without it, the base activity's container is left
        // unchanged.
        String container = getIntent().getStringExtra("container");
        if (container != null) {
            setContainer(container);
        }

        locationsList = findViewById(R.id.locations_list);
        EditText zipEntry = findViewById(R.id.zip_entry);
        Button add = findViewById(R.id.add_location_button);
        add.setOnClickListener(v -> {
            String zip = zipEntry.getText().toString().trim();
            // Blank input is ignored. Duplicates are not checked here, so whether the same zip can
            // be stored twice is up to the data source.
            if (!zip.isEmpty()) {
                MainAppDelegate.getDataSource().addLocation(zip, zip, zip, "false");
                zipEntry.setText("");
                locationsChanged();
            }
        });
        showLocations();
    }

    private void showLocations() {
        // Clearing first keeps rows from piling up, since every change calls this method again.
        locationsList.removeAllViews();
        for (Locations location : MainAppDelegate.getDataSource().getAllLocations()) {
            View row = getLayoutInflater().inflate(R.layout.edit_location_row, locationsList, false);
            TextView name = row.findViewById(R.id.location_name);
            Button remove = row.findViewById(R.id.remove_location_button);
            if (location.getIsGPS().equals("true")) {
                name.setText(location.getName() + " (" + location.getZip() + ")");
                remove.setVisibility(View.GONE);
            } else {
                name.setText(location.getZip());
                remove.setOnClickListener(v -> {
                    // Deletion is keyed by zip, not by row.
                    MainAppDelegate.getDataSource().deleteLocation(location.getZip());
                    locationsChanged();
                });
            }
            locationsList.addView(row);
        }
    }

    private void locationsChanged() {
        // apply() writes in the background, so the redraw does not wait for the write to finish.
        getSharedPreferences("GDM", MODE_PRIVATE).edit().putLong("wx_updated_timestamp", 0).apply();
        showLocations();
    }
}
