package com.longtailvideo.jwplayer.utils;

import com.longtailvideo.jwplayer.media.ads.AdPosition;
import com.longtailvideo.jwplayer.media.ads.AdSource;

import org.json.JSONObject;

/**
 * Reads the ad client and ad position the web player puts in its ad events
 */
public final class AdJsonHelper {
    // "vast" or "googima"; null when the event names no known client
    public static AdSource parseAdSource(JSONObject json) {
        String client = json.optString("client", "");
        if (client.equalsIgnoreCase("vast")) {
            return AdSource.VAST;
        }
        if (client.equalsIgnoreCase("googima")) {
            return AdSource.IMA;
        }
        return null;
    }

    // "pre", "mid" or "post"; null when the event names none
    public static AdPosition parseAdPosition(JSONObject json) {
        String position = json.optString("adposition", "");
        if (position.equalsIgnoreCase("pre")) {
            return AdPosition.PRE;
        }
        if (position.equalsIgnoreCase("mid")) {
            return AdPosition.MID;
        }
        if (position.equalsIgnoreCase("post")) {
            return AdPosition.POST;
        }
        return null;
    }
}
