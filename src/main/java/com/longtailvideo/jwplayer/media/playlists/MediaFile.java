/*
 * Holds an ad media file's location and type, built directly or read from JSON.
 */
package com.longtailvideo.jwplayer.media.playlists;

import org.json.JSONObject;

/**
 * The media file an ad played
 */
public class MediaFile {
    private final String file;
    private final String type;

    public MediaFile(String file, String type) {
        this.file = file;
        this.type = type;
    }

    /**
     * Null JSON gives null; a missing key leaves its field null, the fallback passed to optString.
     */
    public static MediaFile fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        return new MediaFile(json.optString("file", null), json.optString("type", null));
    }
}
