package com.dallalor.android.source;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

// The screens' frame: the toolbar, the content frame that each screen inflates into, and the
// navigation menu (NavigationSlide) in a drawer that the toolbar's menu button opens.
public class BaseActivity extends AppCompatActivity {

    protected FrameLayout frameLayout;
    protected Toolbar toolbar;
    protected String container = "";
    private DrawerLayout drawerLayout;
    private FrameLayout navigationDrawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        frameLayout = findViewById(R.id.content_frame);
        toolbar = findViewById(R.id.toolbar);
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationDrawer = findViewById(R.id.navigation_drawer);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        toolbar.setNavigationContentDescription(R.string.navigation_menu);
        toolbar.setNavigationOnClickListener(v -> drawerLayout.openDrawer(GravityCompat.START, false));
    }

    // Names the container (navigation group) this screen belongs to and builds the menu for it
    public void setContainer(String container) {
        this.container = container;
        navigationDrawer.removeAllViews();
        navigationDrawer.addView(new NavigationSlide(this).getView(container));
    }

    @Override
    public void closeOptionsMenu() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawers();
        }
        super.closeOptionsMenu();
    }

    // Stations whose app has no weather screens get the shorter settings screen
    public static boolean checkIfNonWeatherStation(String callLetters) {
        return Arrays.asList(MainAppDelegate.getInstance().getResources().getStringArray(R.array.non_weather_stations)).contains(callLetters);
    }

    // Keeps the Health Divide's location list (GHD) for findSectionForGHD
    public void saveCachedGHDJson(JSONArray locations) {
        getSharedPreferences("GDM", MODE_PRIVATE).edit().putString("GHD_locationData", locations.toString()).apply();
    }

    // Picks the Health Divide section nearest the user's location within the station's radius,
    // else the default collection, and stores it as GHD_sectionId. Safe off the UI thread.
    public void findSectionForGHD(boolean forceDefault) {
        SharedPreferences sharedPrefs = getSharedPreferences("GDM", MODE_PRIVATE);
        String sectionId = sharedPrefs.getString("GHD_defaultCollection", "");
        try {
            double latitude = Double.parseDouble(sharedPrefs.getString("location_latitude", ""));
            double longitude = Double.parseDouble(sharedPrefs.getString("location_longitude", ""));
            JSONArray locations = new JSONArray(sharedPrefs.getString("GHD_locationData", "[]"));
            double nearest = sharedPrefs.getInt("GHD_defaultRadiusInMiles", 100);
            for (int i = 0; i < locations.length() && !forceDefault; i++) {
                JSONObject location = locations.getJSONObject(i);
                double miles = milesBetween(latitude, longitude, location.getDouble("latitude"), location.getDouble("longitude"));
                if (miles <= nearest) {
                    nearest = miles;
                    sectionId = location.getString("sectionId");
                }
            }
        } catch (NumberFormatException | JSONException e) {
            // no location yet, or no usable list: keep the default collection
        }
        sharedPrefs.edit().putString("GHD_sectionId", sectionId).apply();
    }

    private static double milesBetween(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
