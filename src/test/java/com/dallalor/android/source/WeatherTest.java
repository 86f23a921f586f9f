/*
 * Robolectric tests for the animated radar and Edit Locations screens. The file also holds two
 * static helpers that ViewWeatherTest shares: station() seeds the preferences and the Weather
 * button, and route() builds the launch intent through ActionHandler. The radar tests cover
 * centring on the zip's served position, changes made in the settings panel, and coordinates that
 * arrive while the screen is paused. The Edit Locations test adds and removes a zip and checks
 * that the weather timestamp is cleared.
 */
package com.dallalor.android.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.wsi.mapsdk.map.WSIMap;
import com.wsi.mapsdk.map.WSIMapType;
import com.wsi.mapsdk.map.WSIMapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

    private SharedPreferences prefs;

    // The station's settings the weather screens read, and the menu's Weather container
    static SharedPreferences station() {
        // Opens the preferences file by the name the app uses, in private mode, so the screens
        // under test read the same values.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("GDM", Context.MODE_PRIVATE);
        // apply() updates the in-memory preferences at once, so activities built afterwards in
        // this process read these values.
        prefs.edit().putString("weather_server", "https://weather.wdlr.example/").putString("default_zip_code", "40601").putInt("masterContainerCount", 1).putString("ga_android_id", "UA-1").apply();
        // Runs after the preferences above are applied, so it sees the stored id.
        MainAppDelegate.getInstance().configureGA();
        // Adds the Weather menu entry. Its action, title and last two values match those that
        // route() passes.
        MainAppDelegate.getDataSource().createButton("Weather", "", "", "action_weather_currents", "Weather", "wx");
        return prefs;
    }

    /**
     * Builds the intent the app would start for a menu action, always under the Weather container
     * with the same fixed extra values. The data argument carries a zip for the radar.
     */
    static Intent route(String action, String title, String data) {
        return new ActionHandler(RuntimeEnvironment.getApplication()).getSingleIntent(action, title, data, "", "Weather", "wx", "", false);
    }

    @Before
    public void setUp() {
        prefs = station();
    }

    // The radar opens on the zip's served position; its settings change the map's type, layer, overlays and units
    @Test
    public void radarOpensAtTheZipAndItsSettingsChangeTheMap() {
        // The radar is launched for zip 40601. Its position comes from the served feed.
        ViewAnimatedRadar radar = Robolectric.buildActivity(ViewAnimatedRadar.class, route("action_weather_radar", "Animated Radar", "40601")).setup().get();
        FragmentManager fm = radar.getSupportFragmentManager();
        // Both the map fragment and its map view appear only after the coordinates arrive, so both
        // are awaited.
        Wait.until("the map", () -> fm.findFragmentByTag("fd_map_screen_tag") != null && radar.findViewById(R.id.map_view) != null);
        WSIMapView mapView = radar.findViewById(R.id.map_view);
        WSIMap map = mapView.getWSIMap();
        assertEquals(38.2009, map.getCenterLatitude(), 1e-6);
        assertEquals(-84.8733, map.getCenterLongitude(), 1e-6);

        // The settings panel is a fragment. Running pending transactions makes its views exist
        // before the clicks below.
        radar.findViewById(R.id.map_settings_button).performClick();
        fm.executePendingTransactions();
        radar.findViewById(R.id.satellite_radio_btn).performClick();
        assertEquals(WSIMapType.SATELLITE_LIGHT, map.getMapType());
        ListView layers = radar.findViewById(R.id.settings_map_layer);
        assertEquals("Radar", map.getActiveRasterLayer().getName());
        // Clicks the third row by position. The null view and id 0 are enough for the list's item
        // listener.
        layers.performItemClick(null, 2, 0);
        assertEquals("Satellite", map.getActiveRasterLayer().getName());
        // The overlay list is the first child of the overlays container.
        ListView overlays = (ListView) ((LinearLayout) radar.findViewById(R.id.settings_map_overlays)).getChildAt(0);
        // Clicking the second overlay row turns on the first Alerts overlay for this map view.
        overlays.performItemClick(null, 1, 0);
        assertTrue(map.getGeoOverlaysGroups().get("Alerts").get(0).isTurnedOn(mapView));
        radar.findViewById(R.id.metric_radio_btn).performClick();
        // Closing and reopening the panel checks that the chosen units persist, not only the radio
        // state of the open panel.
        radar.findViewById(R.id.settings_done_btn).performClick();
        fm.executePendingTransactions();
        radar.findViewById(R.id.map_settings_button).performClick();
        fm.executePendingTransactions();
        assertTrue(((RadioButton) radar.findViewById(R.id.metric_radio_btn)).isChecked()); // the units picked show on reopening

        // The transparency button closes the settings fragment and shows the seek bar.
        radar.findViewById(R.id.change_transparency_button).performClick();
        fm.executePendingTransactions();
        assertEquals(null, fm.findFragmentByTag("fd_map_settings_screen_tag"));
        assertEquals(View.VISIBLE, radar.findViewById(R.id.transparency_seek_bar).getVisibility());
    }

    // The radar opened with no zip takes the station's default; coordinates that come while it is
    // paused show the map when it resumes
    @Test
    public void radarWithNoZipShowsTheDefaultsMapAfterAPause() {
        // AsyncTasks are collected instead of run, so the test decides when the background work
        // happens.
        List<Runnable> background = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        // Built with no intent, so no zip is passed. It is paused right after setup, before any
        // collected task has run.
        ActivityController<ViewAnimatedRadar> controller = Robolectric.buildActivity(ViewAnimatedRadar.class).setup().pause();
        ViewAnimatedRadar radar = controller.get();
        // With no zip in the intent, the screen takes the default_zip_code that station() stored.
        assertEquals("40601", radar.zip);
        // The default executor is restored before the collected tasks run, so any work they start
        // runs normally.
        ShadowPausedAsyncTask.overrideExecutor(null);
        background.forEach(Runnable::run); // the coordinates come while the screen is paused
        // Idling the looper delivers the tasks' results. Because the screen is paused, the map
        // fragment must not be added yet.
        ShadowLooper.idleMainLooper();
        assertNull(radar.getSupportFragmentManager().findFragmentByTag("fd_map_screen_tag"));
        // Resuming is what adds the map for the coordinates that arrived while the screen was
        // paused.
        controller.resume();
        Wait.until("the map", () -> radar.findViewById(R.id.map_view) != null);
    }

    // Edit Locations adds a location by zip and removes it again
    @Test
    public void editLocationsAddsAndRemovesByZip() {
        ViewEditLocations edit = Robolectric.buildActivity(ViewEditLocations.class, route("action_edit_locations", "Edit Locations", "")).setup().get();
        // A nonzero timestamp makes the reset to 0 after adding a location visible.
        prefs.edit().putLong("wx_updated_timestamp", 1L).apply();
        ((EditText) edit.findViewById(R.id.zip_entry)).setText("43215");
        edit.findViewById(R.id.add_location_button).performClick();
        // The new location is first in the data source's list.
        assertEquals("43215", MainAppDelegate.getDataSource().getAllLocations().get(0).getZip());
        assertEquals(0L, prefs.getLong("wx_updated_timestamp", -1));
        LinearLayout list = edit.findViewById(R.id.locations_list);
        assertEquals("43215", ((TextView) list.getChildAt(0).findViewById(R.id.location_name)).getText().toString());

        // Each row has its own remove button. Removing the only location empties both the data
        // source and the list.
        list.getChildAt(0).findViewById(R.id.remove_location_button).performClick();
        assertTrue(MainAppDelegate.getDataSource().getAllLocations().isEmpty());
        assertEquals(0, list.getChildCount());
    }
}
