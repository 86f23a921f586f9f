// Stand-in for the WSI map SDK (not served): a geo overlay (warnings, storm tracks, ...) that is on or off.
package com.wsi.mapsdk.map;

public class WSIMapGeoOverlay {
    private final String name;
    private boolean turnedOn;

    public WSIMapGeoOverlay(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isTurnedOn(WSIMapView mapView) {
        return turnedOn;
    }

    public void turnOnOverlay(WSIMapView mapView) {
        turnedOn = true;
    }

    public void turnOffOverlay(WSIMapView mapView) {
        turnedOn = false;
    }
}
