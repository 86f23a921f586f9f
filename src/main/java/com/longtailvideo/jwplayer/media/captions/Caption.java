/*
 * Models one text track by file, kind and default flag, and reads it from the web player's JSON,
 * singly or from a captionsList event. parseJson never throws: an unknown kind falls back to
 * CAPTIONS and a missing file stays null. Only setFile changes a parsed caption afterwards, which
 * lets URL rewriting happen in place. The Builder gives the same defaults as parseJson, so both
 * ways produce alike captions when nothing is set.
 */
package com.longtailvideo.jwplayer.media.captions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A text track (captions file) of a playlist item
 */
public class Caption {
    private String file;
    /**
     * Starts as CAPTIONS, so a caption built from a file alone counts as captions.
     */
    private CaptionType kind = CaptionType.CAPTIONS;
    private boolean isDefault;

    public Caption(String file) {
        this.file = file;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    // {"file", "kind", "default"}
    public static Caption parseJson(JSONObject json) {
        Caption caption = new Caption(json.optString("file", null));
        try {
            // Locale.US keeps the upper-casing independent of the device language, so "chapters"
            // always becomes CHAPTERS; with no "kind" the default "captions" gives CAPTIONS.
            caption.kind = CaptionType.valueOf(json.optString("kind", "captions").toUpperCase(Locale.US));
        } catch (IllegalArgumentException e) {
            // a kind the list doesn't name (subtitles, metadata) stays captions
        }
        // A missing or non-boolean "default" leaves the caption not default.
        caption.isDefault = json.optBoolean("default", false);
        return caption;
    }

    // The captionsList event: {"tracks": [track, ...]}; an empty list when it can't be read
    public static List<Caption> listFromJson(String json) {
        List<Caption> captions = new ArrayList<>();
        try {
            // Malformed text or a missing "tracks" throws here, before any caption is added, which
            // leaves the list empty.
            JSONArray tracks = new JSONObject(json).getJSONArray("tracks");
            for (int i = 0; i < tracks.length(); i++) {
                // If element i is not an object, the exception stops the loop, and the captions
                // already added for elements before i are still returned.
                captions.add(parseJson(tracks.getJSONObject(i)));
            }
        } catch (JSONException e) {
            // The exception is only printed; callers learn of the failure solely from a short or
            // empty list.
            e.printStackTrace();
        }
        return captions;
    }

    /**
     * Fields start as in Caption: file null, kind CAPTIONS, not default.
     */
    public static class Builder {
        private String file;
        private CaptionType kind = CaptionType.CAPTIONS;
        private boolean isDefault;

        public Builder file(String file) {
            this.file = file;
            return this;
        }

        public Builder kind(CaptionType kind) {
            this.kind = kind;
            return this;
        }

        public Builder isdefault(boolean isDefault) {
            this.isDefault = isDefault;
            return this;
        }

        /**
         * Each call makes a new Caption from the current settings, so one builder can build
         * several captions.
         */
        public Caption build() {
            Caption caption = new Caption(file);
            caption.kind = kind;
            caption.isDefault = isDefault;
            return caption;
        }
    }
}
