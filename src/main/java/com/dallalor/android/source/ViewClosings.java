/*
 * Lets the user choose organizations whose closing notices they want pushed, stored as OneSignal
 * tags whose keys are "c" plus the organization id and whose value is "true". On creation a
 * background task downloads the station's organization list, builds three sorted lists (by name,
 * zip and county) plus matching two-line dropdown rows, and then asks OneSignal for the current
 * tags. The tags callback redraws the chosen rows on the UI thread. The first redraw checks the
 * name button, so the segmented group's listener attaches a filtering adapter to the search field.
 * Picking a suggestion adds a tag while fewer than five exist, tapping a row's X removes one, and
 * both refetch the tags to redraw.
 */
package com.dallalor.android.source;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.onesignal.OneSignal;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewClosings extends BaseActivity implements android.widget.AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Set to this activity in onCreate; buildRow uses it for new views, and the tags callback
     * casts it back to an Activity to reach the UI thread.
     */
    private Context context;
    private LinearLayout sub_container;
    /**
     * Holds the latest tags returned by OneSignal, or null before the first callback. Both
     * displayList and countTags read only the keys that start with "c".
     */
    private JSONObject tagsObject;
    boolean isAmazonDevice = false;
    boolean fromAmazonStore = false;
    /**
     * Records the id of the segment checked most recently.
     */
    int checkIdPublicHolder;

    /**
     * Dropdown rows for the three search modes, each a map with "line1" holding the organization
     * name and "line2" holding the alternate name, zip or county. They are filled by the download
     * task in the same sorted order as the typed lists below.
     */
    ArrayList<HashMap<String, String>> altNames = new ArrayList<>();
    ArrayList<HashMap<String, String>> zips = new ArrayList<>();
    ArrayList<HashMap<String, String>> counties = new ArrayList<>();
    boolean paused = false;

    /**
     * Background download kept static and holding only a weak reference, so a pending task does
     * not keep a finished activity alive. It fills the activity's lists and then starts the tags
     * fetch, which triggers the first screen draw.
     */
    public static class downloadClosingsJson extends AsyncTask<String, Void, Boolean> {

        private WeakReference<ViewClosings> activityWeakReference;
        downloadClosingsJson(ViewClosings activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        protected Boolean doInBackground(String... args) {
            // Stops early when the activity has been collected, is paused or has no data source.
            // In that case nothing is filled and the loading view stays up.
            if (activityWeakReference.get() == null) return false;
            JSONParser parser = new JSONParser();
            String jsonURL0;

            String call_letters = activityWeakReference.get().getString(R.string.call_letters);
            if (activityWeakReference.get().paused || MainAppDelegate.getDataSource() == null) {
                return false;
            }

            try {
                // The feed path is built from the station call letters, upper-cased with the
                // English locale so the result does not depend on the device language.
                jsonURL0 = "https://closings.example/profiles/cache/orgPush/" + call_letters.toUpperCase(Locale.ENGLISH) + "_push.json";
                JSONObject json0 = parser.parseJSON(jsonURL0);

                if (json0 != null) {
                    // A response lacking "organizations" or "org" throws JSONException and ends in
                    // the catch below, which returns false with whatever lists were filled so far.
                    JSONArray organizations = json0.getJSONObject("organizations").getJSONArray("org");
                    for (int i = 0; i<organizations.length(); i++) {
                        JSONObject orgObj = organizations.getJSONObject(i);

                        // One organization can feed up to three lists: by name, by zip and by
                        // county. Each list keeps the id, so any row can be mapped back to a tag.
                        if (orgObj.has("name")) {
                            String name = orgObj.getString("name").trim();
                            String altName = orgObj.optString("altName");
                            // An alternate name that only repeats the trimmed name is blanked, so
                            // the second line of the name dropdown does not show the same text
                            // twice.
                            if (name.equals(altName.trim())) {
                                altName = "";
                            }
                            activityWeakReference.get().altNameList.add(new AltNameObject(altName, orgObj.getString("id"), name));
                        }
                        if (orgObj.has("zip")) {
                            activityWeakReference.get().zipList.add(new ZipObject(orgObj.getString("zip"), orgObj.getString("id"), orgObj.getString("name")));
                        }
                        if (orgObj.has("county")) {
                            activityWeakReference.get().countyList.add(new CountyObject(orgObj.getString("county"), orgObj.getString("id"), orgObj.getString("name")));
                        }
                    }

                    // The sort works in place and returns the same list, so the assignment keeps
                    // the reference. The rows built next therefore follow alphabetical name order.
                    activityWeakReference.get().altNameList = activityWeakReference.get().alphabetizeNames(activityWeakReference.get().altNameList);
                    for (int i = 0; i<activityWeakReference.get().altNameList.size(); i++) {
                        HashMap<String, String> hashMap = new HashMap<String, String>();
                        hashMap.put("line1", activityWeakReference.get().altNameList.get(i).getName());
                        hashMap.put("line2", activityWeakReference.get().altNameList.get(i).getAltName());
                        activityWeakReference.get().altNames.add(hashMap);
                    }
                    // Zip and county lists are also ordered by organization name, not by zip or
                    // county, so a zip search shows its matches alphabetically by name.
                    activityWeakReference.get().zipList = activityWeakReference.get().alphabetizeZips(activityWeakReference.get().zipList);
                    for (int i = 0; i<activityWeakReference.get().zipList.size(); i++) {
                        HashMap<String, String> hashMap = new HashMap<String, String>();
                        hashMap.put("line1", activityWeakReference.get().zipList.get(i).getName());
                        hashMap.put("line2", activityWeakReference.get().zipList.get(i).getZip());
                        activityWeakReference.get().zips.add(hashMap);
                    }
                    activityWeakReference.get().countyList = activityWeakReference.get().alphabetizeCounties(activityWeakReference.get().countyList);
                    for (int i = 0; i<activityWeakReference.get().countyList.size(); i++) {
                        HashMap<String, String> hashMap = new HashMap<String, String>();
                        hashMap.put("line1", activityWeakReference.get().countyList.get(i).getName());
                        hashMap.put("line2", activityWeakReference.get().countyList.get(i).getCounty());
                        activityWeakReference.get().counties.add(hashMap);
                    }
                    // Fetching the tags only after all three row lists exist means the first
                    // displayList, and the adapter it causes to be built, sees complete data.
                    activityWeakReference.get().getTags();
                    return true;
                }
            }
            catch (JSONException f) {
                f.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Holds one organization's display name, its optional alternate name (empty when it repeats
     * the name) and its id. getIDFromName and getNameFromID search a list of these to convert
     * between names and ids.
     */
    public static class AltNameObject {
        public String id;
        public String name;
        public String altName;

        AltNameObject(String altName, String id, String name) {
            this.name = name;
            this.id = id;
            this.altName = altName;
        }

        public String getAltName() {
            return this.altName;
        }

        public void setAltName(String altName) {
            this.altName = altName;
        }

        public String getId() {
            return this.id;
        }

        public String getName() {
            return this.name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Pairs one organization's zip code with its id and name, for the zip search mode.
     */
    public static class ZipObject {
        public String zip;
        public String id;
        public String name;

        ZipObject(String zip, String id, String name) {
            this.zip = zip;
            this.id = id;
            this.name = name;
        }

        public String getId() {
            return this.id;
        }

        public String getName() {
            return this.name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getZip() {
            return this.zip;
        }

        public void setZip(String zip) {
            this.zip = zip;
        }
    }

    /**
     * Pairs one organization's county with its id and name, for the county search mode.
     */
    public static class CountyObject {
        public String county;
        public String id;
        public String name;

        CountyObject(String county, String id, String name) {
            this.county = county;
            this.id = id;
            this.name = name;
        }

        public String getId() {
            return this.id;
        }

        public String getName() {
            return this.name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCounty() {
            return this.county;
        }

        public void setCounty(String county) {
            this.county = county;
        }
    }

    /**
     * Typed lists filled by the download task, sorted by name. altNameList is the only one used
     * for id and name lookups, while zipList is also scanned by displayList.
     */
    ArrayList<AltNameObject> altNameList = new ArrayList<>();
    ArrayList<ZipObject> zipList = new ArrayList<>();
    ArrayList<CountyObject> countyList = new ArrayList<>();

    AutoCompleteTextView tV = null;
    RadioButton radioButton = null;
    /**
     * True until the first displayList, which uses it to check the name segment exactly once
     * rather than on every redraw.
     */
    boolean onlyRanOnceFlag = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated into the container provided by BaseActivity, and the shared
        // toolbar is hidden on this screen.
        getLayoutInflater().inflate(R.layout.view_edit_closings, frameLayout);
        toolbar.setVisibility(View.GONE);

        Tracker mTracker = MainAppDelegate.getGaTracker();
        // The screen name set here is what onStart's screen-view hit reports, because onCreate
        // runs before onStart.
        mTracker.setScreenName("Edit Closings");
        context = this;

        isAmazonDevice = android.os.Build.MANUFACTURER.equalsIgnoreCase("amazon");
        String installerName = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        fromAmazonStore = installerName != null && installerName.equalsIgnoreCase("com.amazon.venezia");

        sub_container = findViewById(R.id.itemContainer);

        SegmentedGroup segmented = findViewById(R.id.closingsRadioButtons);
        // The listener is attached before any button is checked. The check made later in
        // displayList then reaches onCheckedChanged, which is where the adapter is built.
        segmented.setOnCheckedChangeListener(this);

        radioButton = findViewById(R.id.buttonClosingsName);
        tV = findViewById(R.id.autoCompleteClosingsTextView);

        // The task starts with no arguments; it reads everything it needs from the activity.
        new downloadClosingsJson(this).execute();
    }

    /**
     * Runs on the UI thread after each tags fetch. It rebuilds the list from scratch, one row per
     * "c" tag, so adds and deletes show up by redrawing instead of by patching rows.
     */
    private void displayList() {
        RelativeLayout loading = findViewById(R.id.loadingView);
        loading.setVisibility(View.GONE);
        sub_container.removeAllViews();

        if (tagsObject != null) {
            Iterator it = tagsObject.keys();
            while (it.hasNext()) {
                final String key = (String)it.next();

                String val = "";
                try {
                    val = tagsObject.getString(key);
                    // Only keys starting with "c" are organization selections; other tags on the
                    // same device are skipped. For example, "c42" gets a row and a key like "zone"
                    // does not.
                    String firstCharOfTag = key.substring(0, 1);
                    if (firstCharOfTag.equals("c")) {
                        buildRow(key, val);
                    }
                } catch (JSONException e) {
                    Log.e("ViewClosings", "Value is empty");
                }
            }
        }
        else {
            Log.e("tagsObject", "Value is empty");
            // With no tags available, an empty full-width text view is added in place of any rows.
            TextView closingNameTextView = new TextView(this);
            LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            closingNameTextView.setTextSize(16);
            closingNameTextView.setPadding(20, 10, 10, 20);
            closingNameTextView.setGravity(Gravity.CENTER_HORIZONTAL);
            closingNameTextView.setText("");
            closingNameTextView.setLayoutParams(layoutParam);
            sub_container.addView(closingNameTextView);
        }

        // Each zip entry equal to "99999" adds a row reading "This feature is not available",
        // which has no delete button.
        for (int i=0;i<zipList.size();i++) {
            if (zipList.get(i).getZip().equals("99999")) {
                buildRow("99999", "");
            }
        }
        if (onlyRanOnceFlag) {
            // Checking the name segment fires onCheckedChanged when the selection changes. This
            // builds the name adapter only after the download has filled altNames.
            radioButton.setChecked(true);
            onlyRanOnceFlag = false;
        }
    }

    /**
     * Adds one horizontal row to sub_container: the name takes 90% of the width and a red X takes
     * 10%. The key is either a "c"-prefixed tag key or the "99999" marker.
     */
    private void buildRow(final String key, String valueOLD) {
        LinearLayout llhbutton = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParamhbutton = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llhbutton.setLayoutParams(layoutParamhbutton);
        llhbutton.setOrientation(LinearLayout.HORIZONTAL);
        llhbutton.setGravity(Gravity.CENTER_VERTICAL);

        TextView closingNameTextView = new TextView(this);
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.9f);
        closingNameTextView.setTextSize(22);
        closingNameTextView.setPadding(30, 30, 0, 30);
        if (key.equals("99999")) {
            closingNameTextView.setText("This feature is not available");
        }
        else {
            // getNameFromID drops the leading "c" before looking up the id, so "c42" shows the
            // name of organization 42, or an empty string if no name matches.
            closingNameTextView.setText(getNameFromID(key));
        }
        closingNameTextView.setTag("999991");
        closingNameTextView.setLayoutParams(layoutParam);
        llhbutton.addView(closingNameTextView);

        if (!key.equals("99999")) {
            TextView deleteXView = new TextView(this);
            LinearLayout.LayoutParams deleteXLayoutParam = new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.1f);
            deleteXView.setTextSize(20);
            deleteXView.setPadding(0, 30, 30, 80);
            deleteXView.setGravity(Gravity.CENTER);
            deleteXView.setTypeface(Typeface.DEFAULT_BOLD);
            deleteXView.setTextColor(Color.RED);
            deleteXView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Deleting the tag and then refetching the tags redraws the list without this
                    // row. The key is captured as final so the listener removes the tag this row
                    // was built for.
                    OneSignal.deleteTag(key);
                    getTags();
                }
            });
            deleteXView.setText("X");
            deleteXView.setLayoutParams(deleteXLayoutParam);
            llhbutton.addView(deleteXView);
        }

        sub_container.addView(llhbutton);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.editclosings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                // The home item is consumed here so it never reaches the superclass handler.
                return true;
            case R.id.menu_settings:
                // Settings opens with request code 1.
                startActivityForResult(new Intent(this, SettingsActivity.class), 1);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

            }
        }, 3000);
    }

    public void onStart() {
        super.onStart();
        Tracker mTracker = MainAppDelegate.getGaTracker();
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // When the dropdown loses its selection, the soft keyboard is hidden, but only when a view
        // currently has focus.
        InputMethodManager mgr = (InputMethodManager)
                getSystemService(INPUT_METHOD_SERVICE);
        if (null != mgr && null != this.getCurrentFocus()) {
            mgr.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked item is a row map, so concatenating an empty string produces the map's text
        // form, such as "{line1=Acme School, line2=Acme}". getIDFromName parses that text.
        String nameTarget = parent.getItemAtPosition(position)+"";

        // The count comes from the last tags fetched, so a sixth selection is refused with a
        // dialog. When accepted, the tag key is "c" plus the organization id.
        if (countTags() < 5) {
            OneSignal.sendTag("c" + getIDFromName(nameTarget), "true");
            getTags();
        }
        else {
            new AlertDialog.Builder(context)
                    .setTitle("Error Adding Closing Location")
                    .setMessage("Only 5 closing locations can be added.")
                    .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
        }
        // Clearing the field after each pick leaves it ready for a new search, whether or not the
        // tag was added.
        tV.setText("");
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        checkIdPublicHolder = checkedId;
        if (tV != null) {
            tV.setThreshold(0);
            tV.clearListSelection();
            AutoCompleteCustomAdapter adapter = null;
            if (checkedId == R.id.buttonClosingsName) {
                // Each adapter gets a copy of the row list, because its filter calls clear() and
                // add() on the list it was given. Passing altNames directly would empty the source
                // on the first filter.
                adapter = new AutoCompleteCustomAdapter(this, R.layout.custom_autocompletetextview_item, new ArrayList<>(altNames));
            }
            else if (checkedId == R.id.buttonClosingsZip) {
                adapter = new AutoCompleteCustomAdapter(this, R.layout.custom_autocompletetextview_item, new ArrayList<>(zips));
            }
            else if (checkedId == R.id.buttonClosingsCounty) {
                adapter = new AutoCompleteCustomAdapter(this, R.layout.custom_autocompletetextview_item, new ArrayList<>(counties));
            }
            tV.setAdapter(adapter);
            tV.setOnItemSelectedListener(this);
            tV.setOnItemClickListener(this);
            // The dropdown opens right away and again on focus or tap, so the full list can be
            // browsed without typing.
            tV.showDropDown();
            tV.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    if (b) {
                        tV.showDropDown();
                    }
                }
            });
            tV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tV.showDropDown();
                }
            });
        }
        else {
            // Without the search field this screen cannot work, so it opens settings and closes
            // itself.
            startActivity(new Intent(this, SettingsActivity.class));
            finish();
        }
    }

    /**
     * Backs the search field with two-line rows and its own filter, which matches typed text
     * against either line.
     */
    public class AutoCompleteCustomAdapter extends ArrayAdapter<HashMap<String, String>> {

        Context context;
        int resource;
        /**
         * items is the list the adapter displays and the filter rewrites, tempItems is the full
         * unfiltered copy each search starts from, and suggestions collects the matches during one
         * filtering pass.
         */
        ArrayList<HashMap<String, String>> items, tempItems, suggestions;

        AutoCompleteCustomAdapter(Context context, int resource, ArrayList<HashMap<String, String>> items) {
            super(context, resource, items);
            this.context = context;
            this.resource = resource;
            this.items = items;
            tempItems = new ArrayList<HashMap<String, String>>(items);
            suggestions = new ArrayList<HashMap<String, String>>();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            // A recycled row view is reused when available; otherwise the custom item layout is
            // inflated.
            View view = convertView;
            if(view == null){
                LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (inflater != null) {
                    view = inflater.inflate(R.layout.custom_autocompletetextview_item, parent, false);
                }
            }
            // The position indexes items, the same list the filter rewrites, so rows follow the
            // current filtered contents.
            String line1 = items.get(position).get("line1");
            String line2 = items.get(position).get("line2");
            if (line1!=null) {
                TextView lblName = view.findViewById(R.id.item);
                if (lblName !=null) {
                    lblName.setText(line1);
                }
                TextView lblName2 = view.findViewById(R.id.item2);
                if (lblName2 !=null) {
                    lblName2.setText(line2);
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
                // A picked suggestion is shown in the field as its organization name, not as the
                // map's text form.
                return ((HashMap<String, String>)resultValue).get("line1");
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // A null constraint gives empty results with count 0, so publishResults clears the
                // list.
                if (constraint != null) {
                    suggestions.clear();
                    for (HashMap<String, String> row : tempItems) {
                        // Matching is a case-insensitive substring test on either line. For
                        // example, "ville" matches a name such as "Smithville" or a county line
                        // containing "ville".
                        if (row.get("line1").toLowerCase().contains(constraint.toString().toLowerCase()) || row.get("line2").toLowerCase().contains(constraint.toString().toLowerCase())) {
                            suggestions.add(row);
                        }
                    }
                    FilterResults filterResults = new FilterResults();
                    // The matches are copied because suggestions is cleared and reused on the next
                    // pass, which would otherwise change results already handed to publishResults.
                    filterResults.values = new ArrayList<HashMap<String, String>>(suggestions);
                    filterResults.count = suggestions.size();
                    return filterResults;
                } else {
                    return new FilterResults();
                }
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                ArrayList<HashMap<String, String>> filterList = (ArrayList<HashMap<String, String>>) results.values;
                if (results != null && results.count>0) {
                    clear();
                    for (int i = 0; i < filterList.size(); i++) {
                        // Rows are added one at a time into the backing list; when nothing
                        // matches, the list is simply cleared.
                        add(filterList.get(i));
                        notifyDataSetChanged();
                    }
                } else {
                    clear();
                }
            }
        };

    }

    // Reads the organization name out of the selected item's map text and looks up its id.
    public String getIDFromName(String in) {
        // Both stay empty when no name matches, and an empty string is then returned.
        String nameTarget = "";
        String orgId = "";

        Log.e("HERE - name", in);

        String[] temp;
        String delimiter = "=";
        // The input is the map text from onItemClick. Splitting on "=" gives at least three parts
        // for a two-entry map, which is when the first parse is tried.
        temp = in.split(delimiter);
        Log.e("HERE - nameTarget", Arrays.toString(temp));
        if (temp.length >2) {
            // Takes everything after "line1=" up to the closing brace. This works when line1 is
            // the last entry: "{line2=Acme, line1=Acme School}" yields "Acme School".
            nameTarget = in.substring(in.indexOf("line1=") + "line1=".length(), in.length()-1).trim();
        }

        // The first entry whose name matches exactly and whose id is not empty wins.
        for (int i=0;i<altNameList.size();i++) {
            if (altNameList.get(i).getName().equals(nameTarget)) {
                orgId = altNameList.get(i).getId();
                if (!orgId.equals("")) {
                    break;
                }
            }
        }
        // Fallback for when line1 comes first: "{line1=Acme School, line2=Acme}" first yields
        // "Acme School, line2=Acme", which matches nothing. Then temp[1], "Acme School, line2", is
        // cut at the comma to give "Acme School".
        if (orgId.equals("")) {
            String n = temp[1];
            temp = n.split(",");
            Log.e("HERE - nTarget2 - dna", Arrays.toString(temp));
            for (int i=0;i<altNameList.size();i++) {
                if (altNameList.get(i).getName().equals(temp[0].trim())) {
                    orgId = altNameList.get(i).getId();
                    break;
                }
            }
        }

        return orgId;
    }

    public String getNameFromID(String id) {
        // Strips the one-character prefix from the tag key, so "c42" is looked up as id "42"; the
        // first match wins.
        String ID = id.substring(1,id.length());
        String name = "";
        for (int i=0;i<altNameList.size();i++) {
            if (altNameList.get(i).getId().equals(ID)) {
                name = altNameList.get(i).getName();
                break;
            }
        }
        return name;
    }

    /**
     * Asynchronous fetch. The callback stores the tags and then moves the redraw to the UI thread,
     * because displayList changes views.
     */
    public void getTags() {
        OneSignal.getTags(new OneSignal.OSGetTagsHandler() {
            @Override
            public void tagsAvailable(JSONObject tags) {
                tagsObject = tags;
                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        displayList();
                    }
                });
            }
        });
    }

    /**
     * Counts the "c"-prefixed keys in the last fetched tags and returns 0 before any fetch. The
     * five-item limit in onItemClick is checked against this count.
     */
    public int countTags() {
        int countTag = 0;
        if (tagsObject != null) {
            Iterator it = tagsObject.keys();
            while (it.hasNext()) {
                String key = (String) it.next();
                String firstCharOfTag = key.substring(0, 1);
                if (firstCharOfTag.equals("c")) {
                    countTag++;
                }
            }
        }
        return countTag;
    }

    /**
     * Sorts in place by name, ignoring case, and returns the same list. The comparator assumes
     * every element is an AltNameObject.
     */
    public ArrayList alphabetizeNames(ArrayList list) {
        Collections.sort(list, new Comparator<AltNameObject>() {
            @Override
            public int compare(final AltNameObject object1, final AltNameObject object2) {
                return object1.getName().compareToIgnoreCase(object2.getName());
            }
        });
        return list;
    }

    /**
     * Orders zip entries by organization name rather than by zip code, in place and ignoring case.
     */
    public ArrayList alphabetizeZips(ArrayList list) {
        Collections.sort(list, new Comparator<ZipObject>() {
            @Override
            public int compare(final ZipObject object1, final ZipObject object2) {
                return object1.getName().compareToIgnoreCase(object2.getName());
            }
        });
        return list;
    }

    /**
     * Orders county entries by organization name rather than by county, in place and ignoring
     * case.
     */
    public ArrayList alphabetizeCounties(ArrayList list) {
        Collections.sort(list, new Comparator<CountyObject>() {
            @Override
            public int compare(final CountyObject object1, final CountyObject object2) {
                return object1.getName().compareToIgnoreCase(object2.getName());
            }
        });
        return list;
    }
}
