/*
 * Flattens a JSON object's top-level keys into a string-to-string map wrapped as Metadata, one
 * entry per key.
 */
package com.longtailvideo.jwplayer.media.meta;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Metadata found in the stream, as name/value pairs
 */
public class Metadata {
    private final Map<String, String> values;

    public Metadata(Map<String, String> values) {
        this.values = values;
    }

    public static Metadata parseJson(JSONObject json) {
        Map<String, String> values = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // optString turns non-string values into their text, so {"a":5} stores "5"; the
            // HashMap keeps no key order.
            values.put(key, json.optString(key));
        }
        return new Metadata(values);
    }
}
