/*
 * Builds the app's settings screen from preference XML and attaches an action to each entry. A
 * reduced layout is used for stations that checkNonWeatherStation flags. The actions share or rate
 * the app, open the terms and privacy pages, set OneSignal push tags, open location, closing and
 * severe-area editors, and send a report-a-problem form to a server. Most state lives in the "GDM"
 * SharedPreferences file, which both the preference widgets and the listeners write. Enabling GPS
 * runs getUserLocation, then processLocation, which stores a zip code as the "Current Location"
 * and sends any failure to locationError. Lifecycle callbacks start and stop Quantcast
 * measurement, send an analytics screen view and unregister location updates.
 */
package com.dallalor.android.source;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.common.GoogleApiAvailability;
import com.onesignal.OSDeviceState;
import com.onesignal.OneSignal;
import com.quantcast.measurement.service.QuantcastClient;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;

/**
 * Preference screen whose listeners are all attached in onCreate; the fields below carry values
 * those listeners, the location callbacks and the lifecycle methods read later.
 */
public class SettingsActivity extends PreferenceActivity {

    /* Class-Wide Variables */
    private SharedPreferences sharedPrefs;
    /**
     * Static so the static nested downloadText task can build its request URL from it; each
     * onCreate overwrites it from the "weather_server" preference.
     */
    private static String wxServer;
    /**
     * Set in onCreate from the device manufacturer; together with the next two flags it picks the
     * store link, the zip lookup path in processLocation and whether Quantcast measurement runs.
     */
    boolean isAmazonDevice = false;
    /**
     * True only when the installer package name matches the one checked in onCreate; a sideloaded
     * install has a null installer and stays false.
     */
    boolean fromAmazonStore = false;
    /**
     * True when the "os.name" system property equals "qnx", ignoring case.
     */
    boolean isBlackBerry = false;
    /**
     * Starts as the call_letters resource, but the share click replaces it with the
     * "station_callletters" preference, so the report form and its token use whichever value was
     * set last.
     */
    private String callletters;
    /**
     * Kept as a field because locationError and onRequestPermissionsResult uncheck it outside
     * onCreate.
     */
    private CheckBoxPreference gpsEnabledBox;

    /* Location Helper */
    private LocationHelper locationHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callletters = getString(R.string.call_letters);
        // Must run before the preferences are inflated, so the widgets persist into the same "GDM"
        // file that sharedPrefs reads below.
        getPreferenceManager().setSharedPreferencesName("GDM");
        // The same test later decides which preference keys are looked up; those lookups use
        // requireNonNull and throw if a key is missing from the inflated layout.
        if (BaseActivity.checkIfNonWeatherStation(getString(R.string.call_letters))) {
            addPreferencesFromResource(R.xml.min_preferences);
        } else {
            addPreferencesFromResource(R.xml.preferences);
        }

        sharedPrefs = getSharedPreferences("GDM", Context.MODE_PRIVATE);
        // Falls back to the built-in server when no "weather_server" value has been saved;
        // downloadText appends a path directly to it, so it is expected to end with a slash.
        wxServer = sharedPrefs.getString("weather_server", "http://weather.newsapp.example/");
        isAmazonDevice = android.os.Build.MANUFACTURER.equalsIgnoreCase("amazon");
        String installerPackageName = getPackageManager().getInstallerPackageName(getPackageName());
        fromAmazonStore = installerPackageName != null && installerPackageName.equalsIgnoreCase("com.amazon.venezia");
        // requireNonNull throws if the "os.name" property is absent.
        isBlackBerry = Objects.requireNonNull(System.getProperty("os.name")).equalsIgnoreCase("qnx");
        locationHelper = new LocationHelper(SettingsActivity.this);

        // Fills the "one_signal_id" entry's summary with the current push user id, if one exists
        // yet.
        getOneSignalId();

        /* Share App */
        PreferenceScreen shareApp = (PreferenceScreen) findPreference("share_app");
        // Rereads the call letters from preferences on each click, with "" as the default, and
        // stores them in the field as a side effect.
        Objects.requireNonNull(shareApp).setOnPreferenceClickListener(preference -> {
            callletters = sharedPrefs.getString("station_callletters", "");

            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            // Locale.ENGLISH keeps the uppercase result the same whatever the device locale is;
            // for example "wxyz" gives the subject "Check out the new WXYZ app!".
            share.putExtra(Intent.EXTRA_SUBJECT, "Check out the new " + callletters.toUpperCase(Locale.ENGLISH) + " app!");
            String googlePlay = "http://play.google.com/store/apps/details?id=" + getPackageName();
            // Amazon-made devices and installs from that store get that store's link; every other
            // device gets the Google Play details link for this package.
            share.putExtra(Intent.EXTRA_TEXT, isAmazonDevice || fromAmazonStore ? "http://www.amazon.com/gp/mas/dl/android?p=" + getPackageName() : googlePlay);
            share.setType("text/plain");
            startActivity(share);
            return false;
        });

        /* Rate App */
        PreferenceScreen rateApp = (PreferenceScreen) findPreference("rate_app");
        // Opens the same store link that the share text uses, chosen by the same two flags, in
        // whatever app handles ACTION_VIEW.
        Objects.requireNonNull(rateApp).setOnPreferenceClickListener(preference -> {
            String googlePlay = "http://play.google.com/store/apps/details?id=" + getPackageName();
            String url = isAmazonDevice || fromAmazonStore ? "http://www.amazon.com/gp/mas/dl/android?p=" + getPackageName() : googlePlay;
            Intent rateIntent = new Intent(Intent.ACTION_VIEW);
            rateIntent.setData(Uri.parse(url));
            startActivity(rateIntent);
            return false;
        });

        /* Show Terms and Conditions */
        PreferenceScreen termsSet = (PreferenceScreen) findPreference("show_terms");
        Objects.requireNonNull(termsSet).setOnPreferenceClickListener(preference -> {
            String url;

            // The page URL is "domainPrefix" followed by the saved "termsofuse" path when one is
            // set, otherwise by "/terms-of-service"; with an empty prefix only the path remains.
            if (!sharedPrefs.getString("termsofuse", "").isEmpty()){
                url = sharedPrefs.getString("domainPrefix", "") + sharedPrefs.getString("termsofuse", "");
            }else{
                url = sharedPrefs.getString("domainPrefix", "") + "/terms-of-service";
            }

            // ActionHandler builds the intent for action "action_get_url" from the title, the URL
            // and the default ad zone read from preferences; this activity only starts it.
            ActionHandler actionHandler = new ActionHandler(SettingsActivity.this);
            startActivity(actionHandler.getSingleIntent("action_get_url", getString(R.string.title_terms), url, "false", "", sharedPrefs.getString("default_adzone", ""), "App Settings", false));
            return false;
        });

        /* Show Privacy Policy */
        PreferenceScreen privacySet = (PreferenceScreen) findPreference("show_privacy");
        Objects.requireNonNull(privacySet).setOnPreferenceClickListener(preference -> {
            String url;

            // Same rule as the terms page: the saved "privacypolicy" path wins over the default
            // "/privacy-policy", and both are appended to "domainPrefix".
            if (!sharedPrefs.getString("privacypolicy", "").isEmpty()){
                url = sharedPrefs.getString("domainPrefix", "") + sharedPrefs.getString("privacypolicy", "");
            }else{
                url = sharedPrefs.getString("domainPrefix", "") + "/privacy-policy";
            }

            ActionHandler actionHandler = new ActionHandler(SettingsActivity.this);
            startActivity(actionHandler.getSingleIntent("action_get_url", getString(R.string.title_privacy), url, "false", "", sharedPrefs.getString("default_adzone", ""), "App Settings", false));
            return false;
        });

        /* Set Always Expanded Menu */
        CheckBoxPreference expandNavBar = (CheckBoxPreference) findPreference("expandNavBar");
        // Writes the new value to "expandNavBar" straight away; returning true also lets the
        // checkbox accept and persist the change itself.
        Objects.requireNonNull(expandNavBar).setOnPreferenceChangeListener((preference, newValue) -> {
            if((Boolean) newValue) {
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putBoolean("expandNavBar", true);
                editor.apply();
            } else {
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putBoolean("expandNavBar", false);
                editor.apply();
            }
            return true;
        });

        /* News Checkbox */
        final CheckBoxPreference newsAlertEnabledBox = (CheckBoxPreference) findPreference("newsAlertEnabled");
        // Starts unchecked on each opening; the real state comes back asynchronously from the
        // OneSignal tags read further down, not from the saved preference.
        Objects.requireNonNull(newsAlertEnabledBox).setChecked(false);
        newsAlertEnabledBox.setOnPreferenceChangeListener((preference, newValue) -> {
            if ((boolean) newValue) {
                // The tag values "true" and "false" are the exact strings the getTags callback
                // compares against when it restores the checkboxes.
                OneSignal.sendTag("News", "true");
            } else {
                OneSignal.sendTag("News", "false");
            }
            return true;
        });

        /* GPS Checkbox */
        gpsEnabledBox = (CheckBoxPreference) findPreference("gpsEnabled");
        // Only for this one call_letters value is the GPS summary replaced with a content-oriented
        // text.
        if (Objects.requireNonNull(getString(R.string.call_letters)).equals("GHD")) {
            Objects.requireNonNull(gpsEnabledBox).setSummary("This app will use your location to find local content in your area.");
        }

        // Runs on every toggle, in either direction, before any location work starts.
        Objects.requireNonNull(gpsEnabledBox).setOnPreferenceChangeListener((preference, newValue) -> {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            // Zeroes the stored "wx_updated_timestamp" whether GPS is being turned on or off.
            editor.putLong("wx_updated_timestamp", 0);
            editor.apply();

            if ((boolean) newValue) {
                // Turning on starts the permission and location flow; turning off only deletes the
                // stored current location through the data source.
                getUserLocation();
            } else {
                MainAppDelegate.getDataSource().deleteCurrentLocation();
            }
            return true;
        });

        // Full layout only: these keys exist only here and are looked up with requireNonNull.
        if (!BaseActivity.checkIfNonWeatherStation(getString(R.string.call_letters))) {
            /* Edit Locations */
            PreferenceScreen setLocations = (PreferenceScreen) findPreference("edit_locations");
            Objects.requireNonNull(setLocations).setOnPreferenceClickListener(preference -> {
                startActivity(new Intent(SettingsActivity.this, ViewEditLocations.class));
                return false;
            });

            /* Edit Closings */
            PreferenceScreen setClosings = (PreferenceScreen) findPreference("edit_closings");
            Objects.requireNonNull(setClosings).setOnPreferenceClickListener(preference -> {
                startActivity(new Intent(SettingsActivity.this, ViewClosings.class));
                return false;
            });

            /* Edit Severe Counties */
            PreferenceScreen setSevere = (PreferenceScreen) findPreference("edit_severe_locations");
            Objects.requireNonNull(setSevere).setOnPreferenceClickListener(preference -> {
                startActivity(new Intent(SettingsActivity.this, ViewSevereLocations.class));
                return false;
            });

            /* Sports Checkbox */
            final CheckBoxPreference sportsAlertEnabledBox = (CheckBoxPreference) findPreference("sportsAlertEnabled");
            // Same pattern as the news box: unchecked now, rechecked later from OneSignal tags,
            // and each change sends a "Sports" tag.
            Objects.requireNonNull(sportsAlertEnabledBox).setChecked(false);
            sportsAlertEnabledBox.setOnPreferenceChangeListener((preference, newValue) -> {
                if ((boolean) newValue) {
                    OneSignal.sendTag("Sports", "true");
                } else {
                    OneSignal.sendTag("Sports", "false");
                }
                return true;
            });

            /* General Checkbox */
            final CheckBoxPreference generalAlertEnabledBox = (CheckBoxPreference) findPreference("generalAlertEnabled");
            // Unchecked until the "General" tag comes back as "true".
            Objects.requireNonNull(generalAlertEnabledBox).setChecked(false);
            generalAlertEnabledBox.setOnPreferenceChangeListener((preference, newValue) -> {
                if ((boolean) newValue) {
                    OneSignal.sendTag("General", "true");
                } else {
                    OneSignal.sendTag("General", "false");
                }
                return true;
            });

            /* Live Checkbox */
            final CheckBoxPreference liveAlertEnabledBox = (CheckBoxPreference) findPreference("liveAlertEnabled");
            // Unchecked until the "Live" tag comes back as "true".
            Objects.requireNonNull(liveAlertEnabledBox).setChecked(false);
            liveAlertEnabledBox.setOnPreferenceChangeListener((preference, newValue) -> {
                if ((boolean) newValue) {
                    OneSignal.sendTag("Live", "true");
                } else {
                    OneSignal.sendTag("Live", "false");
                }
                return true;
            });

            assert getPreferenceScreen() != null;
            // The four topic boxes are shown or hidden by adding them to or removing them from
            // this category, not by enabling or disabling them.
            final PreferenceCategory category = (PreferenceCategory) getPreferenceScreen().findPreference(
                    "notificationsCategory");

            final SwitchPreference pushAlertsPref = (SwitchPreference) findPreference("pushAlertsEnabled");
            // "pushAlertsEnabled" defaults to true, so on a first run the switch is on and all
            // four topic boxes are visible.
            if (sharedPrefs.getBoolean("pushAlertsEnabled", true)) {
                Objects.requireNonNull(pushAlertsPref).setChecked(true);
                category.addPreference(sportsAlertEnabledBox);
                category.addPreference(generalAlertEnabledBox);
                category.addPreference(liveAlertEnabledBox);
                category.addPreference(newsAlertEnabledBox);
            } else {
                Objects.requireNonNull(pushAlertsPref).setChecked(false);
                category.removePreference(sportsAlertEnabledBox);
                category.removePreference(generalAlertEnabledBox);
                category.removePreference(liveAlertEnabledBox);
                category.removePreference(newsAlertEnabledBox);
            }

            /* Push Alerts Checkbox */
            pushAlertsPref.setOnPreferenceChangeListener((preference, newValue) -> {
                if ((boolean) newValue) {
                    category.addPreference(sportsAlertEnabledBox);
                    category.addPreference(generalAlertEnabledBox);
                    category.addPreference(liveAlertEnabledBox);
                    category.addPreference(newsAlertEnabledBox);
                    OneSignal.disablePush(false);
                } else {
                    category.removePreference(sportsAlertEnabledBox);
                    category.removePreference(generalAlertEnabledBox);
                    category.removePreference(liveAlertEnabledBox);
                    category.removePreference(newsAlertEnabledBox);
                    OneSignal.disablePush(true);
                }
                return true;
            });

            /* Weather App Button (Show only if link is set) */
            final String weatherAppUrl = sharedPrefs.getString("weather_app_android", "");
            // Looks up the same "notificationsCategory" key again; the weather app button is
            // removed from it when no link is stored.
            final PreferenceCategory category1 = (PreferenceCategory) findPreference("notificationsCategory");

            PreferenceScreen weatherButton = (PreferenceScreen) findPreference("weatherAppsButton");
            // An empty "weather_app_android" value hides the button entirely, so no click listener
            // is needed.
            if(weatherAppUrl.equals("")) {
                assert category1 != null;
                category1.removePreference(weatherButton);
            } else {
                Objects.requireNonNull(weatherButton).setOnPreferenceClickListener(preference -> {
                    // Takes the text between the first '=' and the first '&' as the package id;
                    // for example "...details?id=com.example.wx&hl=en" gives "com.example.wx".
                    if(weatherAppUrl.contains("=") && weatherAppUrl.contains("&")) { // If site is google play app, open in Google Play
                        String id = weatherAppUrl.substring(weatherAppUrl.indexOf("=") + 1, weatherAppUrl.indexOf("&"));
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + id));
                            // Restricts the intent to the Play Store app; if that app is missing,
                            // ActivityNotFoundException sends the raw stored URL to any viewer
                            // instead.
                            intent.setPackage("com.android.vending");
                            startActivity(intent);
                        } catch (android.content.ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(weatherAppUrl)));
                        }
                    } else {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(weatherAppUrl)));
                    }
                    return false;
                });
            }

            /* Report A Problem */
            PreferenceScreen contactUsDialog = (PreferenceScreen) findPreference("show_contactUsDialog");
            Objects.requireNonNull(contactUsDialog).setOnPreferenceClickListener(preference -> {

                // Building and showing a dialog on a finishing or destroyed activity would fail,
                // so the click does nothing in that state.
                if (!isFinishing() && !isDestroyed()) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    // The result dialog's builder is shared: the send thread fills it with success
                    // or failure text, and the rate-limit branch fills it with the wait message.
                    final AlertDialog.Builder contactUsComplete = new AlertDialog.Builder(this);

                    builder.setTitle("Report a Problem");
                    builder.setMessage("Send us a message if you are experiencing an issue with our app.");

                    // Set up the input
                    final EditText input = new EditText(this);
                    // Plain text input
                    input.setInputType(InputType.TYPE_CLASS_TEXT);
                    builder.setView(input);

                    // Set up the buttons
                    builder.setPositiveButton("Send", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Milliseconds since the last successful send; the default 0 makes the
                            // first send always pass. With a send 4 minutes ago the difference is
                            // 240000, which is not above 600000 (10 minutes), so the wait message
                            // is shown.
                            long difference = Math.abs(sharedPrefs.getLong("last_support_contacted", 0) - System.currentTimeMillis());

                            if(difference > 600000) {
                                // Network work runs on a new thread; the result dialog is shown
                                // back on the UI thread through runOnUiThread.
                                new Thread(() -> {
                                    String timeDate = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());
                                    String appName = getResources().getString(R.string.app_name);
                                    // The token is the lowercase MD5 of the call letters, the
                                    // current day as dd-MM-yyyy and a fixed suffix, so it changes
                                    // once per day.
                                    String hash = md5(callletters + timeDate + "SUPPORT_TOKEN_SALT");
                                    String connectionType = getConnectionType();

                                    // Get OneSignal data
                                    OSDeviceState device = OneSignal.getDeviceState();
                                    assert device != null;
                                    // Reports "YES" or "NO" from the OneSignal subscription state;
                                    // the player id and push token are sent as they are, null
                                    // included.
                                    String pushEnabled = device.isSubscribed() ? "YES" : "NO";
                                    String playerId = device.getUserId();
                                    String pushToken = device.getPushToken();

                                    // Device info
                                    String osVer = "Android " + Build.VERSION.RELEASE + " API Level " + Build.VERSION.SDK_INT + " ABI: " + Build.CPU_ABI;
                                    GoogleApiAvailability availableApi = GoogleApiAvailability.getInstance();
                                    // Turns the Play services availability status code into its
                                    // readable name for the report.
                                    String gcmResult = availableApi.getErrorString(availableApi.isGooglePlayServicesAvailable(SettingsActivity.this));
                                    osVer += " Google API Result: " + gcmResult;
                                    String deviceMan = android.os.Build.MANUFACTURER;
                                    String deviceName = android.os.Build.MODEL;
                                    String deviceBuild = android.os.Build.DEVICE;
                                    String deviceInfo = deviceMan + " " + deviceName + " " + deviceBuild;



                                    // setThreadPolicy affects only the calling thread, so this
                                    // relaxes StrictMode for this worker thread alone.
                                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                                    StrictMode.setThreadPolicy(policy);

                                    HttpURLConnection urlConnection = null;
                                    BufferedInputStream in;

                                    try {

                                        String myMessage = input.getText().toString();
                                        // The message is the only value URL-encoded here; osVer,
                                        // appName and deviceInfo are encoded when the body is
                                        // built.
                                        myMessage = URLEncoder.encode(myMessage, "utf-8");
                                        PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                                        String appVer = pInfo.versionName;
                                        int appBuildVer = pInfo.versionCode;
                                        Boolean isGPS = sharedPrefs.getBoolean("gpsEnabled", false);

                                        // Get current location(s)
                                        List<Locations> location = MainAppDelegate.getDataSource().getAllLocations();
                                        String zipCode = "";
                                        if (location.size() > 0) {
                                            zipCode = location.get(0).getZip();
                                        }

                                        // Form-encoded body; all values other than osVer, appName,
                                        // deviceInfo and the message are appended without
                                        // encoding.
                                        String urlEnd = "station=" + callletters + "&osv=" + URLEncoder.encode(osVer, "UTF-8") + "&appv=" + appVer + "&buildv=" + appBuildVer + "&an=" + URLEncoder.encode(appName, "UTF-8") + "&net=" + connectionType + "&dm=" + URLEncoder.encode(deviceInfo, "UTF-8") + "&psub=" + pushEnabled + "&puid=" + playerId + "&ppt=" + pushToken + "&gps=" + String.valueOf(isGPS) + "&zip=" + zipCode + "&token=" + hash + "&msg=" + myMessage + "&deviceType=Android";

                                        String apiUrl = "http://data.newsapp.example/AppMessages/receiveMessage.php";
                                        URL url = new URL(apiUrl);
                                        urlConnection = (HttpURLConnection) url.openConnection();

                                        //Create the http client to post the request
                                        urlConnection.setUseCaches(false);
                                        urlConnection.setDoOutput(true);
                                        urlConnection.setRequestMethod("POST");
                                        urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                                        //Send the message
                                        urlConnection.getOutputStream().write(urlEnd.getBytes(StandardCharsets.UTF_8));
                                        urlConnection.getOutputStream().close();

                                        //Read the response
                                        in = new BufferedInputStream(urlConnection.getInputStream());
                                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                                        StringBuilder result = new StringBuilder();
                                        String line;
                                        while ((line = reader.readLine()) != null) {
                                            result.append(line);
                                        }
                                        urlConnection.disconnect();

                                        //Confirm response for success
                                        if (result.toString().contains("\"success\": \"true\"")) {
                                            contactUsComplete.setTitle("Thank You");
                                            contactUsComplete.setMessage("Your report has been sent.");

                                            SharedPreferences.Editor editor = sharedPrefs.edit();
                                            // Only a successful send starts the 10-minute wait, so
                                            // a failed attempt can be retried at once.
                                            editor.putLong("last_support_contacted", System.currentTimeMillis());
                                            editor.apply();
                                        } else {
                                            contactUsComplete.setTitle("Sorry");
                                            contactUsComplete.setMessage("There was an error sending your message.");
                                        }
                                        // OK button to close the result alert
                                        contactUsComplete.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                        // Closes the text-entry dialog; the result dialog is shown
                                        // separately below.
                                        dialog.dismiss();
                                    } catch (IOException | PackageManager.NameNotFoundException e) {
                                        e.printStackTrace();
                                        Log.e("HERE", "SettingsActivity - Sending contact us message failed. Error: " + e.getMessage());
                                        // On I/O or package lookup failure the shared builder gets
                                        // the apology text, and the same dialog is shown below.
                                        contactUsComplete.setTitle("Sorry").setMessage("There was an error sending your message.");
                                    } finally {
                                        if (urlConnection != null) {
                                            urlConnection.disconnect();
                                        }
                                    }
                                    // Runs after success or failure alike; the isFinishing check
                                    // avoids showing a dialog after the user has left the screen.
                                    runOnUiThread(() -> {
                                        if (!isFinishing()) {
                                            contactUsComplete.show();
                                        }
                                    });
                                }).start();
                                // Returns before the show call at the end of this method, because
                                // the worker thread shows the result itself.
                                return;

                            } else {
                                // Rate-limited path: no request is made and the wait message is
                                // shown at once.
                                contactUsComplete.setTitle("Report a Problem");
                                contactUsComplete.setMessage("You can only send a message every 10 minutes. Please try again later.");
                                contactUsComplete.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                            }

                            contactUsComplete.show();
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

                    // create rather than show, so the show listener can be attached; getButton
                    // returns the button only once the dialog is showing.
                    final AlertDialog alertDialog = builder.create();
                    alertDialog.setOnShowListener(dialog -> {
                        final Button positiveButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                        // Send starts disabled, so an empty message cannot be submitted.
                        positiveButton.setEnabled(false);

                        input.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                // Re-enables Send as soon as at least one character is present and
                                // disables it again when the field is cleared.
                                if (input.getText().length() < 1) {
                                    positiveButton.setEnabled(false);
                                } else {
                                    positiveButton.setEnabled(true);
                                }
                            }

                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                            @Override
                            public void afterTextChanged(Editable s) {}
                        });
                    });
                    alertDialog.show();
                }
                return false;
            });

            // Tags arrive on a OneSignal callback, hence the hop to the UI thread; boxes are only
            // ever checked here, relying on their earlier reset to unchecked.
            OneSignal.getTags(tags -> {
                if (tags != null){
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                if (tags.has("News") && tags.getString("News").equals("true")){
                                    newsAlertEnabledBox.setChecked(true);
                                }

                                if (tags.has("Sports") && tags.getString("Sports").equals("true")){
                                    sportsAlertEnabledBox.setChecked(true);
                                }

                                if (tags.has("General") && tags.getString("General").equals("true")){
                                    generalAlertEnabledBox.setChecked(true);
                                }

                                if (tags.has("Live") && tags.getString("Live").equals("true")){
                                    liveAlertEnabledBox.setChecked(true);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });

        } else {
            // Reduced layout: only the news tag is restored; here the null check on tags sits
            // inside the UI-thread runnable.
            OneSignal.getTags(tags -> runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        if(tags != null) {
                            if (tags.has("News") && tags.getString("News").equals("true")){
                                newsAlertEnabledBox.setChecked(true);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }));

            assert getPreferenceScreen() != null;
            final PreferenceCategory category = (PreferenceCategory) getPreferenceScreen().findPreference(
                    "notificationsCategory");

            final SwitchPreference pushAlertsPref = (SwitchPreference) findPreference("pushAlertsEnabled");
            // Same show and hide logic as the full layout, reduced to the single news box.
            if (sharedPrefs.getBoolean("pushAlertsEnabled", true)) {
                Objects.requireNonNull(pushAlertsPref).setChecked(true);
                category.addPreference(newsAlertEnabledBox);
            } else {
                Objects.requireNonNull(pushAlertsPref).setChecked(false);
                category.removePreference(newsAlertEnabledBox);
            }

            /* Push Alerts Checkbox */
            pushAlertsPref.setOnPreferenceChangeListener((preference, newValue) -> {
                if ((boolean) newValue) {
                    category.addPreference(newsAlertEnabledBox);
                    OneSignal.disablePush(false);
                } else {
                    category.removePreference(newsAlertEnabledBox);
                    OneSignal.disablePush(true);
                }
                return true;
            });
        }
    }

    /**
     * Does nothing when OneSignal has no device state yet; otherwise logs the ids and shows the
     * player id, possibly null, as the summary of "one_signal_id".
     */
    private void getOneSignalId() {
        OSDeviceState deviceState = OneSignal.getDeviceState();
        if(deviceState != null) {
            String playerId = deviceState.getUserId();
            String pushToken = deviceState.getPushToken();
            Log.d("debug", "User:" + playerId);

            if (pushToken != null)    {
                Log.d("debug", "registrationId received");
            }

            PreferenceScreen oneSignalIdPref = (PreferenceScreen) findPreference("one_signal_id");

            if (oneSignalIdPref != null) {
                Log.d("termsbtn", "termsbtn:" + oneSignalIdPref);
                oneSignalIdPref.setSummary(playerId);
            }
        }
    }

    /**
     * Without fine location permission on Android 6.0 and later it only requests it (request code
     * 0) and returns; onRequestPermissionsResult calls this method again once access is granted.
     */
    private void getUserLocation() {
        boolean permissionGranted = false;

        /* Request GPS location permission on Android 6.0 and above */
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The toast appears only when the system says a rationale should be shown, which is
            // after an earlier denial.
            if(shouldShowRequestPermissionRationale(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                Toast.makeText(SettingsActivity.this, "Enable location access for weather information in your area.", Toast.LENGTH_LONG).show();
            }
            requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 0);
        } else {
            permissionGranted = true;
        }

        if(permissionGranted) {
            locationHelper.register();
            // The Handler is created on the UI thread; after a fixed 3 seconds whatever location
            // the helper holds is processed, and a null location ends up in locationError through
            // processLocation's catch.
            new Handler().postDelayed(() -> processLocation(locationHelper.getLocation()), 3000);
        }
    }

    /**
     * Unchecks the GPS box and offers a retry; setChecked does not fire the change listener, so
     * the retry calls getUserLocation directly after rechecking.
     */
    private void locationError() {
        gpsEnabledBox.setChecked(false);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Error");
        builder.setMessage("There was an error getting your location. Please contact support if problem continues. Would you like to try again?");

        builder.setPositiveButton("Restry", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                gpsEnabledBox.setChecked(true);
                getUserLocation();
            }
        });
        // Cancel writes "gpsEnabled" false itself, matching the already unchecked box.
        builder.setNegativeButton("Cancel", (dialog, which) -> sharedPrefs.edit().putBoolean("gpsEnabled", false).apply());

        if(!isFinishing()) {
            builder.show();
        }
    }

    // Handle Permission Allowed/Denied
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 0 is the one used by getUserLocation; an empty grantResults, as after an
        // interrupted request, counts as a denial and unchecks GPS.
        if (requestCode == 0) {
            //Location
            boolean userAllowed = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (userAllowed) {
                getUserLocation();
            } else {
                gpsEnabledBox.setChecked(false);
            }
        }
    }

    /**
     * Reverse geocodes the fix, takes the first address's coordinates, then asks for up to 10
     * addresses there and uses the first postal code found. Any exception, such as an empty result
     * list making get(0) throw, ends in locationError.
     */
    public void processLocation(final LocationHelper.MyLocation myLocation) {
        Geocoder gcd = new Geocoder(this);

        try {
            List<Address> addresses = gcd.getFromLocation(myLocation.getLatitude(), myLocation.getLongitude(), 1);
            double newLatitude = addresses.get(0).getLatitude();
            double newLongitude = addresses.get(0).getLongitude();
            String zipcode = "";

            List<Address> full_address = Objects.requireNonNull(gcd.getFromLocation(newLatitude, newLongitude, 10));

            for (Address address : full_address) {
                if (address.getPostalCode() != null) {
                    zipcode = address.getPostalCode();
                    break;
                }
            }

            // Save GPS coordinates and time if not Amazon or BlackBerry
            if(!isAmazonDevice && !fromAmazonStore && !isBlackBerry) {
                // Accuracy is stored as a string through concatenation, for example 12.5f becomes
                // "12.5".
                sharedPrefs.edit().putString("location_accuracy", myLocation.getAccuracy() + "").apply();

                // A longitude of exactly 0.0 is treated as a failed lookup and not stored.
                if (newLongitude != 0.0) {
                    sharedPrefs.edit().putString("location_longitude", Double.toString(newLongitude)).apply();
                    sharedPrefs.edit().putString("location_latitude", Double.toString(newLatitude)).apply();
                } else {
                    locationError();
                }
                // Stored with putFloat, so readers must use getFloat for "location_time".
                sharedPrefs.edit().putFloat("location_time", System.currentTimeMillis()).apply();


                // Replaces any earlier current location with entry "1", named "Current Location",
                // using the found zip; no zip at all means an error dialog.
                if (!zipcode.isEmpty()) {
                    MainAppDelegate.getDataSource().deleteCurrentLocation();
                    MainAppDelegate.getDataSource().addLocation("1", "Current Location", zipcode, "true");
                } else {
                    locationError();
                }
            } else {
                // These devices skip local zip lookup and ask the weather server for the zip of
                // the coordinates through downloadText.
                if (newLongitude != 0.0) {
                    String[] gps = {Double.toString(newLatitude), Double.toString(newLongitude)};
                    new downloadText().execute(gps);
                } else {
                    locationError();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            locationError();
        }
    }

    /**
     * Static task, so it holds no activity reference; it reads only the static wxServer field and
     * the data source.
     */
    static class downloadText extends AsyncTask<String, String, String> {
        @Override
            protected String doInBackground(String... params) {
                String lat = params[0], lng = params[1];
                String results = "";
                HttpClient httpcon = new DefaultHttpClient();
                // Coordinates are appended as Double.toString text, for example
                // "lat=40.1&lng=-75.2".
                HttpGet httpGet = new HttpGet(wxServer + "getzip.php?lat=" + lat + "&lng=" + lng);
                BasicResponseHandler responseHandler = new BasicResponseHandler();

                try {
                    // On IOException the result stays "", and onPostExecute still stores that
                    // empty string as the zip.
                    results = httpcon.execute(httpGet, responseHandler);
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("GDM HERE", "SettingsActivity - downloadText class - There was an error trying to exectue httpclient.");
                }
                // Shuts the client down after each request, whether it succeeded or failed.
                httpcon.getConnectionManager().shutdown();

                return results;
            }

            @Override
            protected void onPostExecute(String results) {
                MainAppDelegate.getDataSource().deleteCurrentLocation();
                // Runs on the UI thread and replaces the current location entry with whatever body
                // the server returned.
                MainAppDelegate.getDataSource().addLocation("1", "Current Location", results, "true");
            }
        }

    @Override
    public void onStart() {
        super.onStart();

        // Measurement is labelled "Stations." followed by the call_letters resource, and is
        // skipped on the three flagged device kinds.
        if (!isAmazonDevice && !fromAmazonStore && !isBlackBerry) {
            String[] quantcastLabels = new String[]{"Stations." + getString(R.string.call_letters)};
            QuantcastClient.activityStart(SettingsActivity.this, getString(R.string.quantcast_api_key), null, quantcastLabels);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Stops the measurement session whenever neither Amazon flag is set; isBlackBerry is not
        // checked here.
        if (!isAmazonDevice && !fromAmazonStore) {
            QuantcastClient.activityStop();
        }
    }

    /**
     * Returns 32 lowercase hex digits; "%032X" restores the leading zeros that BigInteger drops.
     * It returns null only when the platform has no MD5 digest.
     */
    public static String md5(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");

            return String.format("%032X", new BigInteger(1, digest.digest(s.getBytes()))).toLowerCase();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Scans every network; a later match overwrites an earlier one, so when both WiFi and mobile
     * show as connected the one later in the array wins, and "n/a" means neither is connected.
     */
    private String getConnectionType() {
        String connectionType = "n/a";
        ConnectivityManager connectionManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        if(connectionManager != null) {
            NetworkInfo[] netInfo = connectionManager.getAllNetworkInfo();
            for (NetworkInfo ni : netInfo) {
                if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                    if (ni.isConnected())
                        connectionType = "WiFi";
                if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                    if (ni.isConnected())
                        connectionType = getNetworkClass();
            }
        }

        return connectionType;
    }

    /**
     * Maps the mobile network type to a generation label; without READ_PHONE_STATE, or for any
     * type not listed, such as newer ones, it returns "Unknown".
     */
    private String getNetworkClass() {
        TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
        if(telephonyManager != null) {
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return "Unknown";
            }
            int networkType = telephonyManager.getNetworkType();
            switch (networkType) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return "2G";

                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    return "3G";

                case TelephonyManager.NETWORK_TYPE_LTE:
                    return "4G";

                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                    return "Unknown";
            }
        }
        return "Unknown";
    }

    // Track the settings screen view
    @Override
    protected void onResume() {
        super.onResume();

        // The screen name must be set before sending, since the screen view hit uses the tracker's
        // current screen name.
        MainAppDelegate.getGaTracker().setScreenName("App Settings");
        MainAppDelegate.getGaTracker().send(new HitBuilders.ScreenViewBuilder().build());
    }

    // Turn off the location services
    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters only when permission is held, matching getUserLocation, which registers only
        // after permission is granted.
        if (locationHelper != null) {
            if(ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                locationHelper.unregister();
            }
        }
    }
}
