/*
 * Holds a break id, break type and time offset, with parseJson reading all three from a JSON
 * object.
 */
package com.longtailvideo.jwplayer.media.ads;

import org.json.JSONObject;

/**
 * The VMAP ad break an ad came from (the VMAP AdBreak attributes)
 */
public class VMAPInfo {
    private final String breakId;
    private final String breakType;
    private final String timeOffset;

    public VMAPInfo(String breakId, String breakType, String timeOffset) {
        this.breakId = breakId;
        this.breakType = breakType;
        this.timeOffset = timeOffset;
    }

    public static VMAPInfo parseJson(JSONObject json) {
        // Each absent key yields null rather than an empty string and no key is required, so {}
        // gives all three fields null.
        return new VMAPInfo(json.optString("breakId", null), json.optString("breakType", null),
                json.optString("timeOffset", null));
    }
}
