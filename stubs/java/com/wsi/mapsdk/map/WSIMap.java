// Stand-in for the WSI map SDK (not served): the map's state (style, centre, layer lists, active layer), drawn by no one.
package com.wsi.mapsdk.map;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps map state in plain fields and fixed lists: three raster layers with Radar active and one
 * Alerts overlay group; setActiveRasterLayer ignores its map view argument.
 */
public class WSIMap {
    // the SDK's own layer and overlay lists: plain names, no imagery behind them
    private final List<WSIMapRasterLayer> rasterLayers = Arrays.asList(
            new WSIMapRasterLayer("None"), new WSIMapRasterLayer("Radar"), new WSIMapRasterLayer("Satellite"));
    private final Map<String, List<WSIMapGeoOverlay>> geoOverlaysGroups = new LinkedHashMap<>();
    private WSIMapType mapType = WSIMapType.LIGHT;
    private WSIMapRasterLayer activeRasterLayer = rasterLayers.get(1);
    private int rasterLayerTransparency;
    private double latitude;
    private double longitude;

    WSIMap() {
        geoOverlaysGroups.put("Alerts", Arrays.asList(new WSIMapGeoOverlay("Watches & Warnings"), new WSIMapGeoOverlay("Storm Tracks")));
    }

    public WSIMapType getMapType() {
        return mapType;
    }

    public void setMapType(WSIMapType mapType) {
        this.mapType = mapType;
    }

    public List<WSIMapRasterLayer> getAvailableRasterLayers() {
        return new ArrayList<>(rasterLayers);
    }

    public WSIMapRasterLayer getActiveRasterLayer() {
        return activeRasterLayer;
    }

    public void setActiveRasterLayer(WSIMapRasterLayer layer, WSIMapView mapView) {
        activeRasterLayer = layer;
    }

    public Map<String, List<WSIMapGeoOverlay>> getGeoOverlaysGroups() {
        return geoOverlaysGroups;
    }

    public int getRasterLayerTransparency() {
        return rasterLayerTransparency;
    }

    public void setRasterLayerTransparency(int percent) {
        rasterLayerTransparency = percent;
    }

    public void setCenter(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getCenterLatitude() {
        return latitude;
    }

    public double getCenterLongitude() {
        return longitude;
    }
}
