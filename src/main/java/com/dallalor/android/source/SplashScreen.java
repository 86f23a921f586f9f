/*
 * Runs the app's launch screen: it settles location consent and a current-location fix, downloads
 * the remote setup JSON into the "GDM" preferences and the app database, may show an opening
 * interstitial ad, and then opens the home activity. Several independent paths (GPS dialogs,
 * permission results, location updates, ad callbacks and AsyncTasks) each finish by calling
 * continueSetup. continueSetup starts the setup downloads until they are done, then hands off to
 * showHomeActivity. showHomeActivity proceeds only when the weather, setup, ad and permission
 * flags are all true and the home screen has not been opened yet. The nested tasks keep weak
 * references to the activity and write its fields and preferences directly, so the flags are
 * shared state across main-thread and background code.
 */
package com.dallalor.android.source;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.comscore.Analytics;
import com.comscore.PublisherConfiguration;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.quantcast.measurement.service.QuantcastClient;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State lives in instance flags that dialog buttons, ad callbacks, a Timer thread and the
 * AsyncTasks below all read or write; the order in which they arrive is not fixed, so every step
 * re-checks the flags rather than assuming an earlier step finished.
 */
public class SplashScreen extends BaseActivity implements LocationHelper.ILocation {

    /**
     * Assigned in onCreate from a WeakReference to this activity, so context and activity both
     * refer to this same SplashScreen.
     */
    private Context context;

    private Activity activity;
    /**
     * The "GDM" preferences hold both the settings copied from the setup download and run state
     * such as firstRun and gpsEnabled, which is the user's stored answer to the GPS prompt.
     */
    private SharedPreferences sharedPrefs;
    /**
     * Set to null after every unregister (in onPause, onDestroy and when the retry timer ends);
     * getUserLocation creates a new one when it finds null.
     */
    private LocationHelper locationHelper;
    /**
     * Holds a loaded interstitial until it is shown; it is cleared on show and on load failure.
     * DownloadSetupTask checks it for null before starting a second load.
     */
    private AdManagerInterstitialAd mInterstitialAd;
    private AdManagerAdRequest adRequest;
    protected boolean mRequestingLocationUpdates;
    private AlertDialog mAlertDialog;                         //Dialog for the GPS prompt and location errors
    /**
     * The three-second retry loop started by getUserLocation; it is cancelled in onPause and
     * onDestroy so it cannot fire after the activity stops.
     */
    private CountDownTimer locationCountDownTimer;
    /**
     * Counts finished three-second rounds of the current location attempt; getUserLocation resets
     * it to zero.
     */
    private int locationCounter;
    /**
     * Filled by parseFeedData and passed to comScore as persistent labels in
     * DownloadSetupTask.onPostExecute; it stays null until parseFeedData runs.
     */
    private HashMap<String, String> comscoreLabels;

    /**
     * These three flags are set in onCreate; when any is true, the Quantcast calls are skipped and
     * onLocationUpdate looks up the zip code from the weather server instead of the Geocoder
     * postal code.
     */
    private boolean isAmazonDevice = false;
    private boolean fromAmazonStore = false;
    private boolean isBlackBerry = false;
    /**
     * Set true at the start of every continueSetup call, so any finished location outcome counts
     * as done for showHomeActivity.
     */
    private boolean weatherMethodsFinished = false;
    /**
     * Set only by DownloadSetupTask.onPostExecute; once true, both download tasks cancel
     * themselves and continueSetup goes straight to showHomeActivity.
     */
    private boolean setupInfoDownloaded = false;
    /**
     * True once a postal code is stored or the user cancels the location error dialog; it ends the
     * retry loop at its next tick and makes onLocationUpdate skip geocoding.
     */
    private boolean foundGPS = false;
    /**
     * Gate for showHomeActivity. It is set when the ad is dismissed, fails to show or fails to
     * load, on a first run, when the downloaded setting disables the interstitial, or ten seconds
     * after an ad appears.
     */
    private boolean shownAdFlag = false;
    /**
     * Set before any interstitial load so that onCreate and DownloadSetupTask.onPostExecute
     * together start at most one load per activity instance.
     */
    private boolean adAttempted = false;
    /**
     * Set as the home activity is launched so that later continueSetup calls cannot start it a
     * second time.
     */
    private boolean shownHomeActivityFlag = false;
    /**
     * Tracks whether the location step has reached an outcome; alertGPS resets it to false when
     * the user taps Enable, because the permission and fix are then still pending.
     */
    private boolean gotPermissionResultFlag = false;
    /**
     * Static, so it holds across activity instances; when true, showHomeActivity builds the intent
     * but neither starts it nor finishes this activity.
     */
    public static boolean pushNotification = false;

    @Override
    public void onStart() {
        super.onStart();
        // The tracker can be null here, so the screen view is sent only when it exists.
        if (MainAppDelegate.getGaTracker() != null) {
            MainAppDelegate.getGaTracker().setScreenName("Splash Screen");
            MainAppDelegate.getGaTracker().send(new HitBuilders.ScreenViewBuilder().build());
        }
        // onCreate has already set the device and store flags by the time onStart runs, so this
        // check sees their real values.
        if (!isAmazonDevice && !fromAmazonStore && !isBlackBerry) {
            //Quantcast
            String[] labels = {"Stations." + getString(R.string.call_letters)};
            // The Quantcast session is tagged with the label "Stations." followed by this build's
            // call letters string.
            QuantcastClient.activityStart(this, getString(R.string.quantcast_api_key), null, labels);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Devices with these ids receive test ads from the Mobile Ads SDK; the ids are matched as
        // given and carry no other meaning in this class.
        List<String> testDeviceIds = Arrays.asList(
                "2B30570FC4A521E5FA6C4B509DCD8D13",
                "1EE463D58753C348241269C45E505DCF",
                "53F1EF0041987A9895644BCF81485586",
                "DA2233870A599BFE470FDD18C2883B61",
                "3663B48A09A85A1B4201F4D21A3CD12C");
        RequestConfiguration configuration =
                new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        // Applied before any ad request below is built, so the test-device setting covers the
        // opening interstitial.
        MobileAds.setRequestConfiguration(configuration);

        WeakReference<Activity> temp = new WeakReference<>(this);
        context = temp.get();
        if (context != null) {
            activity = (Activity) context;
        }

        // Each device check feeds the flags that switch Quantcast off and route the zip lookup to
        // the weather server.
        isAmazonDevice = Build.MANUFACTURER.equalsIgnoreCase("amazon");
        String installerPackage = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        // The installer name can be null for sideloaded installs, so it is null-checked before
        // comparing.
        fromAmazonStore = installerPackage != null && installerPackage.equalsIgnoreCase("com.amazon.venezia");
        isBlackBerry = System.getProperty("os.name").equalsIgnoreCase("qnx");

        //location setup
        mRequestingLocationUpdates = false;

        //SharedPrefs
        sharedPrefs = activity.getSharedPreferences("GDM", Context.MODE_MULTI_PROCESS);
        // Passes this activity as the listener so location fixes arrive in onLocationUpdate.
        locationHelper = new LocationHelper(context, this);

        // Defaults to true when the key is absent; showHomeActivity writes false, so the first
        // launch never tries the opening interstitial.
        boolean firstRun = sharedPrefs.getBoolean("firstRun", true);
        AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
        //Load the interstitial ad
        Log.d("TAG", "That first run " + firstRun);
        // The interstitial is tried here only when this is not the first run, the
        // enable_interstitial value stored by an earlier setup download is "1", the activity is
        // alive, and no ad was shown or attempted. This launch's setup download has not finished
        // yet, so the stored value is the previous one.
        if (!firstRun && sharedPrefs.getString("enable_interstitial", "0").equals("1") && !temp.get().isFinishing() && !temp.get().isDestroyed() && !shownAdFlag && !adAttempted) {
            // Marked before the asynchronous load so that DownloadSetupTask.onPostExecute does not
            // start a second load while this one is pending.
            adAttempted = true;

            // The ad unit comes from the stored setup value, or else from a default path built
            // from the lowercase call letters.
            AdManagerInterstitialAd.load(this, sharedPrefs.getString("interstitial_ad_unit", "/AD_NETWORK_CODE/" + temp.get().getString(R.string.call_letters).toLowerCase() + "/app-news/open-interstitial"), adRequest,
                    new AdManagerInterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull AdManagerInterstitialAd interstitialAd) {
                            // The reference is kept so the content callback can be attached and
                            // the ad shown right after.
                            mInterstitialAd = interstitialAd;
                            mInterstitialAd.setFullScreenContentCallback(
                                    new FullScreenContentCallback() {
                                        @Override
                                        public void onAdDismissedFullScreenContent() {
                                            // Called when fullscreen content is dismissed.
                                            Log.d("TAG", "The ad was dismissed.");
                                            // Dismissal counts as the ad step being done;
                                            // continueSetup can then reach showHomeActivity if the
                                            // other flags allow it.
                                            shownAdFlag = true;
                                            continueSetup();
                                        }

                                        @Override
                                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                                            // Called when fullscreen content failed to show.
                                            Log.d("TAG", "The ad failed to show.");
                                            // A failure to show is treated like a dismissal, so a
                                            // broken ad cannot hold the user on the splash screen.
                                            shownAdFlag = true;
                                            continueSetup();
                                        }

                                        @Override
                                        public void onAdShowedFullScreenContent() {
                                            // Called when fullscreen content is shown.
                                            // Make sure to set your reference to null so you don't
                                            // show it a second time.
                                            mInterstitialAd = null;
                                            // The Timer runs on its own thread and only sets
                                            // shownAdFlag after 10000 ms without calling
                                            // continueSetup, so the home screen still waits for a
                                            // later continueSetup call, such as the one on
                                            // dismissal or on the next location update.
                                            Timer timer = new Timer();
                                            TimerTask tt = new TimerTask() {
                                                @Override
                                                public void run() {

                                                    System.out.println("Executed...");
                                                    shownAdFlag = true;
                                                }
                                            };
                                            timer.schedule(tt, 10000);
                                            Log.d("TAG", "The ad was shown.");
                                        }

                                        @Override
                                        public void onAdImpression() {
                                            // Called when an impression is recorded for an ad.
                                            super.onAdImpression();
                                        }
                                    });

                            // The field was just assigned the non-null loaded ad, so the ad is
                            // shown as soon as it loads.
                            if (mInterstitialAd != null) {
                                mInterstitialAd.show(SplashScreen.this);
                            } else {
                                Log.d("TAG", "The interstitial ad wasn't ready yet.");
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            Log.i("ADDDD", loadAdError.getMessage());
                            // A load failure clears the ad and counts as the ad step being done,
                            // so startup goes on without an ad.
                            mInterstitialAd = null;
                            shownAdFlag = true;
                            continueSetup();
                        }
                    }
            );
        } else {
            // On the first run the ad is marked both attempted and done, so neither this path nor
            // DownloadSetupTask.onPostExecute loads an interstitial.
            if (firstRun) {
                adAttempted = true;
                shownAdFlag = true;
                continueSetup();
            } else {
                // Reached when the stored setting does not enable the interstitial or the activity
                // is finishing; shownAdFlag stays false here, and continueSetup sets it once the
                // setup download shows enable_interstitial is "0".
                continueSetup();
            }
        }

        //status bar color
        //Set the status bar color to be the Top Bar Color
        String[] navColors = sharedPrefs.getString("nav_color", "255,255,255").split(",");
        //Darken the color
        double r = .80;
        // Window.setStatusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(Color.rgb((int) (Integer.parseInt(navColors[0]) * r), (int) (Integer.parseInt(navColors[1]) * r), (int) (Integer.parseInt(navColors[2]) * r)));
        }

        // Phones are locked to portrait; other device types follow the rotation handling in
        // onConfigurationChanged.
        if (getString(R.string.device_type).equals("phone")) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    //----------------------------------------------------------------------------//
    // Alert user of GPS approval
    //----------------------------------------------------------------------------//

    private void alertGPS() {
        // One editor is captured by both button handlers below, and each handler applies its own
        // write.
        final SharedPreferences.Editor editor = sharedPrefs.edit();
        LocationManager lManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // The prompt appears only when a GPS provider exists and no answer is stored under
        // gpsEnabled, so the user is asked again only after that key is removed, as
        // getUserLocation does when register throws.
        if (lManager != null && lManager.getAllProviders().contains(LocationManager.GPS_PROVIDER) && !sharedPrefs.contains("gpsEnabled")) {
            if (!isFinishing() && !isDestroyed()) {
                // The dialog cannot be cancelled, so the user can leave it only through Enable or
                // No.
                mAlertDialog = new AlertDialog.Builder(activity).setCancelable(false).setMessage("Would you like to enable GPS?").setPositiveButton("Enable", (dialog, which) -> {
                    editor.putBoolean("gpsEnabled", true).apply();
                    // The flag is cleared because the permission and fix are now pending;
                    // getUserLocation, locationError or a permission result sets it again.
                    gotPermissionResultFlag = false;
                    checkGPSEnabled();
                }).setNegativeButton("No", (dialog, which) -> {
                    // The refusal is stored, so later resumes take the skip branch below without
                    // asking again.
                    editor.putBoolean("gpsEnabled", false).apply();
                    gotPermissionResultFlag = true;
                    continueSetup();
                }).setTitle("Enable GPS?").show();
            }
        } else {
            // A stored "true" answer goes straight to location. Because alertGPS runs on every
            // onResume, coming back from the location settings screen also lands here and starts a
            // new fix attempt.
            if (lManager != null && lManager.getAllProviders().contains(LocationManager.GPS_PROVIDER) && sharedPrefs.contains("gpsEnabled") && sharedPrefs.getBoolean("gpsEnabled", false)) {
                gotPermissionResultFlag = true;
                getUserLocation();
            } else {
                // Reached with no LocationManager, no GPS provider, or a stored "false" answer;
                // location is skipped and startup continues.
                gotPermissionResultFlag = true;
                continueSetup();
            }
        }
    }

    private void checkGPSEnabled() {
        LocationManager lManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        if (lManager != null) {
            // Both providers are read because either one is enough to continue to the permission
            // check.
            boolean gpsEnabled = lManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean networkEnabled = lManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            //GPS status check
            if (!gpsEnabled && !networkEnabled) {
                // The dialog is shown only while the activity is alive; if the activity is
                // finishing, nothing is shown and no flag changes.
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    new AlertDialog.Builder(activity).setMessage("GPS is disabled on your device. Would you like to go to your settings to enable it now?").setPositiveButton("Yes", (dialog, which) -> {
                        Toast.makeText(activity, "Please enable GPS in your device settings.", Toast.LENGTH_SHORT).show();
                        // Leaving for settings pauses this activity; on return, onResume calls
                        // alertGPS, which finds gpsEnabled stored as true and calls
                        // getUserLocation.
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }).setNegativeButton("No", (dialog1, which) -> {
                        // Declining stores false so later resumes skip location, then setup
                        // continues without a fix.
                        SharedPreferences.Editor editor = sharedPrefs.edit();
                        editor.putBoolean("gpsEnabled", false);
                        editor.apply();
                        gotPermissionResultFlag = true;
                        continueSetup();
                    }).setTitle("Enable GPS?")
                            .show();
                }
            } else {
                // At least one provider is on, so the runtime permission is checked next.
                checkUserPermissions();
            }
        } else {
            // Without a LocationManager the location step is marked answered and skipped.
            gotPermissionResultFlag = true;
            continueSetup();
        }
    }

    //----------------------------------------------------------------------------//
    // Making sure we are getting location data
    //----------------------------------------------------------------------------//

    private void checkUserPermissions() {
        //Make sure Android Version is newer than Marshmallow
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
            //Ask for access to user location for weather information
            //Check to see if the permission is already granted, if not ask for it. Note in the manifest; fine is for GPS, coarse is for network location
            if ((ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                //Check if we showed the user a box to tell them we need the location permission. If so, don't show it again.
                if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    // The rationale check is true when the user has denied the permission before,
                    // so the toast explains the request that follows.
                    Toast.makeText(context, "Enable location access for weather information in your area.", Toast.LENGTH_LONG).show();
                }

                // From API 29, background location must be named explicitly, so it is requested
                // together with fine location.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION}, 0);
                } else {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
                }

                //check to see if we can Internet
                if ((ContextCompat.checkSelfPermission(context, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED)) {
                    //Check if we showed the user a box to tell them we need the internet permission. If so, don't show it again.
                    if (shouldShowRequestPermissionRationale(Manifest.permission.INTERNET)) {
                        Toast.makeText(context, "It is important the app has Internet permission.", Toast.LENGTH_LONG).show();
                    }

                    // Both request codes reach onRequestPermissionsResult, which does not tell
                    // them apart and looks only at the first grant result.
                    requestPermissions(new String[]{Manifest.permission.INTERNET}, 1);
                }
            } else {
                //If the permission is already granted, get the user location automatically.
                getUserLocation();
            }
        } else {
            // Below API 23, permissions are granted at install, so there is nothing to request.
            getUserLocation();
        }
    }

    // Registers for location updates and retries up to four times, three seconds apart, before reporting an error
    private void getUserLocation() {
        // Set first so the location step counts as answered even while the fix is still pending.
        gotPermissionResultFlag = true;
        // onPause and the end of the retry loop null the helper, so a retry or resume needs a
        // fresh one.
        if (locationHelper == null) {
            locationHelper = new LocationHelper(context, this);
        }
        try {
            locationHelper.register();

            // Any earlier loop is cancelled so only one retry loop runs at a time.
            if (locationCountDownTimer != null) {
                locationCountDownTimer.cancel();
            }
            locationCounter = 0;
            // onFinish fires every 3000 ms and restarts the timer while the counter is below 4 and
            // no fix is found. Trace: counts 1, 2 and 3 restart; count 4 stops, about 12 seconds
            // after start. The helper is then unregistered, and locationError runs only if
            // foundGPS is still false.
            locationCountDownTimer = new CountDownTimer(3000, 3000) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    locationCounter++;
                    if (locationCounter < 4 && !foundGPS) {
                        start();
                    } else {
                        // The helper is unregistered whether or not a fix was found, which stops
                        // further onLocationUpdate calls from this attempt.
                        locationHelper.unregister();
                        locationHelper = null;
                        if (!foundGPS) {
                            locationError();
                        }

                    }
                }
            }.start();
        } catch (Exception e) {
            // If register throws, the stored gpsEnabled answer is removed with a synchronous
            // commit, so alertGPS asks the GPS question again on the next resume; continueSetup is
            // not called here.
            sharedPrefs.edit().remove("gpsEnabled").commit();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any result, granted or not, marks the permission step as answered for showHomeActivity.
        gotPermissionResultFlag = true;
        // Received permission result for GPS
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            //We can now get the user location
            getUserLocation();
        } else {
            // A denial is stored as gpsEnabled false, so alertGPS skips location on later resumes
            // instead of asking again.
            sharedPrefs.edit().putBoolean("gpsEnabled", false).apply();
            continueSetup();
        }
    }

    private void continueSetup() {
        // Every path that reaches here counts as the weather or location step being finished.
        weatherMethodsFinished = true;
        //Check to see if we have already downloaded the setup info
        if (!setupInfoDownloaded) {
            Log.e("TAG", "continueSetup: made it here");
            //Download the information necessary to properly display the content
            new DownloadSetupTask(this).execute();
            // Launch info is fetched alongside the setup; its completion does not call back into
            // continueSetup, so the home screen does not wait for it.
            new DownloadAppLaunchInfo(this).execute();
        } else {
            Log.e("TAG", "continueSetup: made it home");
            // With setup loaded and the interstitial disabled ("0"), the ad step counts as done.
            // With "1", shownAdFlag stays false until an ad callback or the timer sets it.
            if (sharedPrefs.getString("enable_interstitial", "0").equals("0") && !shownAdFlag) {
                shownAdFlag = true;
            }
            showHomeActivity();
        }
    }

    private void showHomeActivity() {
        //Check to see that GPS, Weather and the Setup Items have downloaded. If so, continue to home and show the ad.
        if (weatherMethodsFinished && setupInfoDownloaded && shownAdFlag && gotPermissionResultFlag && !shownHomeActivityFlag) {
            shownHomeActivityFlag = true;
            // Clearing firstRun lets the next launch try the opening interstitial.
            sharedPrefs.edit().putBoolean("firstRun", false).apply();

            //Check the last intent
            final Intent intent = this.getIntent();
            // Extras are null on a plain launch, in which case MainActivity is started with no
            // parameters.
            Bundle bundle = intent.getExtras();
            Intent iMain = new Intent(this, MainActivity.class);

            //If the application was invoked through a widget, create the parameters to be sent along to the next activity. Otherwise default
            if (bundle != null) {
                // "sid" is passed on as "url", but a non-empty "url" extra is put later and
                // replaces it.
                if (!bundle.getString("sid", "").equals("")) {
                    iMain.putExtra("url", bundle.getString("sid"));
                }
                // The "st" value is kept so it can label the widget click event below.
                String st = "";
                if (!bundle.getString("st", "").equals("")) {
                    iMain.putExtra("st", bundle.getString("st"));
                    st = bundle.getString("st");
                }
                if (!bundle.getString("title", "").equals("")) {
                    iMain.putExtra("title", bundle.getString("title"));
                }
                if (!bundle.getString("mn", "").equals("")) {
                    iMain.putExtra("mn", bundle.getString("mn"));
                }
                if (!bundle.getString("mc", "").equals("")) {
                    iMain.putExtra("mc", bundle.getString("mc"));
                }
                if (!bundle.getString("url", "").equals("")) {
                    iMain.putExtra("url", bundle.getString("url"));
                }
                if (!bundle.getString("pushTitle", "").equals("")) {
                    iMain.putExtra("pushTitle", bundle.getString("pushTitle"));
                }
                if (!bundle.getString("pushText", "").equals("")) {
                    iMain.putExtra("pushText", bundle.getString("pushText"));
                }
                // Widget launches send a GA event in category "Android Widget" with value 50,
                // labelled with the st extra.
                if (bundle.getBoolean("fromWidgetInvocation", false)) {
                    if (MainAppDelegate.getGaTracker() != null) {
                        MainAppDelegate.getGaTracker().send(new HitBuilders.EventBuilder().setCategory("Android Widget").setAction("Click").setLabel(st).setValue(50).build());
                    }
                }

                // A data URI is read only when extras exist. For example, a scheme-specific part
                // "//host/p?mn=abc&x=1" splits at "?" into "mn=abc&x=1", whose first token gives
                // mn = "abc", and that replaces any "mn" extra. With no "?" or no "=", the array
                // index throws and the catch leaves the extras as they were.
                try {
                    Uri data = intent.getData();
                    if (data != null) {
                        String path = data.getSchemeSpecificPart();

                        //If the scheme-specific part exists, take the first query value as "mn"
                        if (path != null) {
                            String query = path.split("\\?")[1];
                            String[] tokens = query.split("&");
                            String mn = tokens[0].split("=")[1];
                            if (!mn.equals("")) {
                                iMain.putExtra("mn", mn);
                            }
                        }
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }

                // using_arc_headlines defaults to true; when it is stored false, the intent is
                // replaced by one for ScreenSlideActivity, so the extras put on the MainActivity
                // intent above are dropped.
                if (!sharedPrefs.getBoolean("using_arc_headlines", true)) {
                    //Not using Arc headlines - go to the slide page
                    iMain = new Intent(this, ScreenSlideActivity.class);
                    // The start page comes from the "pos" extra, with 0 when it is missing.
                    iMain.putExtra("startPage", bundle.getInt("pos", 0));            // first container index
                    iMain.putExtra("container", "");        // starting title bar name
                    iMain.putExtra("adzone", sharedPrefs.getString("default_adzone", ""));
                }
            }

            //Don't let the notification start another activity.
            if (!pushNotification) {
                // Starting the home activity and then finishing this one takes the splash screen
                // off the back stack.
                activity.startActivity(iMain);
                activity.finish();
            }
        } else {
            // When showHomeActivity is still blocked, this task is started again; its onPreExecute
            // cancels it if setup is already downloaded or another download is running, so it only
            // does work when setup has not yet finished.
            new DownloadSetupTask(SplashScreen.this).execute();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // If the location sampling is still running, stop it.
        if (locationHelper != null) {
            // Stopping location sampling here means a paused splash screen holds no location
            // updates; onResume calls alertGPS, which starts a new attempt when gpsEnabled is
            // stored true.
            locationHelper.unregister();
            locationHelper = null;
        }
        if (locationCountDownTimer != null) {
            // The retry loop is cancelled as well, so it cannot call locationError or unregister a
            // helper that is already gone while the activity is paused.
            locationCountDownTimer.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isAmazonDevice && !fromAmazonStore && !isBlackBerry) {
            //Quantcast
            QuantcastClient.activityStart(this);
        }
        // Runs on every resume, so the GPS flow restarts after returning from the settings screen
        // or after a pause stopped sampling.
        alertGPS(); //User will allow GPS here
    }

    @Override
    public void onStop() {
        super.onStop();
        if (!isAmazonDevice && !fromAmazonStore && !isBlackBerry) {
            //Quantcast
            QuantcastClient.activityStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing when its activity is destroyed would leak its window, so it is
        // dismissed first.
        if (mAlertDialog != null) {
            if (mAlertDialog.isShowing()) {
                mAlertDialog.dismiss();
            }
        }
        if (locationHelper != null) {
            locationHelper.unregister();
            locationHelper = null;
        }
        if (locationCountDownTimer != null) {
            locationCountDownTimer.cancel();
            // The timer is also set to null so nothing keeps a reference to the cancelled loop.
            locationCountDownTimer = null;
        }
    }

    // Called by LocationHelper whenever the location changes.
    @Override
    public void onLocationUpdate(Location loc) {
        // Geocoding happens only until a postal code is stored or the user cancels the error
        // dialog; continueSetup below runs on every update either way.
        if (!foundGPS) {
            Geocoder geocoder = new Geocoder(context);
            try {
                //Set current lat/long values to coordinate var
                List<Address> addresses = geocoder.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
                double coordinatelat = addresses.get(0).getLatitude();
                double coordinatelng = addresses.get(0).getLongitude();

                String postalCode = "";

                //Lat/long received, now get postal code via getFromLocation method
                //Get a list of addresses from Get from Location using the Lat/Long from the above method
                List<Address> addresses2 = geocoder.getFromLocation(coordinatelat, coordinatelng, 10);
                for (Address address : Objects.requireNonNull(addresses2)) {
                    if (address.getPostalCode() != null) {
                        //Successfully received the postal code
                        postalCode = address.getPostalCode();
                        break;
                    }
                }

                //Check to see if we are on an Amazon or BlackBerry device or store
                if (!isAmazonDevice && !fromAmazonStore && !isBlackBerry) {
                    // Accuracy is stored as a string made by string concatenation.
                    sharedPrefs.edit().putString("location_accuracy", loc.getAccuracy() + "").apply();

                    // A longitude of exactly 0 is treated as no usable fix and raises the error
                    // dialog.
                    if (coordinatelng != 0) {
                        sharedPrefs.edit().putString("location_longitude", Double.toString(coordinatelng)).apply();
                        sharedPrefs.edit().putString("location_latitude", Double.toString(coordinatelat)).apply();
                    } else {
                        locationError();
                    }

                    //Store the time of the last location
                    sharedPrefs.edit().putFloat("location_time", System.currentTimeMillis()).apply();

                    // Add the success value to the database and call continueSetup
                    if (!postalCode.isEmpty()) {
                        //Add the current location to the first row of the database.
                        foundGPS = true;
                        //Clear out any existing items in the DB. There should only be one.
                        MainAppDelegate.getDataSource().deleteCurrentLocation();
                        // The old current-location row is deleted before adding the new one, so
                        // only one current-location row remains after each update.
                        MainAppDelegate.getDataSource().addLocation("1", "Current Location", postalCode, "true");
                    } else {
                        // With no postal code the error dialog is offered, and foundGPS stays
                        // false so the retry loop keeps running.
                        locationError();
                    }
                } else {
                    //On Amazon and BlackBerry, look up the zip code from the weather server
                    if (coordinatelng != 0) {
                        String latitude = Double.toString(coordinatelat);
                        String longitude = Double.toString(coordinatelng);
                        // The weather server returns the zip in the background; that task calls
                        // continueSetup once it completes.
                        new GetZipFromWXServer(this).execute(latitude, longitude);
                    } else {
                        locationError();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                locationError();
            }
        }


        //Let's update the weather json's for GHD
        if (getString(R.string.call_letters).equals("GHD")) {
            // For the "GHD" call letters, the section lookup is also run on each location update,
            // the same call parseFeedData makes after a setup download.
            findSectionForGHD(false);
        }

        //Should load no matter what
        continueSetup();
    }

    private void locationError() {
        // Marked answered so that showHomeActivity can proceed once the user picks Cancel.
        gotPermissionResultFlag = true;
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            // Retry restarts a full fix attempt through getUserLocation. Cancel sets foundGPS so
            // later updates skip geocoding, stores gpsEnabled false so later resumes skip
            // location, and continues setup.
            mAlertDialog = new AlertDialog.Builder(activity).setTitle("Error").setMessage("There was an error getting your location. Please contact support if problem continues. Would you like to try again?").setCancelable(false).setPositiveButton("Retry", (dialog, which) -> getUserLocation()).setNegativeButton("Cancel", (dialog, which) -> {
                foundGPS = true;
                sharedPrefs.edit().putBoolean("gpsEnabled", false).apply();
                continueSetup();
            }).create();
            // show is posted to the UI thread so the dialog appears no matter which thread raised
            // the error.
            activity.runOnUiThread(() -> {
                mAlertDialog.show();
            });
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Phones stay portrait on every change; other devices lock to whichever orientation the
        // new configuration reports.
        if (getString(R.string.device_type).equals("phone")) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    /**
     * Looks up a zip for the given latitude and longitude from the configured weather server and
     * stores it as the current location; it is used on the devices flagged in onCreate.
     */
    static class GetZipFromWXServer extends AsyncTask<String, String, Boolean> {

        private final WeakReference<SplashScreen> activityReference;

        // only retain a weak reference to the activity
        GetZipFromWXServer(SplashScreen context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (activityReference.get() == null) return;
            // When a fix was already stored, the task is cancelled before running, and a cancelled
            // AsyncTask never calls onPostExecute.
            if (activityReference.get().foundGPS) {
                this.cancel(false);
            }
        }

        @Override
        protected Boolean doInBackground(String... locations) {
            if (activityReference.get() == null) return false;
            // Expects execute to be given latitude then longitude as strings.
            String latitude = locations[0];
            String longitude = locations[1];

            HttpClient httpClient = new DefaultHttpClient();
            // The server base URL comes from the setup download, or the default server when
            // nothing is stored.
            String weatherServer = activityReference.get().sharedPrefs.getString("weather_server", "http://weather.station-apps.example/");

            // Requests "getzip.php?lat=…&lng=…" and stores the response body as the zip exactly as
            // returned.
            HttpGet getRequest = new HttpGet(weatherServer + "getzip.php?lat=" + latitude + "&lng=" + longitude);
            BasicResponseHandler responseHandler = new BasicResponseHandler();

            try {
                String zip = httpClient.execute(getRequest, responseHandler);

                //Add the current location to the first row of the database.
                //Clear out any existing items in the DB. There should only be one.
                MainAppDelegate.getDataSource().deleteCurrentLocation();
                // Replaces the current-location row, the same way onLocationUpdate does on other
                // devices.
                MainAppDelegate.getDataSource().addLocation("1", "Current Location", zip, "true");

                return true;
            } catch (IOException e) {
                e.printStackTrace();
                // On an IOException the client's connections are shut down before returning false.
                httpClient.getConnectionManager().shutdown();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (activityReference.get() == null) return;
            // continueSetup runs whether or not the lookup worked, so a failed lookup does not
            // stall startup.
            activityReference.get().continueSetup();
        }
    }

    // Manages the download and storage of the setup settings
    public static class DownloadSetupTask extends AsyncTask<Void, Void, Boolean> {

        private final WeakReference<SplashScreen> activityReference;
        /**
         * Static, so it is shared by all instances and outlives any one activity; it is set true
         * in doInBackground and cleared in onPostExecute.
         */
        private static boolean currentlyDownloadingFlag = false;

        // only retain a weak reference to the activity
        DownloadSetupTask(SplashScreen context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (activityReference.get() == null) return;
            //If the method is already running or has already ran, don't allow it to run twice
            if (currentlyDownloadingFlag || activityReference.get().setupInfoDownloaded) {
                cancel(false);
            }
        }

        @Override
        protected Boolean doInBackground(Void... ignored) {
            // Returns early if the activity has already been collected.
            if (activityReference.get() == null) return false;
            //Make sure we have received a reference to the database
            if (MainAppDelegate.getDataSource() != null) {
                //Set variable in hopes of protecting double download
                currentlyDownloadingFlag = true;
                JSONParser jsonParser = new JSONParser();

                try {
                    String url;

                    // A setup_url saved by an earlier download takes priority; otherwise the
                    // default URL is built from the lowercase call letters.
                    if (activityReference.get().sharedPrefs != null && activityReference.get().sharedPrefs.getString("setup_url", "") != null && !activityReference.get().sharedPrefs.getString("setup_url", "").isEmpty()) {
                        url = activityReference.get().sharedPrefs.getString("setup_url", "");
                    } else {
                        url = "https://data.station-apps.example/Apps/setup_" + activityReference.get().getString(R.string.call_letters).toLowerCase() + ".txt";
                    }
                    SharedPreferences.Editor editor = activityReference.get().sharedPrefs.edit();

                    // Parsing can throw partway through, after some preferences and database rows
                    // have already been written.
                    JSONObject objSetup = jsonParser.getFeedData(url);
                    parseFeedData(objSetup, editor, jsonParser);

                    return true;
                } catch (JSONException e) {
                    e.printStackTrace();
                    // On a JSONException the download is retried from the default URL, so a bad
                    // stored setup_url does not stop startup.
                    try {
                        SharedPreferences.Editor editor = activityReference.get().sharedPrefs.edit();
                        JSONObject objSetup = jsonParser.getFeedData("https://data.station-apps.example/Apps/setup_" + activityReference.get().getString(R.string.call_letters).toLowerCase() + ".txt");
                        parseFeedData(objSetup, editor, jsonParser);

                        return true;
                    } catch (Exception e1) {
                        e.printStackTrace();
                        // Returns true even when the retry also fails, and onPostExecute marks
                        // setup as downloaded regardless of this result.
                        return true;
                    }
                }
            } else {
                //Call this to make sure the GA is set
                MainAppDelegate.getInstance().configureGA();
                // Without a data source, only GA is configured and false is returned;
                // onPostExecute still sets setupInfoDownloaded.
                if (MainAppDelegate.getGaTracker() != null) {
                    MainAppDelegate.getGaTracker().setScreenName("Splash Screen");
                }
                return false;
            }
        }

        private void parseFeedData(JSONObject objSetup, SharedPreferences.Editor editor, JSONParser jsonParser) throws JSONException {
            if (activityReference.get() == null) return;

            // With a null feed, no tables or settings change, but the comScore labels, the "GHD"
            // update and GA setup below still run.
            if (objSetup != null) {
                //Clear the shared preferences;
                activityReference.get().sharedPrefs.getAll().clear();
                //Clear the database tables
                MainAppDelegate.getDataSource().deleteAllHomeButtons();
                MainAppDelegate.getDataSource().deleteAllButtons();
                MainAppDelegate.getDataSource().deleteAllBanners();

                //Get individual JSONObject for setup
                JSONObject jsonObjSetup = objSetup.getJSONObject("setup");

                //Get an array for the settings JSONObject
                JSONArray jsonArraySettings = jsonObjSetup.getJSONArray("settings");

                //Loop through the array for the next set of data
                for (int i = 0; i < jsonArraySettings.length(); i++) {
                    // Each settings entry writes the same keys, so when there are several, the
                    // last one's values win.
                    JSONObject e = jsonArraySettings.getJSONObject(i);

                    if (!e.isNull("setup_url")) {
                        editor.putString("setup_url", e.getString("setup_url"));
                    }
                    // getString throws when a key is missing, so keys read this way must be in
                    // every settings entry, while isNull, has and opt keys are optional.
                    editor.putString("domain", e.getString("domain"));

                    if (!e.isNull("ym_template_id")) {
                        editor.putString("ym_template_id", e.getString("ym_template_id"));
                    }

                    // domainPrefix is read before the call-letters check because search_url is
                    // built from it; it is "" when absent.
                    String domainPrefix = "";

                    if (e.has("domainPrefix")) {
                        domainPrefix = e.getString("domainPrefix");
                        editor.putString("domainPrefix", domainPrefix);
                    }
                    if (e.has("station_callletters")) {
                        editor.putString("station_callletters", e.getString("station_callletters"));

                        // Only these three call letters get a search URL, formed as the prefix
                        // plus "/search/"; for example prefix "P" gives "P/search/". Any other
                        // call letters get "".
                        if (e.getString("station_callletters").equals("keyc") || e.getString("station_callletters").equals("wwny") || e.getString("station_callletters").equals("wvir")) {
                            editor.putString("search_url", domainPrefix + "/search/");
                        } else {
                            editor.putString("search_url", "");
                        }
                    }

                    editor.putString("arc_site", e.getString("arc_site"));
                    editor.putString("ad_callletters", e.getString("ad_callletters"));

                    editor.putString("default_zip_code", e.getString("default_zip_code"));
                    if (!e.isNull("static_radar_image")) {
                        editor.putString("static_radar_image", e.getString("static_radar_image"));
                    }
                    String adzonePrefix = e.optString("adzone_prefix", "");

                    if (!adzonePrefix.equals("")) {
                        editor.putString("adzone_prefix", adzonePrefix);
                    }

                    editor.putString("default_adzone", e.getString("default_adzone"));
                    editor.putString("widget_path", e.getString("widget_path"));
                    editor.putString("home_news_path", e.getString("home_news_path"));
                    editor.putString("closings_url", e.getString("closings_url"));
                    editor.putString("sports_server", e.getString("sports_server"));
                    editor.putString("weather_server", e.getString("weather_server"));

                    editor.putString("closings_server", e.getString("closings_server"));
                    // These two keys are reset to defaults here; DownloadAppLaunchInfo overwrites
                    // them afterwards because execute runs AsyncTasks one after another on a
                    // single background thread.
                    editor.putString("has_closings", "false");
                    editor.putString("home_news_image", "false|");
                    if (!e.isNull("google_maps_api_android")) {
                        editor.putString("google_maps_api", e.getString("google_maps_api_android"));
                    }
                    editor.putString("vast_url_live", e.getString("vast_url_live"));
                    editor.putString("theme", e.getString("theme"));
                    editor.putString("nav_color", e.getString("nav_color"));
                    // Stored here and read by onPostExecute right after, and by onCreate on the
                    // next launch, to decide whether to load the opening interstitial.
                    editor.putString("enable_interstitial", e.getString("enable_interstitial"));

                    if (!e.getString("termsofuse").isEmpty()) {
                        editor.putString("termsofuse", e.getString("termsofuse"));
                    }

                    if (e.has("privacypolicy") && !e.getString("privacypolicy").isEmpty()) {
                        editor.putString("privacypolicy", e.getString("privacypolicy"));
                    }

                    if (e.has("ga_android_id") && !e.getString("ga_android_id").isEmpty()) {
                        editor.putString("ga_android_id", e.getString("ga_android_id"));
                    }

                    if (e.has("ga_android_tablet_id") && !e.getString("ga_android_tablet_id").isEmpty()) {
                        editor.putString("ga_android_tablet_id", e.getString("ga_android_tablet_id"));
                    }

                    if (e.has("weather_app_android") && !e.getString("weather_app_android").isEmpty()) {
                        editor.putString("weather_app_android", e.getString("weather_app_android"));
                    }

                    editor.putString("GHD_defaultCollection", e.optString("defaultCollection"));
                    // The GHD defaults fall back to an empty collection and a 100-mile radius.
                    editor.putInt("GHD_defaultRadiusInMiles", e.optInt("defaultRadiusInMiles", 100));
                    // The open-interstitial unit falls back to the same default path onCreate
                    // uses.
                    editor.putString("interstitial_ad_unit", e.optString("interstitial_ad_unit", "/AD_NETWORK_CODE/" + activityReference.get().getString(R.string.call_letters).toLowerCase() + "/app-news/open-interstitial"));
                }

                //Get the interstitial JSONObject
                JSONObject interstitial = jsonObjSetup.getJSONObject("interstitial");

                editor.putBoolean("interstitial_story_ad_enabled", interstitial.optBoolean("enabled", false));
                // Story interstitial settings are disabled by default and use 5 interactions when
                // the keys are absent, but the "interstitial" object itself must exist.
                editor.putInt("interstitial_story_ad_interactions", interstitial.optInt("interactions", 5));
                editor.putString("interstitial_story_ad_adUnit", interstitial.optString("adUnit", "/AD_NETWORK_CODE/" + activityReference.get().getString(R.string.call_letters).toLowerCase() + "/app-news/interstitial"));

                //Get the homeVideoAd JSONObject
                JSONObject homeVideoAd = jsonObjSetup.getJSONObject("homeVideoAd");
                // The "homeVideoAd" object is required; its enabled flag and ad unit fall back to
                // false and a default path.
                editor.putBoolean("homeVideoAd_enabled", homeVideoAd.optBoolean("enabled", false));
                editor.putString("homeVideoAd_adUnit", homeVideoAd.optString("adUnit", "/AD_NETWORK_CODE/" + activityReference.get().getString(R.string.call_letters).toLowerCase() + "/app-news/app-homepage"));

                // All the settings above are applied together here.
                editor.apply();

                //Get an array for the homescreen JSONObject
                JSONArray jsonArrayHomescreen = jsonObjSetup.getJSONArray("homescreen");

                //Loop through the homescreen array
                for (int i = 0; i < jsonArrayHomescreen.length(); i++) {
                    JSONObject homescreen = jsonArrayHomescreen.getJSONObject(i);

                    //Get an array for the buttons JSONObject
                    JSONArray jsonArrayButtons = homescreen.getJSONArray("buttons");

                    //save the size of the buttons array to the appShared Prefs so we don't have to do things like make sure widget is setup
                    activityReference.get().sharedPrefs.edit().putInt("masterButtonCount", jsonArrayButtons.length()).apply();

                    int headlinesFound = 0;
                    //Counts the buttons with an action_v3 in this homescreen
                    int actionV3Index = 0;

                    //Loop through the buttons array for the next set of data
                    for (int j = 0; j < jsonArrayButtons.length(); j++) {
                        JSONObject b = jsonArrayButtons.getJSONObject(j);

                        //Retrieve the data-related fields if they exist
                        String data = (b.has("data")) ? b.getString("data") : "";
                        String extra = (b.has("extra")) ? b.getString("extra") : "";

                        String action = "";

                        //Get Action
                        if (b.has("action")) {
                            action = b.getString("action");
                            if (headlinesFound == 0 && action.contains("action_headlines")) {
                                headlinesFound = 1;

                            }
                            // Gallery actions take their data from "tempdata", which then must
                            // exist.
                            if (b.getString("action").equals("action_video_gallery") || b.getString("action").equals("action_image_gallery")) {
                                data = b.getString("tempdata");
                            }
                        }

                        // An action_v3 value replaces any "action" value. An arc headlines button
                        // turns on using_arc_headlines and takes its data from "tempdata"; when it
                        // is the first action_v3 button in this homescreen, its "data" (default
                        // "Headlines/news") is saved as first_headlines_path, which
                        // DownloadAppLaunchInfo then sends as the placement.
                        if (b.has("action_v3")) {
                            action = b.getString("action_v3");
                            if (action.contains("action_arc_headlines")) {
                                editor.putBoolean("using_arc_headlines", true).apply();
                                data = b.getString("tempdata");
                                if (actionV3Index == 0) {
                                    editor.putString("first_headlines_path", b.optString("data", "Headlines/news")).apply();
                                }
                            } else if (action.contains("action_live_stream")) {
                                // Live-stream buttons store their "id" as data.
                                data = b.getString("id");
                            }
                            actionV3Index++;
                        }


                        //create new home button
                        MainAppDelegate.getDataSource().createHomeButton(b.getString("title"), data, extra, b.getString("image"), action, b.getString("adzone"));
                    }
                }

                //Container buttons now
                //Get an array for the container JSONObject
                JSONArray jsonArrayContainer = jsonObjSetup.getJSONArray("container");

                //Loop through the array for the next set of data
                for (int i = 0; i < jsonArrayContainer.length(); i++) {
                    JSONObject container = jsonArrayContainer.getJSONObject(i);

                    //Get an array for the buttons JSONObject
                    JSONArray jsonArrayContainerButtons = container.getJSONArray("buttons");

                    //Loop through the buttons array for the next set of data
                    for (int j = 0; j < jsonArrayContainerButtons.length(); j++) {
                        JSONObject button = jsonArrayContainerButtons.getJSONObject(j);

                        //Retrieve the data-related fields if they exist
                        String data = (button.has("data")) ? button.getString("data") : "";
                        String extra = (button.has("extra")) ? button.getString("extra") : "";

                        //Get Action
                        String action = "";
                        if (button.has("action")) {
                            action = button.getString("action");
                            if (button.getString("action").equals("action_video_gallery") || button.getString("action").equals("action_image_gallery")) {
                                data = button.getString("tempdata");
                            }
                        }

                        if (button.has("action_v3")) {
                            action = button.getString("action_v3");
                            // Container buttons match the arc headlines action with equals, unlike
                            // homescreen buttons, which use contains.
                            if (action.equals("action_arc_headlines")) {
                                data = button.getString("tempdata");
                            }
                        }

                        //Retrieve the title fields if they exist
                        String title = "";
                        if (button.has("title")) {
                            title = button.getString("title");
                        }

                        String parent = "";
                        //Retrieve the container fields if they exist
                        if (container.has("title")) {
                            // Every button in a container is filed under the container's title, or
                            // "" when it has none.
                            parent = container.getString("title");
                        }

                        String adzone = "";
                        //Retrieve the adzone fields if they exist
                        if (button.has("adzone")) {
                            adzone = button.getString("adzone");
                        }

                        //create new row with the settings for a container button
                        MainAppDelegate.getDataSource().createButton(title, data, extra, action, parent, adzone);
                    }
                }

                //Done putting away the container buttons
                //pull the distinct count of containers from the database
                List<String> containers = MainAppDelegate.getDataSource().getAllContainers();
                activityReference.get().sharedPrefs.edit().putInt("masterContainerCount", containers.size()).apply();

                //get the banners
                JSONArray jsonArrayBanners = jsonObjSetup.getJSONArray("banners");
                for (int i = 0; i < jsonArrayBanners.length(); i++) {
                    JSONObject banner = jsonArrayBanners.getJSONObject(i);

                    // Every banner field is read with getString, so each banner must carry all
                    // thirteen keys.
                    MainAppDelegate.getDataSource().createBanner(banner.getString("id"), banner.getString("image"), banner.getString("image2x"), banner.getString("image_land"), banner.getString("image_land2x"), banner.getString("link"), banner.getString("module"), banner.getString("type"), banner.getString("startDate"), banner.getString("endDate"), banner.getString("startTime"), banner.getString("endTime"), banner.getString("days"));
                }
            }

            activityReference.get().comscoreLabels = new HashMap<>();

            try {
                // getAdvertisingIdInfo blocks and must not be called on the main thread, which is
                // why it runs in this background step. cs_ucfr is "0" when limit-ad-tracking is
                // on, "1" when off, and "" when the lookup fails.
                if (AdvertisingIdClient.getAdvertisingIdInfo(activityReference.get()).isLimitAdTrackingEnabled()) {
                    activityReference.get().comscoreLabels.put("cs_ucfr", "0");
                } else {
                    activityReference.get().comscoreLabels.put("cs_ucfr", "1");
                }
            } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
                Log.e("GDM", "There was an error in SetAdIdClient. Error: " + e.getMessage());
                activityReference.get().comscoreLabels.put("cs_ucfr", "");
            }

            //Let's update the weather json's for GHD
            if (activityReference.get().getString(R.string.call_letters).equals("GHD")) {
                // For the "GHD" call letters, the location data is fetched and cached only when
                // the fetch returns an array.
                JSONArray locations = jsonParser.parseJSONForArray("https://webcontent.station-apps.example/gdm/health-divide/locationData.json", true);

                if (locations != null) {
                    activityReference.get().saveCachedGHDJson(locations);
                }
                //get the weather
                activityReference.get().findSectionForGHD(false);
            }

            //Call this to make sure the GA is set
            MainAppDelegate.getInstance().configureGA();
            if (MainAppDelegate.getGaTracker() != null) {
                MainAppDelegate.getGaTracker().setScreenName("Splash Screen");
            }

        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Cleared before the null check, so even a lost activity does not block later
            // downloads.
            currentlyDownloadingFlag = false;
            if (activityReference.get() == null) return;
            // Setup counts as downloaded whatever doInBackground returned, so a failed download
            // still lets startup reach the home screen.
            activityReference.get().setupInfoDownloaded = true;

            if(activityReference.get() != null){
                // comScore is configured and started once setup has produced the labels.
                PublisherConfiguration myPublisherConfig = new PublisherConfiguration.Builder().publisherId(activityReference.get().getResources().getString(R.string.comScoreId)).persistentLabels(activityReference.get().comscoreLabels).build();

                Analytics.getConfiguration().addClient(myPublisherConfig);

                Analytics.getConfiguration().setUsagePropertiesAutoUpdateMode(20500);

                Analytics.start(activityReference.get().getApplicationContext());

                //Only show the interstitial ad if the shared preference exists from before and the setup file from server says to show it.
                if (!activityReference.get().sharedPrefs.getBoolean("firstRun", true) && activityReference.get().sharedPrefs.getString("enable_interstitial", "0").equals("1") && !activityReference.get().shownAdFlag && !activityReference.get().adAttempted && activityReference.get().mInterstitialAd == null && !activityReference.get().isFinishing() && !activityReference.get().isDestroyed()) {
                    activityReference.get().adAttempted = true;

                    AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
                    AdManagerInterstitialAd.load(activityReference.get().activity, activityReference.get().sharedPrefs.getString("interstitial_ad_unit", "/AD_NETWORK_CODE/" + activityReference.get().getString(R.string.call_letters).toLowerCase() + "/app-news/open-interstitial"), adRequest,
                            new AdManagerInterstitialAdLoadCallback() {
                                @Override
                                public void onAdLoaded(@NonNull AdManagerInterstitialAd ad) {
                                    // These callbacks mirror the ones in onCreate and write the
                                    // same fields through the weak reference.
                                    activityReference.get().mInterstitialAd = ad;
                                    activityReference.get().mInterstitialAd.setFullScreenContentCallback(
                                            new FullScreenContentCallback() {
                                                @Override
                                                public void onAdDismissedFullScreenContent() {
                                                    // Called when fullscreen content is dismissed.
                                                    Log.d("TAG", "The ad was dismissed.");
                                                    // Dismissal marks the ad step done and retries the
                                                    // home launch.
                                                    activityReference.get().shownAdFlag = true;
                                                    activityReference.get().continueSetup();
                                                }

                                                @Override
                                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                                    // Called when fullscreen content failed to show.
                                                    Log.d("TAG", "The ad failed to show.");
                                                    // A failure to show is handled like a dismissal so
                                                    // startup is not held up.
                                                    activityReference.get().shownAdFlag = true;
                                                    activityReference.get().continueSetup();
                                                }

                                                @Override
                                                public void onAdShowedFullScreenContent() {
                                                    // Called when fullscreen content is shown.
                                                    // Make sure to set your reference to null so you don't
                                                    // show it a second time.
                                                    activityReference.get().mInterstitialAd = null;
                                                    Timer timer = new Timer();
                                                    TimerTask tt = new TimerTask() {
                                                        @Override
                                                        public void run() {

                                                            System.out.println("Executed...");
                                                            // Ten seconds after the ad appears, this Timer
                                                            // thread marks the ad step done without calling
                                                            // continueSetup.
                                                            activityReference.get().shownAdFlag = true;
                                                        }
                                                    };
                                                    timer.schedule(tt, 10000);
                                                    Log.d("TAG", "The ad was shown.");
                                                }

                                                @Override
                                                public void onAdImpression() {
                                                    // Called when an impression is recorded for an ad.
                                                    super.onAdImpression();
                                                }
                                            });

                                    // The field was just set to the loaded ad, so it is shown
                                    // right away on the activity.
                                    if (activityReference.get().mInterstitialAd != null) {
                                        activityReference.get().mInterstitialAd.show(activityReference.get().activity);
                                    } else {
                                        Log.d("TAG", "The interstitial ad wasn't ready yet.");
                                    }
                                }

                                @Override
                                public void onAdFailedToLoad(LoadAdError loadAdError) {
                                    Log.i("ADDDD", loadAdError.getMessage());
                                    activityReference.get().mInterstitialAd = null;
                                    // Load failure counts as the ad step being done, and setup
                                    // continues.
                                    activityReference.get().shownAdFlag = true;
                                    activityReference.get().continueSetup();
                                }
                            }
                    );
                } else {
                    // On a first run the ad step is marked done at once, so continueSetup can go
                    // straight to showHomeActivity.
                    if (activityReference.get().sharedPrefs.getBoolean("firstRun", true)) {
                        activityReference.get().adAttempted = true;
                        activityReference.get().shownAdFlag = true;
                        activityReference.get().continueSetup();
                    } else {
                        // On later runs without an ad load, continueSetup decides: it sets
                        // shownAdFlag when enable_interstitial is "0" and otherwise waits for the
                        // ad.
                        activityReference.get().continueSetup();
                    }
                }
            }
        }
    }

    //This class handles the 'sync' with the app_launch_info template on Arc
    public static class DownloadAppLaunchInfo extends AsyncTask<Void, Void, Boolean> {
        private static boolean currentlyDownloadingFlag = false;
        private final WeakReference<SplashScreen> activityReference;

        // only retain a weak reference to the activity
        DownloadAppLaunchInfo(SplashScreen context) {
            activityReference = new WeakReference<SplashScreen>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (activityReference.get() == null) return;
            //If the method is already running or has already ran, don't allow it to run twice
            if (currentlyDownloadingFlag || activityReference.get().setupInfoDownloaded) {
                cancel(false);
            }
        }

        @Override
        protected Boolean doInBackground(Void... ignored) {
            if (activityReference.get() == null) return false;
            //Open a connection to Arc to retrieve the available closings info
            String line = "";
            String closings = "";
            SharedPreferences prefs = activityReference.get().sharedPrefs;
            try {
                // The placement is the first_headlines_path saved by the setup download, which has
                // already finished because execute runs the two tasks one after the other.
                String placement = URLEncoder.encode(prefs.getString("first_headlines_path", ""), "utf-8");

                // A random, possibly negative, number in the query keeps caches from returning an
                // earlier response.
                int cache_bust_parameter = new Random().nextInt();
                String url = "https://data.station-apps.example/arc/templates/app_launch_info/?site=" + activityReference.get().getString(R.string.call_letters).toLowerCase() + "&placement=" + placement + "&abc=" + cache_bust_parameter;

                URL feedURL = new URL(url);
                HttpURLConnection urlConnection = (HttpURLConnection) feedURL.openConnection();
                urlConnection.setDoOutput(false);
                urlConnection.setRequestMethod("GET");
                //Need this to read UTF-8 characters
                urlConnection.setRequestProperty("Accept-Charset", "UTF-8");
                //reduce read timeout to 3 seconds
                urlConnection.setReadTimeout(3000);
                //reduce connection timeout to 5 seconds
                urlConnection.setConnectTimeout(5000);
                // With the 5-second connect and 3-second read timeouts above, a slow server ends
                // in an IOException and this task returns false.
                urlConnection.connect();
                BufferedInputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder inputStringBuilder = new StringBuilder();
                // readLine drops line breaks, so a response spread over several lines is joined
                // without separators.
                while ((line = bufferedReader.readLine()) != null) {
                    inputStringBuilder.append(line);
                }
                urlConnection.disconnect();
                line = inputStringBuilder.toString();

                //CHECK LINE TO SEE IF IT HAS TWO VALUES OR THREE
                String[] parts = line.split("\\|");

                if (parts.length > 1) {
                    line = parts[0] + "|" + parts[1];
                    closings = parts.length > 2 ? parts[2] : "closings_false";
                } else {
                    line = "";
                    closings = "closings_false";
                }

                //The first two values are the home news image setting and a website that can be visited.
                prefs.edit().putString("home_news_image", line.trim()).apply();

                //Check to see if there are any closings
                if (closings.toLowerCase(Locale.ENGLISH).contains("closings_true")) {
                    prefs.edit().putString("has_closings", "true").apply();
                } else {
                    prefs.edit().putString("has_closings", "false").apply();
                }
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Only the flag is reset; the home screen does not wait for this task.
            currentlyDownloadingFlag = false;
        }
    }
}
