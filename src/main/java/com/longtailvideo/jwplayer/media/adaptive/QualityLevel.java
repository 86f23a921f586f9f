/*
 * Models one adaptive-stream rendition; parseJson walks a levels array and fromJson maps each
 * object to a QualityLevel.
 */
package com.longtailvideo.jwplayer.media.adaptive;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One quality (rendition) of an adaptive stream
 */
public class QualityLevel {
    private final String label;
    private final int bitrate;
    private final int width;
    private final int height;

    public QualityLevel(String label, int bitrate, int width, int height) {
        this.label = label;
        this.bitrate = bitrate;
        this.width = width;
        this.height = height;
    }

    // The levels event: {"levels": [level, ...]}
    public static List<QualityLevel> parseJson(JSONObject json) throws JSONException {
        // Throws JSONException when levels is absent or not an array, or an element is not an
        // object; an empty array yields an empty list.
        JSONArray levels = json.getJSONArray("levels");
        List<QualityLevel> qualityLevels = new ArrayList<>();
        for (int i = 0; i < levels.length(); i++) {
            qualityLevels.add(fromJson(levels.getJSONObject(i)));
        }
        return qualityLevels;
    }

    public static QualityLevel fromJson(JSONObject json) {
        // Missing keys fall back quietly: label to the empty string, numbers to 0, so
        // {"label":"720p","height":720} gives bitrate 0, width 0, height 720.
        return new QualityLevel(json.optString("label", ""), json.optInt("bitrate"),
                json.optInt("width"), json.optInt("height"));
    }
}
