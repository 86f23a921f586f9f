/*
 * Keeps the Application instance, the AppDataSource and the Analytics Tracker in static fields set
 * in onCreate, so any code can reach them through the static getters. configureGA may be called
 * again later, and it creates the tracker only once an id is stored.
 */
package com.dallalor.android.source;

import android.app.Application;
import android.content.SharedPreferences;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

// The Application: opens the app's data source and the Google Analytics tracker
public class MainAppDelegate extends Application {

    private static MainAppDelegate instance;
    private static AppDataSource dataSource;
    private static Tracker gaTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        dataSource = new AppDataSource(this);
        gaTracker = null;
        configureGA();
    }

    public static MainAppDelegate getInstance() {
        return instance;
    }

    public static AppDataSource getDataSource() {
        return dataSource;
    }

    /**
     * Null until an id has been stored and configureGA has run.
     */
    public static Tracker getGaTracker() {
        return gaTracker;
    }

    // Creates the tracker once the setup file has given the station's GA property id
    public void configureGA() {
        if (gaTracker != null) {
            return;
        }
        SharedPreferences sharedPrefs = getSharedPreferences("GDM", MODE_PRIVATE);
        String id = sharedPrefs.getString("ga_android_id", "");
        // On tablet builds a stored tablet id replaces the phone id; if none is stored, the phone
        // id stays.
        if (getString(R.string.device_type).equals("tablet")) {
            id = sharedPrefs.getString("ga_android_tablet_id", id);
        }
        if (!id.isEmpty()) {
            gaTracker = GoogleAnalytics.getInstance(this).newTracker(id);
        }
    }
}
