/*
 * Lets the user pick up to five counties for severe weather alerts, kept as OneSignal tags whose
 * keys are "wx" plus a county id. onCreate wires the autocomplete field and starts
 * downloadCountiesJson, which fills countyList and the display strings in counties in the
 * background and then calls getTags. getTags fetches the current tags into tagsObject and redraws
 * the list through displayList on the UI thread. Adding a county in onItemClick, or tapping a
 * row's X made in buildRow, changes one tag and calls getTags again, so the screen follows the
 * latest fetched tags. Names and ids are mapped both ways through countyList, so rows only get
 * names once the download has filled it.
 */
package com.dallalor.android.source;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.analytics.HitBuilders;
import com.onesignal.OneSignal;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewSevereLocations extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
    private LinearLayout sub_container;
    /**
     * Latest tags returned by OneSignal; null until the first getTags callback and replaced as a
     * whole by each later one. Read by displayList and countTags.
     */
    private JSONObject tagsObject;
    private Context context;
    boolean isAmazonDevice = false;
    boolean fromAmazonStore = false;
    /**
     * Display strings in the form name + ", " + state, built from countyList after sorting; this
     * same list object is handed to NamesAdapter, which uses it as its backing list.
     */
    private ArrayList<String> counties = new ArrayList<>();
    boolean paused = false;
    /**
     * Parsed counties from the download and the lookup table for getIDFromCounty and
     * getCountyFromID, which both return empty strings while it is still empty.
     */
    ArrayList<CountyObject> countyList = new ArrayList<>();
    AutoCompleteTextView textView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.view_edit_severe, this.frameLayout);

        this.toolbar.setVisibility(View.GONE);

        isAmazonDevice = Build.MANUFACTURER.equalsIgnoreCase("amazon");
        String installerPackageName = getPackageManager().getInstallerPackageName(getPackageName());
        // The installer name can be null when no installer is recorded, so it is checked before
        // comparing.
        fromAmazonStore = installerPackageName != null
                && installerPackageName.equalsIgnoreCase("com.amazon.venezia");

        context = this;

        textView = findViewById(R.id.autoCompleteSevereTextView);

        //Set Threshold to 0 so that autocomplete shows up when field gains focus.
        textView.setThreshold(0);

        // Focusing the field opens the suggestion list at once; post queues showDropDown on the UI
        // thread so it runs after the current focus change has been handled.
        textView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    textView.post(new Runnable() {

                        @Override
                        public void run() {
                            textView.showDropDown();
                        }
                    });
                }
            }
        });

        // A tap reopens the list even when the field already has focus, a case in which the focus
        // listener does not fire again.
        textView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                textView.showDropDown();
            }
        });

        textView.setThreshold(1);
        textView.setOnItemSelectedListener(this);
        textView.setOnItemClickListener(this);

        sub_container = findViewById(R.id.itemContainer);
        // The task keeps only a weak reference to this activity, so a finished activity can be
        // collected while the download is still running.
        new downloadCountiesJson(this).execute();
    }


    /**
     * Rebuilds the whole list from tagsObject; clearing the container first keeps repeated calls
     * after each tag change from stacking duplicate rows.
     */
    private void displayList() {
        Log.e("HERE", "DISPLAY LIST");
        // Hiding the loading view here keeps it up until the first tag fetch answers, not just
        // until the county download ends.
        RelativeLayout loading = findViewById(R.id.loadingView);
        loading.setVisibility(View.GONE);

        sub_container.removeAllViews();

        if (null != tagsObject) {
            Iterator<String> keys = tagsObject.keys();

            // Only tags prefixed with "wx" are severe weather county subscriptions
            while (keys.hasNext()) {
                final String key = keys.next();
                try {
                    final String item = tagsObject.getString(key);
                    // Keys shorter than two characters are skipped so substring(0, 2) cannot
                    // throw; a key such as "wx12345" passes and becomes one row.
                    if (key.length() > 1) {
                        if (key.substring(0, 2).equals("wx")) {
                            buildRow(key, item);
                        }
                    }
                } catch (JSONException e) {
                    Log.e("tagsObject", "Value is empty");
                }
            }
        } else {
            // With no tags fetched yet, an empty full-width TextView is the only content placed.
            Log.e("tagsObject", "Value is empty");
            TextView title = new TextView(this);
            LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

            title.setTextSize(16);
            title.setPadding(20, 10, 10, 20);

            title.setGravity(Gravity.CENTER_HORIZONTAL);

            title.setText("");
            title.setLayoutParams(params);
            sub_container.addView(title);

        }
        // Independent of the tags: one row with key "99999" is added for each downloaded county
        // carrying that id, and buildRow gives such a row a fixed message and no delete button.
        for (int x = 0; x < countyList.size(); x++) {
            if (countyList.get(x).getId().equals("99999")) {
                buildRow("99999", "");
            }
        }
    }

    /**
     * Adds one horizontal row with the title at 0.9 of the width and, except for key "99999", a
     * red X at 0.1. The key is the full tag key, so getCountyFromID strips its "wx" prefix to find
     * the name; an id not found shows an empty title.
     */
    private void buildRow(final String key, String item) {

        LinearLayout loRow = new LinearLayout(context);
        loRow.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        loRow.setOrientation(LinearLayout.HORIZONTAL);
        loRow.setGravity(Gravity.CENTER_VERTICAL);

        TextView title = new TextView(this);
        LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, (float) 0.9);

        title.setTextSize(22);
        title.setPadding(30, 30, 0, 30);

        if (key.equals("99999")) {
            title.setText("This feature is not available");
        } else {
            String countyName = getCountyFromID(key);
            title.setText(countyName);
        }

        title.setTag("999991");
        title.setLayoutParams(params);
        loRow.addView(title);

        if (!key.equals("99999")) {

            TextView deleteButton = new TextView(this);
            LayoutParams params2 = new LayoutParams(0, LayoutParams.WRAP_CONTENT, (float) 0.1);

            deleteButton.setTextSize(20);
            deleteButton.setPadding(0, 30, 30, 80);
            deleteButton.setGravity(Gravity.CENTER);
            deleteButton.setTypeface(Typeface.DEFAULT_BOLD);
            deleteButton.setTextColor(Color.RED);

            // Deleting only removes the tag; the row goes away when getTags answers and
            // displayList rebuilds the list.
            deleteButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    OneSignal.deleteTag(key);

                    getTags();

                }
            });

            deleteButton.setText("X");
            deleteButton.setLayoutParams(params2);
            loRow.addView(deleteButton);

        }
        sub_container.addView(loRow);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.editclosings, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Returning true for home consumes the event without any navigation.
        if (itemId == android.R.id.home) {
            return true;
        } else if (itemId == R.id.menu_settings) {
            Intent toSetting = new Intent(this, SettingsActivity.class);
            startActivityForResult(toSetting, 1);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A screen view is reported on each resume under a fixed screen name.
        MainAppDelegate.getGaTracker().setScreenName("Edit Severe Counties");
        MainAppDelegate.getGaTracker().send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // When the dropdown loses its selection, the soft keyboard is hidden using the window
        // token of the focused view.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * Adds the clicked county as tag key "wx" plus its id with value "true". The limit uses the
     * tags last fetched: with 4 "wx" keys a fifth is sent, with 5 the error dialog shows instead.
     * If the clicked text matches no county, getIDFromCounty gives "" and the key is just "wx".
     * The field is cleared in both cases.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Looked up again by id; it is the same view as the textView field.
        TextView textView = findViewById(R.id.autoCompleteSevereTextView);
        if (countTags() < 5) {

            OneSignal.sendTag("wx" + getIDFromCounty("" + parent.getItemAtPosition(position)), "true");

            getTags();


        } else {
            new AlertDialog.Builder(context).setTitle("Error Adding County").setMessage("Only 5 counties can be added.").setNegativeButton("Close", new DialogInterface.OnClickListener() {

                // The Close button only dismisses the dialog.
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }).show();
        }

        textView.setText("");
    }

    /**
     * One downloaded county: its name, an id taken from the "fips" value, and its state. Elsewhere
     * its display form is county + ", " + state.
     */
    public static class CountyObject {
        String county;
        String id;
        String state;

        CountyObject(String county,
                     String id,
                     String state) {
            this.county = county;
            this.id = id;
            this.state = state;
        }

        String getCounty() {
            return this.county;
        }

        public String getId() {
            return id;
        }

        String getState() {
            return this.state;
        }
    }

    /**
     * Suggestion adapter with a substring filter. ArrayAdapter keeps the passed list as its
     * backing list, so clear and add in publishResults rewrite items; tempItems is a full copy
     * taken at construction and is the only list filtered, so narrowing the text never loses
     * entries for a later, wider search.
     */
    public static class NamesAdapter extends ArrayAdapter<String> {
        Context context;
        int resource;
        ArrayList<String> items, tempItems, suggestions;


        @SuppressWarnings("unchecked")
        NamesAdapter(Context context, int resource, ArrayList<String> items) {
            super(context, resource, items);
            this.context = context;
            this.resource = resource;
            this.items = items;
            tempItems = new ArrayList<String>(items);
            suggestions = new ArrayList<String>();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (inflater != null) {
                    view = inflater.inflate(R.layout.custom_autocompletetextview_item, parent, false);
                }
            }
            String county = items.get(position);
            if (county != null) {
                TextView item1 = view.findViewById(R.id.item);
                if (item1 != null) {
                    item1.setText(county);
                }

                TextView item2 = view.findViewById(R.id.item2);
                if (item2 != null) {
                    item2.setVisibility(View.GONE);
                }
            }
            return view;
        }

        @Override
        public Filter getFilter() {
            return nameFilter;
        }

        Filter nameFilter = new Filter() {
            @Override
            public CharSequence convertResultToString(Object resultValue) {
                return resultValue.toString();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                if (constraint != null) {
                    suggestions = new ArrayList<String>();
                    for (String county : tempItems) {
                        if (county.toLowerCase().contains(constraint.toString().toLowerCase())) {
                            suggestions.add(county);
                        }
                    }
                    FilterResults filterResults = new FilterResults();
                    filterResults.values = suggestions;
                    filterResults.count = suggestions.size();
                    return filterResults;
                } else {
                    return new FilterResults();
                }
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                ArrayList<String> filterList = (ArrayList<String>) results.values;
                if (results.count > 0) {
                    clear();
                    for (int i = 0; i < filterList.size(); i++) {

                        add(filterList.get(i));
                        notifyDataSetChanged();
                    }
                } else {
                    clear();
                }
            }
        };
    }

    /**
     * Reverses the display format by comparing name with county + ", " + state for each entry; the
     * first match wins and an empty string comes back when none matches.
     */
    public String getIDFromCounty(String name) {

        for (int x = 0; x < countyList.size(); x++) {
            String tempName = countyList.get(x).getCounty() + ", " + countyList.get(x).getState();
            if (tempName.equals(name)) {
                return countyList.get(x).getId();
            }
        }
        return "";
    }

    /**
     * Expects a tag key with a two-character prefix: "wx12345" is looked up as "12345". A key
     * shorter than two characters would make substring throw; displayList only passes keys of two
     * or more.
     */
    public String getCountyFromID(String id) {
        final String minusWX = id.substring(2);
        for (int x = 0; x < countyList.size(); x++) {
            if (countyList.get(x).getId().equals(minusWX)) {
                return countyList.get(x).getCounty() + ", " + countyList.get(x).getState();
            }
        }
        return "";
    }

    /**
     * Downloads the county list for the station's call letters. It works only while the activity
     * is still referenced, not paused and the data source exists, and returns false otherwise, on
     * null JSON or on a JSON error.
     */
    public static class downloadCountiesJson extends AsyncTask<String, Void, Boolean> {


        private WeakReference<ViewSevereLocations> activityReference;

        downloadCountiesJson(ViewSevereLocations context) {
            activityReference = new WeakReference<>(context);

        }

        protected Boolean doInBackground(final String... args) {
            if (activityReference.get() == null) return false;
            JSONParser jParser = new JSONParser();
            // Call letters are uppercased with an English locale so the file name does not change
            // under locale-specific case rules.
            final String url = "http://feeds.example/modules/severe/api/severe_counties_" + activityReference.get().getString(R.string.call_letters).toUpperCase(Locale.ENGLISH) + ".json";

            if (!activityReference.get().paused && MainAppDelegate.getDataSource() != null) {

                try {
                    JSONObject json = jParser.parseJSON(url);

                    if (json != null) {
                        // Expected shape: an object "counties" holding an array "county" of
                        // objects with name, fips and state.
                        JSONArray items = json.getJSONObject("counties").getJSONArray("county");

                        final int numItems = items.length();

                        for (int i = 0; i < numItems; i++) {
                            JSONObject cc = items.getJSONObject(i);
                            // Entries without "fips" are skipped because the id is what tags are
                            // built from; a missing name or state still throws, ending the loop
                            // with earlier entries kept in countyList.
                            if (cc.has("fips")) {
                                activityReference.get().countyList.add(new CountyObject(cc.getString("name"), cc.getString("fips"), cc.getString("state")));
                            }
                        }

                        // Sorts by county name only, ignoring case; entries with equal names keep
                        // their download order because Collections.sort is stable.
                        activityReference.get().countyList = activityReference.get().alphabetizeCounties(activityReference.get().countyList);

                        // Display strings are built after sorting, so suggestions appear in
                        // alphabetical order.
                        for (int x = 0; x < activityReference.get().countyList.size(); x++) {
                            activityReference.get().counties.add(activityReference.get().countyList.get(x).getCounty() + ", " + activityReference.get().countyList.get(x).getState());
                        }

                        // Tags are requested only after countyList is filled, so displayList can
                        // turn ids into names.
                        activityReference.get().getTags();

                        return true;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return false;
        }

        /**
         * Installs the adapter whether or not the download worked; after a failure the suggestions
         * are whatever counties holds.
         */
        protected void onPostExecute(Boolean result) {
            if (activityReference.get() == null) return;
            super.onPostExecute(result);

            NamesAdapter adapter = new NamesAdapter(activityReference.get(), R.layout.custom_autocompletetextview_item, activityReference.get().counties);
            activityReference.get().textView.setAdapter(adapter);


        }
    }

    /**
     * Asynchronous: the handler stores the tags and hands displayList to the UI thread, since
     * displayList changes views.
     */
    public void getTags() {
        OneSignal.getTags(new OneSignal.OSGetTagsHandler() {
            @Override
            public void tagsAvailable(JSONObject tags) {
                tagsObject = tags;
                runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            displayList();
                        }
                    }
                );
            }
        });
    }

    /**
     * Counts keys starting with "wx" in the last fetched tags, 0 when none have been fetched;
     * other tags don't count toward the limit of 5 in onItemClick.
     */
    public int countTags(){
        int count = 0;

        if (null != tagsObject) {
            Iterator<String> keys = tagsObject.keys();

            while (keys.hasNext()) {
                final String key = keys.next();
                if (key.length() > 1){
                    if (key.substring(0, 2).equals("wx")) {
                        count++;
                    }
                }
            }
        }else {
            Log.e("tagsObject", "Value is empty");

        }
        return count;
    }

    /**
     * Sorts the given list in place and returns that same list; its elements must be CountyObject
     * or the comparator's cast fails.
     */
    public ArrayList alphabetizeCounties(ArrayList cObjects) {
        Collections.sort(cObjects, new Comparator<CountyObject>() {
            public int compare(CountyObject object1, CountyObject object2) {
                return object1.getCounty().compareToIgnoreCase(object2.getCounty());
            }
            });
        return cObjects;

    }

}
