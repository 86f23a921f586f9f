/*
 * Holds one companion banner and builds it from JSON through parseJson, which does not throw when
 * keys are missing.
 */
package com.longtailvideo.jwplayer.media.ads;

import org.json.JSONObject;

/**
 * A companion banner shown beside an ad
 */
public class AdCompanion {
    private final String type;
    private final String resource;
    private final String click;
    private final int width;
    private final int height;

    public AdCompanion(String type, String resource, String click, int width, int height) {
        this.type = type;
        this.resource = resource;
        this.click = click;
        this.width = width;
        this.height = height;
    }

    public static AdCompanion parseJson(JSONObject json) {
        // Absent type, resource or click become null rather than empty, while absent width or
        // height become 0, so {"width":300} yields height 0 and a null type.
        return new AdCompanion(json.optString("type", null), json.optString("resource", null),
                json.optString("click", null), json.optInt("width"), json.optInt("height"));
    }
}
