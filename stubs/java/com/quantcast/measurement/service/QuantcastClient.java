// Stand-in for the Quantcast measurement SDK (not served): keeps the API key, the labels and how many activities are started; no network.
package com.quantcast.measurement.service;

import android.content.Context;

public class QuantcastClient {

    private static int activeActivities;
    private static String apiKey;
    private static String[] labels;

    public static synchronized void activityStart(Context context, String apiKey, String userIdentifier, String[] labels) {
        QuantcastClient.apiKey = apiKey;
        QuantcastClient.labels = labels;
        activeActivities++;
    }

    public static synchronized void activityStart(Context context) {
        activeActivities++;
    }

    public static synchronized void activityStop() {
        if (activeActivities > 0) {
            activeActivities--;
        }
    }

    /** True while more activities were started than stopped. */
    public static synchronized boolean isStarted() {
        return activeActivities > 0;
    }

    public static synchronized String[] getLabels() {
        return labels;
    }
}
