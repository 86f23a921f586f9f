// Stand-in for the WSI map SDK (not served): the base map styles.
package com.wsi.mapsdk.map;

public enum WSIMapType {
    LIGHT, DARK, SATELLITE_LIGHT
}
