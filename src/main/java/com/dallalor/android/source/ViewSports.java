/*
 * Shows sports scores with a league picker, for either local or pro scores. onCreate reads the
 * launch extras, sets the analytics screen name and the ad view, and starts DownloadSportsTask,
 * which replaces the stored scores in the data source and then calls showList on the UI thread.
 * showList fills the league spinner from the stored leagues and shows the first league's scores;
 * choosing another league swaps the list adapter through changeLeague. The paused flag links the
 * lifecycle to the task: a result arriving while paused is not shown, and onResume restarts the
 * download in that case.
 */
package com.dallalor.android.source;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.analytics.HitBuilders;
import com.quantcast.measurement.service.QuantcastClient;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewSports extends BaseActivity {
    ListView list;
    LinearLayout subContainer;
    Spinner leagueSpinner = null;
    /**
     * Static so the static task can read the server and call letters; it has to be assigned in
     * onCreate before the task starts.
     */
    private static SharedPreferences sharedPrefs;
    String trackerString;
    private AdManagerAdView adView;
    RelativeLayout mainContainer;
    RelativeLayout adview;
    String wnszNum;
    String container;
    String title;
    String action;
    /**
     * Either "local" or "pro" once onCreate has run; it picks the download file, the stored type
     * and the row layout.
     */
    String scoreType;
    /**
     * Set in onPause and cleared in onResume; the task reads it to skip downloading and showing
     * while the screen is away.
     */
    boolean paused = false;
    boolean isAmazonDevice = false;
    boolean fromAmazonStore = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.view_sports_list, this.frameLayout);

        mainContainer = findViewById(R.id.main_container);
        subContainer = findViewById(R.id.sub_container);

        isAmazonDevice = Build.MANUFACTURER.equalsIgnoreCase("amazon");
        String installerPackageName = getPackageManager().getInstallerPackageName(getPackageName());
        fromAmazonStore = installerPackageName != null
                && installerPackageName.equalsIgnoreCase("com.amazon.venezia");

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            title = extras.getString("title");
            action = extras.getString("action");
            wnszNum = extras.getString("adzone");
            container = extras.getString("container");
            setContainer(container);
            trackerString = extras.getString("trackerString", "");
            scoreType = extras.getString("scoretype");

            // A passed tracker path is extended with the title; otherwise container and title form
            // it, so container "Sports" and title "Scores" give "Sports/Scores".
            if (!trackerString.equals("")) {
                trackerString = trackerString + "/" + title;
                MainAppDelegate.getGaTracker().setScreenName(trackerString);
            } else {
                trackerString = container + "/" + title;
                MainAppDelegate.getGaTracker().setScreenName(trackerString);

            }
        }

        // Must be set before DownloadSportsTask starts below, since the task reads it.
        sharedPrefs = this.getSharedPreferences("GDM", Context.MODE_PRIVATE);

        adview = findViewById(R.id.adview);

        AdViewHelper adViewHelper = new AdViewHelper();
        final String network = sharedPrefs.getString("domainPrefix", "");
        // The ad path is the stored domain prefix plus "/sports"; with no prefix stored it is just
        // "/sports".
        adView = adViewHelper.setupAdView(adview, wnszNum, this, this, false, network + "/sports");

        list = findViewById(R.id.sportslist);

        // Any score type other than "local" is treated as pro.
        if(!scoreType.equals("local")){
            scoreType = "pro";
        }

        new DownloadSportsTask(this).execute(scoreType);

    }

    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putInt("refresh", 0);

        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Builds the spinner from the leagues stored for scoreType and shows the first league
     * directly, picking the row layout by type.
     */
    private void showList() {
        final List<String> leagueList = MainAppDelegate.getDataSource().getLeaguesFromType(scoreType);
        leagueSpinner = findViewById(R.id.league_spinner);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, leagueList);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        leagueSpinner.setAdapter(dataAdapter);
        leagueSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same list given to the adapter, so it maps straight to
                // a league id.
                changeLeague(leagueList.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        if (leagueList.size() > 0) {
            final List<Scores> scores = MainAppDelegate.getDataSource().getAllScoresForLeague(leagueList.get(0));
            if (scoreType.equals("local")) {
                final LocalScoresListAdapter adapter = new LocalScoresListAdapter(this, R.layout.row_sports_local, scores);
                this.list.setAdapter(adapter);
            } else {
                final ScoresListAdapter adapter = new ScoresListAdapter(this, R.layout.row_sports, scores);
                this.list.setAdapter(adapter);
            }
            findViewById(R.id.loadingView).setVisibility(View.GONE);
            subContainer.setVisibility(View.VISIBLE);
        } else {
            // With no leagues the loading view stays up, its progress bar turns INVISIBLE and a
            // message shows; onResume checks that visibility, so this state is not downloaded
            // again.
            final ProgressBar bar = findViewById(R.id.progressBar1);
            bar.setVisibility(View.INVISIBLE);

            TextView textview = findViewById(R.id.loading_text);
            textview.setText("No scores at this time");
        }


    }

    private void changeLeague(String leagueID) {
        // An empty league id leaves the current list unchanged.
        if (!leagueID.equals("")) {
            final List<Scores> scores = MainAppDelegate.getDataSource().getAllScoresForLeague(leagueID);
            if(scoreType.equals("local")) {
                final LocalScoresListAdapter adapter = new LocalScoresListAdapter(this, R.layout.row_sports_local, scores);
                this.list.setAdapter(adapter);
            }else{
                final ScoresListAdapter adapter = new ScoresListAdapter(this, R.layout.row_sports, scores);
                this.list.setAdapter(adapter);
            }

        }
    }

    /**
     * Downloads scores for the type in args[0] and stores them. It returns true only once the
     * whole list was written, and false when the activity is gone or paused, the data source is
     * missing, the JSON is null or a JSON error occurs.
     */
    public static class DownloadSportsTask extends AsyncTask<String, Void, Boolean> {
        private WeakReference<ViewSports> activityReference;

        DownloadSportsTask(ViewSports context) {
            activityReference = new WeakReference<ViewSports>(context);
        }

        protected Boolean doInBackground(final String... args) {
            if (activityReference.get() == null) return false;
            String type = args[0];
            JSONParser jParser = new JSONParser();
            final String BASE_URL = sharedPrefs.getString("sports_server", "");
            final String CALL_LETTERS = sharedPrefs.getString("station_callletters", "");
            if (!activityReference.get().paused && MainAppDelegate.getDataSource() != null) {
                try {
                    JSONObject json;

                    String scoreType = "pro";

                    if (type.equals("local")) {
                        scoreType = "local";
                        // Local scores come from a file named by the uppercased call letters, pro
                        // scores from one shared file; both names are appended to the stored
                        // server base with no separator added.
                        json = jParser.parseJSON(BASE_URL + "sports_" + CALL_LETTERS.toUpperCase(Locale.ENGLISH) + ".txt");
                    } else {
                        json = jParser.parseJSON(BASE_URL + "sports_PRO.txt");
                    }

                    if (null != json) {
                        // the stored scores are replaced only by a whole new list
                        MainAppDelegate.getDataSource().getWritableDatabase().beginTransaction();
                        // Deleting inside the transaction means a JSON error later in the loop is
                        // rolled back by endTransaction, keeping the old scores.
                        MainAppDelegate.getDataSource().deleteAllScores();

                        JSONArray items = json.getJSONObject("sports").getJSONArray("games");

                        final int numItems = items.length();

                        for (int i = 0; i < numItems; i++) {
                            JSONObject ss = items.getJSONObject(i);

                            // Local games are stored with empty icon fields; pro games carry both
                            // team icons.
                            if (type.equals("local")) {
                                MainAppDelegate.getDataSource().createScore(ss.getString("hometeam"), ss.getString("visitteam"), "", "", ss.getString("date"), ss.getString("homescore"), ss.getString("visitscore"), ss.getString("status"), ss.getString("category"), scoreType);
                            } else {
                                MainAppDelegate.getDataSource().createScore(ss.getString("hometeam"), ss.getString("visitteam"), ss.getString("homeicon"), ss.getString("visiticon"), ss.getString("date"), ss.getString("homescore"), ss.getString("visitscore"), ss.getString("status"), ss.getString("category"), scoreType);
                            }
                        }
                        // Marked successful only after every row is inserted, so endTransaction in
                        // finally commits it.
                        MainAppDelegate.getDataSource().getWritableDatabase().setTransactionSuccessful();
                        return true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // endTransaction runs only if a transaction was opened, which the null-JSON
                    // path skips.
                    if (MainAppDelegate.getDataSource().getWritableDatabase().inTransaction()) {
                        MainAppDelegate.getDataSource().getWritableDatabase().endTransaction();
                    }
                }
            }
            return false;
        }

        protected void onPostExecute(Boolean result) {
            if (activityReference.get() == null) return;
            // showList runs even when the task returned false, showing whatever the data source
            // holds; it is skipped while paused, leaving the loading view up for onResume to
            // notice.
            if (!activityReference.get().paused) {
                activityReference.get().showList();
            }

        }
    }


    /**
     * Puts the loading view back before downloading so showList can reveal the list again when
     * done.
     */
    private void refreshContent() {

        findViewById(R.id.loadingView).setVisibility(View.VISIBLE);
        subContainer.setVisibility(View.GONE);

        new DownloadSportsTask(this).execute(scoreType);

    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_refresh) {
            refreshContent();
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
        adView.pause();
        // Set before a running task can finish, so a result arriving while away is not shown.
        paused = true;
        trackerString = "";
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        adView.resume();
        // scores not shown while the screen was away (still loading) are loaded again and shown now
        boolean notShown = paused && subContainer.getVisibility() == View.GONE && findViewById(R.id.progressBar1).getVisibility() == View.VISIBLE;
        // Cleared after the check, so the download started by refreshContent below can show its
        // result.
        paused = false;
        if (notShown) {
            refreshContent();
        }
        MainAppDelegate.getGaTracker().send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onDestroy() {
        adView.removeAllViews();
        adView.destroy();
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Measurement starts and stops only when neither the manufacturer nor the installer
        // matched in onCreate; onStop uses the same condition so each start has a matching stop.
        if (!isAmazonDevice && !fromAmazonStore) {
            // The single label is "Stations." followed by the call letters resource.
            String[] labels = {"Stations." + getString(R.string.call_letters)};
            QuantcastClient.activityStart(this, getString(R.string.quantcast_api_key), null, labels);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (!isAmazonDevice && !fromAmazonStore) {
            QuantcastClient.activityStop();
        }
    }

}
