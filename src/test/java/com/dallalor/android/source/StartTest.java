package com.dallalor.android.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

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

        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("GDM", 0);
        assertEquals("wdlr", prefs.getString("arc_site", ""));
        assertEquals(6, prefs.getInt("masterContainerCount", 0));
        assertEquals("false|https://www.wdlr.example/", prefs.getString("home_news_image", ""));
    }

    // Setup rows: containers keep the setup file's order and a title finds home buttons first
    @Test
    public void containersAndButtonsComeBackInSetupOrder() {
        AppDataSource db = MainAppDelegate.getDataSource();
        db.createButton("Weather", "", "", "action_weather_currents", "Weather", "wx");
        db.createButton("Top Stories", "/news", "", "action_arc_headlines", "News", "news");
        db.createButton("Sports", "/sports", "", "action_arc_headlines", "News", "news");
        db.createHomeButton("Sports", "/home-sports", "", "", "action_arc_headlines", "home");

        List<String> containers = db.getAllContainers();
        assertEquals(Arrays.asList("Weather", "News"), containers);
        assertEquals("Sports", db.getButtonsForContainer("News").get(1).getTitle());
        assertEquals("/home-sports", db.getSingleButtonFromTitle("Sports").getData());
    }

    // The current (GPS) location stays first, and replacing it leaves the saved ones
    @Test
    public void currentLocationIsFirstAndReplaceable() {
        AppDataSource db = MainAppDelegate.getDataSource();
        db.addLocation("2", "Columbus", "43215", "false");
        db.addLocation("1", "Current Location", "10001", "true");
        db.deleteCurrentLocation();
        db.addLocation("1", "Current Location", "90210", "true");

        List<Locations> locations = db.getAllLocations();
        assertEquals(2, locations.size());
        assertEquals("90210", locations.get(0).getZip());
        assertEquals("43215", locations.get(1).getZip());
    }
}
