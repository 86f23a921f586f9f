// Stand-in for the WSI map SDK (not served): the map view, an empty FrameLayout holding one WSIMap and its settings.
package com.wsi.mapsdk.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class WSIMapView extends FrameLayout {
    private final WSIMap map = new WSIMap();
    private final CalloutPresentation calloutPresentation = new CalloutPresentation();
    private final DataManager dataManager = new DataManager();
    private final ViewController viewController = new ViewController();

    public WSIMapView(Context context) {
        super(context);
    }

    public WSIMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WSIMap getWSIMap() {
        return map;
    }

    public CalloutPresentation getCalloutPresentation() {
        return calloutPresentation;
    }

    public DataManager getDataManager() {
        return dataManager;
    }

    public ViewController getWSIMapViewController() {
        return viewController;
    }

    public static class CalloutPresentation {
        public final Units units = new Units();
    }

    public static class Units {
        public boolean mph = true;
    }

    public static class DataManager {
        public boolean isFastConnection;
    }

    public static class ViewController {
        private int firstFrame;
        private int lastFrame;

        public void setRasterLayerFrameLoopingLimit(int firstFrame, int lastFrame) {
            this.firstFrame = firstFrame;
            this.lastFrame = lastFrame;
        }
    }
}
