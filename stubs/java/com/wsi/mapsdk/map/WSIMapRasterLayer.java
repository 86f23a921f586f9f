// Stand-in for the WSI map SDK (not served): a raster layer (radar, satellite, ...) known by its name.
package com.wsi.mapsdk.map;

public class WSIMapRasterLayer {
    private final String name;

    public WSIMapRasterLayer(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
