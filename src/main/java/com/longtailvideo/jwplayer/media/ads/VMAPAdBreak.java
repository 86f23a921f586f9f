/*
 * Holds one ad break's offset and tag, and converts a JSON array of break objects into a list of
 * them in array order.
 */
package com.longtailvideo.jwplayer.media.ads;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * An ad break of a VMAP schedule: its offset and ad tag
 */
public class VMAPAdBreak {
    private final String offset;
    private final String tag;

    public VMAPAdBreak(String offset, String tag) {
        this.offset = offset;
        this.tag = tag;
    }

    public static List<VMAPAdBreak> listFromJson(JSONArray json) throws JSONException {
        List<VMAPAdBreak> adBreaks = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            // Throws JSONException on a non-object element, abandoning the whole list; a missing
            // offset or tag becomes null, and an empty array gives an empty list.
            JSONObject adBreak = json.getJSONObject(i);
            adBreaks.add(new VMAPAdBreak(adBreak.optString("offset", null), adBreak.optString("tag", null)));
        }
        return adBreaks;
    }
}
