/*
 * Robolectric tests for the ViewWeather screen fed by the weather server set in the app's
 * preferences. Each test seeds the station through WeatherTest.station() and launches the screen
 * with the intent that route() builds for the Weather button. It then polls with Wait.until until
 * the loading view is gone before it reads any text. The tests cover how conditions and forecasts
 * are drawn, Celsius and paging between saved locations, the freshness check across lifecycle
 * restarts, and refreshing from the menu, including a failing feed.
 */
package com.dallalor.android.source;

import static com.dallalor.android.source.WeatherTest.route;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wsi.mapsdk.map.WSIMapView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

/**
 * Each test runs with AppHost.HostGeocoder installed as a Robolectric shadow, so calls to the
 * class it shadows go through that shadow instead of the platform code.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.HostGeocoder.class)
public class ViewWeatherTest {

    /**
     * These are the same preferences station() writes. Tests edit them before or between activity
     * launches to change what the screen reads.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // Runs before every test so that the server, the default zip and the Weather button exist
        // before any activity is built.
        prefs = WeatherTest.station();
    }

    /**
     * Takes either a View (a row inside a strip) or an Activity, because both have findViewById
     * but share no type. The id must name a TextView: any other view throws ClassCastException,
     * and an id that is absent throws NullPointerException.
     */
    private static String text(Object parent, int id) {
        View view = parent instanceof View ? ((View) parent).findViewById(id) : ((Activity) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    // A saved location's conditions, hourly and daily strips, details and sun times from the served feed
    @Test
    public void weatherShowsTheServedConditionsAndForecast() {
        // Stored before the activity is built so the first load sees it. The severe-weather
        // container check further down relies on it.
        prefs.edit().putString("weather_alert", "Winter Storm Warning").apply();
        // setup() runs create, start and resume in one step. The feed loads in the background, so
        // the views are not filled yet when this returns.
        ViewWeather weather = Robolectric.buildActivity(ViewWeather.class, route("action_weather_currents", "Weather", "")).setup().get();
        // In these tests, a GONE loading view is the signal that the served feed has been applied
        // to the layout.
        Wait.until("the weather", () -> weather.findViewById(R.id.loadingView).getVisibility() == View.GONE);
        assertEquals("Dallalor", text(weather, R.id.location_text));
        assertEquals("41°F", text(weather, R.id.temp));
        assertEquals("FEELS LIKE 35 °F | WIND: NW 10 MPH", text(weather, R.id.feels_like_text));
        LinearLayout hourly = weather.findViewById(R.id.hourlyContainer);
        LinearLayout daily = weather.findViewById(R.id.dailyContainer);
        // The hourly strip has one row per served hour, three in all. The first and last rows are
        // read to check the order.
        assertEquals(3, hourly.getChildCount());
        assertEquals("4pm", text(hourly.getChildAt(0), R.id.datetime));
        assertEquals("12am", text(hourly.getChildAt(2), R.id.datetime));
        assertEquals(2, daily.getChildCount());
        assertEquals("Fri", text(daily.getChildAt(1), R.id.datetime));
        assertEquals("50°F", text(daily.getChildAt(1), R.id.temp_high));
        assertEquals("9:30 HRS", text(weather, R.id.daylight_value));
        assertEquals(View.VISIBLE, weather.findViewById(R.id.severe_weather_container).getVisibility());
        // Only the default location is saved here, so there is no next page and the next arrow
        // stays hidden.
        assertEquals(View.GONE, weather.findViewById(R.id.next_loc_button).getVisibility());
        // The map is centred on the latitude served for the zip, within a tolerance of 1e-6.
        assertEquals(38.2, ((WSIMapView) weather.findViewById(R.id.map_view)).getWSIMap().getCenterLatitude(), 1e-6);

        // Tapping a day row opens an AlertDialog. The message is passed as the assertion text so
        // that a mismatch shows the actual forecast.
        daily.getChildAt(1).performClick();
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(message, message.startsWith("Clear, low 36F.\n\nSunrise: 07:46:00 AM"));
    }

    // Celsius when set; with two saved locations the arrows page between them, each with its own conditions
    @Test
    public void celsiusAndPagingBetweenLocations() {
        // Set before launch so that every temperature on the first load uses Celsius.
        prefs.edit().putBoolean("celsiusEnabled", true).apply();
        // Two more saved locations besides the default give the arrows pages to move between.
        MainAppDelegate.getDataSource().addLocation("2", "40601", "40601", "false");
        MainAppDelegate.getDataSource().addLocation("3", "43215", "43215", "false");
        ViewWeather weather = Robolectric.buildActivity(ViewWeather.class, route("action_weather_currents", "Weather", "")).setup().get();
        Wait.until("the weather", () -> weather.findViewById(R.id.loadingView).getVisibility() == View.GONE);
        assertEquals("5°C", text(weather, R.id.temp));
        assertEquals("8°C", text(((LinearLayout) weather.findViewById(R.id.dailyContainer)).getChildAt(0), R.id.temp_high));
        // The dew point follows the Celsius setting too, not only the main and daily temperatures.
        assertEquals("-1°C", text(weather, R.id.dewpoint_value));

        // weather.zip changes as soon as the click is handled, so it is checked before waiting.
        // 43215 is the last page, so the previous arrow shows and the next arrow hides.
        weather.findViewById(R.id.next_loc_button).performClick();
        assertEquals("43215", weather.zip);
        assertEquals(View.VISIBLE, weather.findViewById(R.id.prev_loc_button).getVisibility());
        assertEquals(View.GONE, weather.findViewById(R.id.next_loc_button).getVisibility());
        // The new page's coordinates arrive asynchronously as "zip,lat,lon". Waiting on that
        // string, not on the loading view, ensures the second page has actually loaded.
        Wait.until("the second page's radar", () -> "43215,38.2,-84.9".equals(weather.coords));
        assertEquals("Columbus", text(weather, R.id.location_text));
        assertEquals("-2°C", text(weather, R.id.temp));
        // This location's daily strip has a single row, so rows from the first page were not left
        // behind.
        assertEquals(1, ((LinearLayout) weather.findViewById(R.id.dailyContainer)).getChildCount());
    }

    // Weather younger than two minutes is kept on return; older is downloaded again
    @Test
    public void freshWeatherIsKeptAndStaleIsReloaded() {
        // The controller is kept so that the test can drive pause, stop, restart and resume
        // itself.
        ActivityController<ViewWeather> controller = Robolectric.buildActivity(ViewWeather.class, route("action_weather_currents", "Weather", "")).setup();
        ViewWeather weather = controller.get();
        // Also waits for the refresh check to be false, which means the load's timestamp has been
        // recorded.
        Wait.until("the weather", () -> !weather.doesApplicationNeedRefreshed() && weather.findViewById(R.id.loadingView).getVisibility() == View.GONE);
        // The timestamp written by the first load; 0 only if it was never written.
        long loaded = prefs.getLong("wx_updated_timestamp", 0);

        // A restart within two minutes leaves the stored timestamp unchanged, which shows that
        // nothing was downloaded again.
        controller.pause().stop().restart().resume();
        assertEquals(loaded, prefs.getLong("wx_updated_timestamp", 0));

        controller.pause().stop();
        // 180000 ms is three minutes, past the two-minute limit. It is written while the screen is
        // stopped, so the resume below sees stale data.
        prefs.edit().putLong("wx_updated_timestamp", System.currentTimeMillis() - 180000).apply();
        assertTrue(weather.doesApplicationNeedRefreshed());
        controller.restart().resume();
        // Resuming starts the download. The wait ends once the timestamp is fresh again.
        Wait.until("the reload", () -> !weather.doesApplicationNeedRefreshed());
        // After the reload there is still one set of current conditions, so the reload replaced
        // the stored entry rather than adding another.
        assertEquals(1, MainAppDelegate.getDataSource().getWXCurrents().size());
    }

    // Refreshing from the menu with one saved location shows no next arrow (on an Amazon device, which
    // draws no radar, so nothing redraws it after); a refresh whose feed fails shows the no-data view,
    // and the next one, back online, the weather
    @Test
    public void refreshWithOneLocationAndWithAFailingFeed() {
        // The manufacturer is set before the activity is built, so the screen sees it from
        // creation.
        ShadowBuild.setManufacturer("Amazon");
        ViewWeather amazon = Robolectric.buildActivity(ViewWeather.class, route("action_weather_currents", "Weather", "")).setup().get();
        Wait.until("the weather", () -> amazon.findViewById(R.id.loadingView).getVisibility() == View.GONE);
        // clickMenuItem passes the refresh item to the activity's options handler, as a tap in the
        // menu would.
        shadowOf(amazon).clickMenuItem(R.id.menu_refresh);
        Wait.until("the refresh", () -> amazon.findViewById(R.id.loadingView).getVisibility() == View.GONE);
        assertEquals(View.GONE, amazon.findViewById(R.id.next_loc_button).getVisibility());

        // Switched back before the second activity is built, so that one takes the radar-drawing
        // path.
        ShadowBuild.setManufacturer("Google");
        ActivityController<ViewWeather> controller = Robolectric.buildActivity(ViewWeather.class, route("action_weather_currents", "Weather", "")).setup();
        Wait.until("the weather", () -> controller.get().findViewById(R.id.loadingView).getVisibility() == View.GONE);
        // Points the feed at a path that fails. It is applied before the refresh so that the
        // refresh uses it.
        prefs.edit().putString("weather_server", "https://weather.wdlr.example/gone/").apply();
        shadowOf(controller.get()).clickMenuItem(R.id.menu_refresh);
        // noNetworkText is found only once the no-data view has been put in place. Until then
        // findViewById returns null.
        Wait.until("the no-data view", () -> controller.get().findViewById(R.id.noNetworkText) != null);
        prefs.edit().putString("weather_server", "https://weather.wdlr.example/").apply(); // back online
        shadowOf(controller.get()).clickMenuItem(R.id.menu_refresh);
        // location_text coming back shows that the weather layout replaced the no-data view. The
        // conditions are awaited separately because they can fill in later.
        Wait.until("the weather again", () -> controller.get().findViewById(R.id.location_text) != null);
        Wait.until("its conditions", () -> "41°F".equals(text(controller.get(), R.id.temp)));
    }
}
