package com.dallalor.android.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.comscore.Analytics;
import com.comscore.PublisherConfiguration;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    // The launcher screen downloads the served setup file and, once the user answers the GPS
    // question, opens the home screen with the setup file's home buttons and its menu
    @Test
    public void startReachesTheHomeScreenWithTheServedButtons() {
        AppHost host = new AppHost();
        host.launch();
        assertTrue(host.describe(), host.current() instanceof SplashScreen);

        host.tap("No");
        assertTrue(host.describe(), host.current() instanceof MainActivity);
        assertTrue(host.texts().contains("Station Website"));

        host.tap("Menu");
        assertTrue(host.describe(), host.texts().containsAll(Arrays.asList("News", "About")));

        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("GDM", Context.MODE_PRIVATE);
        assertEquals("wdlr", prefs.getString("arc_site", ""));
        assertEquals(6, prefs.getInt("masterContainerCount", 0));
        // The stored value keeps the flag and the URL together, joined by "|".
        assertEquals("false|https://www.wdlr.example/", prefs.getString("home_news_image", ""));
        List<PublisherConfiguration> comscore = Analytics.getConfiguration().getClients();
        // Checks the last client added, the one configured by this launch.
        assertTrue(comscore.get(comscore.size() - 1).getPersistentLabels().containsKey("cs_ucfr")); // the consent label
    }

    // A geocoder whose first address for a position (the road) has no postal code, the second has the zip
    @Implements(Geocoder.class)
    public static class RoadFirstGeocoder {
        @Implementation
        protected void getFromLocation(double lat, double lng, int max, Geocoder.GeocodeListener listener) {
            Address road = new Address(Locale.US);
            road.setLatitude(lat);
            road.setLongitude(lng);
            Address town = new Address(Locale.US);
            town.setLatitude(lat);
            town.setLongitude(lng);
            town.setPostalCode("40601");
            // Returns no more addresses than asked for. With max 1 only the road comes back, and
            // it has no postal code.
            listener.onGeocode(Arrays.asList(road, town).subList(0, Math.min(max, 2)));
        }
    }

    // With GPS enabled and location allowed: no fix is tried four times, three seconds apart, then the
    // error's Cancel goes home; a fix takes the zip of the first address that has one, with no error
    @Test
    @Config(shadows = RoadFirstGeocoder.class)
    public void noGpsFixEndsInTheErrorAndAFixGivesTheZip() {
        // Location is allowed before launch, as the case above requires.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AppHost host = new AppHost();
        host.launch();
        host.tap("Enable");
        // Thirteen seconds covers four tries three seconds apart, the last at nine seconds, plus
        // the error that follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
        assertTrue(host.describe(), host.describe().contains("dialog: Error"));
        host.tap("Cancel");
        assertTrue(host.describe(), host.current() instanceof MainActivity);

        // The first run stored the GPS answer. Removing it makes the next launch ask the GPS
        // question again.
        RuntimeEnvironment.getApplication().getSharedPreferences("GDM", Context.MODE_PRIVATE).edit().remove("gpsEnabled").apply();
        host = new AppHost();
        host.launch();
        host.tap("Enable");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(38.2);
        fix.setLongitude(-84.9);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Delivers the simulated fix and the geocoder's answer on the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("40601", MainAppDelegate.getDataSource().getAllLocations().get(0).getZip());
        // The latest dialog is still the GPS question, so no error dialog followed the fix.
        assertEquals("Would you like to enable GPS?", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    // Setup rows: containers keep the setup file's order and a title finds home buttons first
    @Test
    public void containersAndButtonsComeBackInSetupOrder() {
        AppDataSource db = MainAppDelegate.getDataSource();
        db.createButton("Weather", "", "", "action_weather_currents", "Weather", "wx");
        db.createButton("Top Stories", "/news", "", "action_arc_headlines", "News", "news");
        db.createButton("Sports", "/sports", "", "action_arc_headlines", "News", "news");
        // A home button with the same title as a menu button; the title lookup below must return
        // this one's data.
        db.createHomeButton("Sports", "/home-sports", "", "", "action_arc_headlines", "home");

        List<String> containers = db.getAllContainers();
        // Each container is listed once, in first-insertion order, though News has two buttons.
        assertEquals(Arrays.asList("Weather", "News"), containers);
        assertEquals("Sports", db.getButtonsForContainer("News").get(1).getTitle());
        assertEquals("/home-sports", db.getSingleButtonFromTitle("Sports").getData());
    }

    // The current (GPS) location stays first, and replacing it leaves the saved ones
    @Test
    public void currentLocationIsFirstAndReplaceable() {
        AppDataSource db = MainAppDelegate.getDataSource();
        db.addLocation("2", "Columbus", "43215", "false");
        // Added after Columbus, yet it must come back first.
        db.addLocation("1", "Current Location", "10001", "true");
        // Removes only the row flagged as current; Columbus stays.
        db.deleteCurrentLocation();
        db.addLocation("1", "Current Location", "90210", "true");

        List<Locations> locations = db.getAllLocations();
        assertEquals(2, locations.size());
        assertEquals("90210", locations.get(0).getZip());
        assertEquals("43215", locations.get(1).getZip());
    }
}
