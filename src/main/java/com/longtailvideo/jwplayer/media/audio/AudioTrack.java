/*
 * Models one audio track by name and language, and turns the web player's audioTracks event into a
 * list of tracks in the order the event gives them.
 */
package com.longtailvideo.jwplayer.media.audio;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One audio track of the media
 */
public class AudioTrack {
    private final String name;
    private final String language;

    public AudioTrack(String name, String language) {
        this.name = name;
        this.language = language;
    }

    // The audioTracks event: {"tracks": [{"name", "language"}, ...]}
    public static List<AudioTrack> parseJson(JSONObject json) throws JSONException {
        // A missing or non-array "tracks" throws JSONException out of this method, so the caller
        // gets no list at all.
        JSONArray tracks = json.getJSONArray("tracks");
        List<AudioTrack> audioTracks = new ArrayList<>();
        for (int i = 0; i < tracks.length(); i++) {
            JSONObject track = tracks.getJSONObject(i);
            // A track with no name gets an empty string, but one with no language keeps null, so
            // users of the language must allow null.
            audioTracks.add(new AudioTrack(track.optString("name", ""), track.optString("language", null)));
        }
        return audioTracks;
    }
}
