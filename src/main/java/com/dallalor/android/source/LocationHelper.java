/*
 * Gets the location service from the context, and register() asks each provider that is present,
 * GPS before network, for updates every second with no minimum distance, delivered on the main
 * thread. Each update replaces the kept fix and is passed on to the optional ILocation listener.
 * getLocation wraps the kept fix for readers, and unregister stops every update sent to this
 * object.
 */
package com.dallalor.android.source;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

// Listens to the GPS and network providers and keeps the latest fix
public class LocationHelper implements LocationListener {

    /**
     * This is called once for each new fix, after the kept fix has been replaced.
     */
    public interface ILocation {
        void onLocationUpdate(Location location);
    }

    // The latest fix, as the settings screen reads it
    public static class MyLocation {
        private final Location location;

        MyLocation(Location location) {
            this.location = location;
        }

        public double getLatitude() { return location.getLatitude(); }
        public double getLongitude() { return location.getLongitude(); }
        public float getAccuracy() { return location.getAccuracy(); }
    }

    private final LocationManager locationManager;
    private final ILocation listener;
    private Location lastLocation;

    public LocationHelper(Context context, ILocation listener) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.listener = listener;
    }

    public LocationHelper(Context context) {
        this(context, null);
    }

    // Throws SecurityException when the location permission is missing
    public void register() {
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.getAllProviders().contains(provider)) {
                Location known = locationManager.getLastKnownLocation(provider);
                // Only the first cached fix found is kept, so GPS's wins over network's, and a fix
                // already received is not overwritten by an older cached one when register runs
                // again.
                if (known != null && lastLocation == null) {
                    lastLocation = known;
                }
                // The arguments are 1000 ms between updates and 0 m minimum distance.
                locationManager.requestLocationUpdates(provider, 1000, 0, this, Looper.getMainLooper());
            }
        }
    }

    public void unregister() {
        locationManager.removeUpdates(this);
    }

    // The latest fix, or null before the first one
    public MyLocation getLocation() {
        // Each call makes a new wrapper around the same kept Location.
        return lastLocation == null ? null : new MyLocation(lastLocation);
    }

    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
        // The listener is null when the one-argument constructor was used, and then updates are
        // only kept.
        if (listener != null) {
            listener.onLocationUpdate(location);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
