/*
 * Robolectric tests of the settings screen: a news-alert checkbox saved in the "GDM" preferences
 * and mirrored as a OneSignal "News" tag, the contact-us report with its ten-minute limit, and the
 * zip taken from a location fix. setUp clears push state, seeds an analytics id, configures
 * analytics and only then builds the activity. The tap helper clicks a preference's row in the
 * list, and report drives the contact dialog through tap and findInput. Both helpers leave the
 * main looper idle, so posted work has run before any assertion.
 */
package com.dallalor.android.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.onesignal.OneSignal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private SettingsActivity settings;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // Clears OneSignal state so tags set by an earlier test cannot satisfy the getTags checks
        // below.
        OneSignal.reset();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("GDM", Context.MODE_PRIVATE);
        // apply() updates the in-memory preferences at once, so configureGA and the activity built
        // next already see this id.
        prefs.edit().putString("ga_android_id", "UA-1").apply();
        MainAppDelegate.getInstance().configureGA();
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        AppHost.connectNetworks(); // the report names the connection
        ShadowLooper.idleMainLooper();
    }

    /**
     * Clicks every list row whose adapter item is the same object as the preference for key; a key
     * with no row clicks nothing.
     */
    private void tap(String key) {
        Preference preference = settings.findPreference(key);
        ListView list = settings.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                // The row index serves as both position and id, so the list's click handling
                // reaches the preference.
                list.performItemClick(null, i, i);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first search that returns the view itself if it is an EditText, else the first
     * EditText among its descendants, else null.
     */
    private static EditText findInput(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = findInput(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    // Reports a problem and returns the message of the dialog that answers
    private String report(String message) {
        // Opens the contact dialog, types the message into its first text field, sends it, then
        // reads the message of whichever dialog replaces it.
        tap("show_contactUsDialog");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        findInput(dialog.getWindow().getDecorView()).setText(message);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog is captured first so the wait ends only when a different dialog has become
        // the latest.
        Wait.until("the answer", () -> ShadowDialog.getLatestDialog() != dialog); // sent off the main thread
        Dialog answer = ShadowDialog.getLatestDialog();
        return ((TextView) answer.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void newsAlertsBoxSetsThePreferenceAndThePushTag() throws Exception {
        tap("newsAlertEnabled");
        assertTrue(prefs.getBoolean("newsAlertEnabled", false));
        // Each toggle must flip both the stored boolean and the pushed tag, so tapping twice
        // checks both directions.
        OneSignal.getTags(tags -> assertEquals("true", tags.optString("News")));
        tap("newsAlertEnabled");
        assertEquals(false, prefs.getBoolean("newsAlertEnabled", true));
        OneSignal.getTags(tags -> assertEquals("false", tags.optString("News")));
    }

    @Test
    public void aSecondReportWithinTenMinutesIsRefused() {
        assertEquals("Your report has been sent.", report("Radar & video won't load"));
        // The send time is stored in milliseconds under last_support_contacted, so it must fall
        // within 60000 of now.
        assertTrue(System.currentTimeMillis() - prefs.getLong("last_support_contacted", 0) < 60000);
        // The second report comes right after the first, inside ten minutes, so the refusal text
        // is expected.
        assertEquals("You can only send a message every 10 minutes. Please try again later.", report("Still broken"));
    }

    // A fix whose first address has no postal code takes a later address's zip, with no error shown
    @Test
    @Config(shadows = StartTest.RoadFirstGeocoder.class)
    public void aLaterAddressGivesTheCurrentLocationsZip() {
        Location fix = new Location("gps");
        fix.setLatitude(38.2);
        fix.setLongitude(-84.9);
        // Recording the latest dialog first lets the final assertion prove that processing the fix
        // opened no error dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        settings.processLocation(new LocationHelper.MyLocation(fix));
        // RoadFirstGeocoder returns a road address without a postal code and then a town address
        // with 40601, so the zip must come from the second.
        assertEquals("40601", MainAppDelegate.getDataSource().getAllLocations().get(0).getZip());
        assertEquals(before, ShadowDialog.getLatestDialog());
    }
}
