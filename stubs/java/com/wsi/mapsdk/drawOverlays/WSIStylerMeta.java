// Stand-in for the WSI map SDK (not served): the styler's unit setting for the drawn overlays.
package com.wsi.mapsdk.drawOverlays;

public class WSIStylerMeta {
    public static boolean englishUnits = true;
}
