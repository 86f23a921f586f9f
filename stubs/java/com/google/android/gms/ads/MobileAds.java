// Stand-in for the Google Mobile Ads SDK (not served): keeps the request configuration the app sets; no ad network.
package com.google.android.gms.ads;

public class MobileAds {

    private static RequestConfiguration requestConfiguration;

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }
}
