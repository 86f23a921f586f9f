/*
 * Shows an animated radar map for a zip code by finding that place's coordinates and then placing
 * a map fragment in the main container. onCreate takes the zip from the intent extras, or else
 * from the first stored location, and starts GetRadar. GetRadar downloads coordinate text from the
 * weather server, stores it in coords and calls showMapScreen. The settings fragment is added on
 * top of a hidden map fragment with a back stack entry, so popping the stack brings the map back.
 * The isResumed flag stops the map fragment from being committed while the screen is paused, and
 * onResume adds it later.
 */
package com.dallalor.android.source;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.analytics.HitBuilders;
import com.quantcast.measurement.service.QuantcastClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Objects;

public class ViewAnimatedRadar extends BaseActivity implements WSISDKUiController {
    RelativeLayout adview;
    RelativeLayout mainContainer;
    List<Locations> locations;
    String title, action, zip, container, wnszNum;
    /**
     * Raw text of the coordinate lookup, written by GetRadar.onPostExecute; it is empty when the
     * request failed, and null if the task skipped the request.
     */
    public String coords;
    private static final String FD_MAP_SCREEN_TAG = "fd_map_screen_tag";
    private static final String FD_MAP_SETTINGS_SCREEN_TAG = "fd_map_settings_screen_tag";
    private FragmentManager mFragmentManager = getSupportFragmentManager();
    private AdManagerAdView adView;
    /**
     * Either flag being set turns off Quantcast measurement in onStart and onStop.
     */
    boolean isAmazonDevice = false, fromAmazonStore = false;
    /**
     * Starts true and is cleared in onPause, so a map fragment asked for after that is built but
     * not committed.
     */
    boolean isResumed = true;
    String trackerString;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.view_animated_radar, frameLayout);
        mainContainer = findViewById(R.id.main_container);

        isAmazonDevice = Build.MANUFACTURER.equalsIgnoreCase("amazon");

        String installer = getPackageManager()
                .getInstallerPackageName(getPackageName());
        // Installer name can be null, for example for sideloaded installs, hence the null check.
        fromAmazonStore = installer != null && installer.equalsIgnoreCase("com.amazon.venezia");

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            title = extras.getString("title");
            action = extras.getString("action");
            wnszNum = extras.getString("adzone");

            container = extras.getString("container");
            setContainer(container);

            zip = extras.getString("zip");
        }

        adview = findViewById(R.id.adview);
        AdViewHelper adViewHelper = new AdViewHelper();
        // The returned ad view is paused, resumed and destroyed in the lifecycle methods below.
        adView = adViewHelper.setupAdView(adview, wnszNum, this, this, false, "");

        // With no zip extra, the first stored location is used; when none are stored, a default
        // location built from the saved default_zip_code (empty if unset) is appended to the list
        // and used instead.
        if (zip == null || zip.equals("")) {
            locations = MainAppDelegate.getDataSource().getAllLocations();
            if (locations.size() < 1) {
                SharedPreferences settings = getSharedPreferences("GDM", MODE_PRIVATE);
                String default_zip_code = settings.getString("default_zip_code", "");
                Locations defaultLocation = new Locations();
                defaultLocation.setPlaceID("0");
                defaultLocation.setName("Default");
                defaultLocation.setZip(default_zip_code);
                defaultLocation.setIsGPS("false");
                locations.add(defaultLocation);
            }
            if (locations.size() > 0)
                zip = locations.get(0).getZip();
        }

        // Locations taken from GPS carry a " (GPS)" suffix that must not reach the query, e.g.
        // "12345 (GPS)" becomes "12345".
        if (zip.contains(" (GPS)"))
            zip = zip.replace(" (GPS)", "");

        // The map only appears once this lookup finishes, through onPostExecute.
        new GetRadar(this).execute("");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The default handling pops one back stack entry; once none remain, the map's own entry is
        // gone too, so the screen closes instead of showing an empty container.
        if (mFragmentManager.getBackStackEntryCount() == 0) {
            finish();
        }
    }

    @Override
    public void goToPreviousScreen() {
        // Popping the settings entry also reverses its hide, so the map fragment becomes visible
        // again.
        mFragmentManager.popBackStack();
    }

    @Override
    public void showTransparency() {
        // After leaving settings, the map fragment is asked to apply the layer transparency;
        // requireNonNull throws if no map fragment is attached under its tag.
        mFragmentManager.popBackStack();
        AnimatedRadarFragment f = (AnimatedRadarFragment) mFragmentManager
                .findFragmentByTag(FD_MAP_SCREEN_TAG);
        Objects.requireNonNull(f).processLayerTransparency();
    }

    @Override
    public void showMapSettingsScreen() {
        // Removes any earlier settings fragment so that only one exists under the tag.
        Fragment fr = mFragmentManager.findFragmentByTag(FD_MAP_SETTINGS_SCREEN_TAG);
        if (fr != null) {
            mFragmentManager.beginTransaction().remove(fr).commit();
        }
        fr = new AnimatedRadarSettingsFragment();
        FragmentTransaction fragmentTransaction = mFragmentManager
                .beginTransaction();
        // The map is hidden rather than removed so that it keeps its state when the entry is
        // popped; this throws if no map fragment exists.
        fragmentTransaction.hide(Objects.requireNonNull(mFragmentManager
                .findFragmentByTag(FD_MAP_SCREEN_TAG)));
        fragmentTransaction.add(getFragmentHodler(), fr, FD_MAP_SETTINGS_SCREEN_TAG);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public void showMapScreen() {
        Fragment fr = mFragmentManager.findFragmentByTag(FD_MAP_SCREEN_TAG);
        if (fr != null) {
            mFragmentManager.beginTransaction().remove(fr).commit();
        }
        fr = new AnimatedRadarFragment();
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        fragmentTransaction.add(getFragmentHodler(), fr, FD_MAP_SCREEN_TAG);
        // A commit after the state is saved throws IllegalStateException, so while paused the
        // transaction is dropped and onResume calls this again.
        if (isResumed) {
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }

    /**
     * Reads the whole stream as UTF-8, adding "\n" after each line, so lines "a" and "b" give
     * "a\nb\n"; on a read error it returns what was read so far, and it closes the stream either
     * way.
     */
    private static String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    private int getFragmentHodler() {
        return R.id.main_container;
    }

    @Override
    protected void onPause() {
        adView.pause();
        isResumed = false;
        // Cleared so that onResume rebuilds the screen name instead of appending the title again.
        trackerString = "";
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        adView.resume();
        isResumed = true;
        if (coords != null && mFragmentManager.findFragmentByTag(FD_MAP_SCREEN_TAG) == null) {
            showMapScreen(); // the coordinates came while the screen was paused
        }

        if (getIntent() != null && getIntent().getExtras() != null)
            trackerString = getIntent().getExtras().getString("trackerString", "");
        // With no extras, these defaults give the screen name "Weather/Interactive Radar"; a
        // trackerString extra of "Home" gives "Home/Interactive Radar".
        if (title == null || title.isEmpty())
            title = "Interactive Radar";
        if (container == null || container.isEmpty())
            container = "Weather";
        if (trackerString != null && !trackerString.equals("")) {
            trackerString = trackerString + "/" + title;
            MainAppDelegate.getGaTracker().setScreenName(trackerString);
            MainAppDelegate.getGaTracker().send(new HitBuilders.ScreenViewBuilder().build());
        } else {
            trackerString = container + "/" + title;
            MainAppDelegate.getGaTracker().setScreenName(trackerString);
            MainAppDelegate.getGaTracker().send(new HitBuilders.ScreenViewBuilder().build());
        }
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
        // Quantcast start and stop are both gated by the same flags, so they stay paired.
        if (!isAmazonDevice && !fromAmazonStore) {
            String[] categories = {"Stations." + getString(R.string.call_letters)};
            QuantcastClient.activityStart(this, getString(R.string.quantcast_api_key), null, categories);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (!isAmazonDevice && !fromAmazonStore) {
            QuantcastClient.activityStop();
        }
    }

    /**
     * Holds the activity weakly so the running request does not keep a closed screen in memory.
     */
    static class GetRadar extends AsyncTask<String, String, String> {
        private WeakReference<ViewAnimatedRadar> activityReference;

        GetRadar(ViewAnimatedRadar context) {
            activityReference = new WeakReference<>(context);
        }

        protected String doInBackground(String... args) {
            if (activityReference.get() == null) return null;
            if (MainAppDelegate.getDataSource() == null)
                return null;
            SharedPreferences settings = activityReference.get().getSharedPreferences("GDM", MODE_PRIVATE);
            // The server base comes from preferences, with a built-in default used when unset.
            String weatherServer = settings.getString("weather_server", "http://weather.station.example/");
            String url = weatherServer + "getlatlng.php?zip=" + activityReference.get().zip;
            String response = "";

            try {
                // On an IOException the response stays "", so coords becomes empty and the map
                // screen is still shown.
                response = ViewAnimatedRadar.convertStreamToString(new URL(url).openConnection().getInputStream());
            } catch (IOException e) {
            }
            return response;
        }

        protected void onPostExecute(String coords) {
            if (activityReference.get() == null) return;
            activityReference.get().coords = coords;
            // Only commits when resumed; otherwise onResume shows the map using the stored coords.
            activityReference.get().showMapScreen();
        }
    }
}
