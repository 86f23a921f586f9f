// Stand-in for the comScore Analytics SDK (not served): keeps its configuration, whether it was started, and the view events it is given; no network.
package com.comscore;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Analytics {

    private static final Configuration configuration = new Configuration();
    private static boolean started;
    private static final List<Map<String, String>> viewEvents = new ArrayList<>();

    public static Configuration getConfiguration() {
        return configuration;
    }

    public static synchronized void start(Context context) {
        started = true;
    }

    public static synchronized boolean isStarted() {
        return started;
    }

    public static synchronized void notifyViewEvent(Map<String, String> labels) {
        viewEvents.add(new HashMap<>(labels));
    }

    /** The labels of every view event so far, oldest first. */
    public static synchronized List<Map<String, String>> getViewEvents() {
        return new ArrayList<>(viewEvents);
    }
}
