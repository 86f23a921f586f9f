/*
 * Models one playlist entry (media id, poster image, sources, captions and ad breaks), filled by
 * parsing player JSON or through the Builder. parseJson reads one item object, and the array
 * listFromJson applies it to each element. The string listFromJson first pulls out the "playlist"
 * array and turns any JSON error into an empty list.
 */
package com.longtailvideo.jwplayer.media.playlists;

import com.longtailvideo.jwplayer.media.ads.AdBreak;
import com.longtailvideo.jwplayer.media.captions.Caption;
import com.longtailvideo.jwplayer.utils.AdJsonHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One video of a playlist: its sources, captions, ad schedule and poster image
 */
public class PlaylistItem {
    private String mediaId;
    private String image;
    /**
     * Lists start empty so parseJson can append to them; the setters and Builder store the
     * caller's list itself, and the getters return the live list.
     */
    private List<MediaSource> sources = new ArrayList<>();
    private List<Caption> captions = new ArrayList<>();
    private List<AdBreak> adSchedule = new ArrayList<>();

    public PlaylistItem() {
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public List<MediaSource> getSources() {
        return sources;
    }

    public void setSources(List<MediaSource> sources) {
        this.sources = sources;
    }

    public List<Caption> getCaptions() {
        return captions;
    }

    public void setCaptions(List<Caption> captions) {
        this.captions = captions;
    }

    public List<AdBreak> getAdSchedule() {
        return adSchedule;
    }

    public void setAdSchedule(List<AdBreak> adSchedule) {
        this.adSchedule = adSchedule;
    }

    // {"mediaid", "image", "sources": [{"file"}], "tracks": [caption], "adschedule": [{"offset", "tag", "client"}]}
    public static PlaylistItem parseJson(JSONObject json) {
        PlaylistItem item = new PlaylistItem();
        item.mediaId = json.optString("mediaid", null);
        item.image = json.optString("image", null);
        JSONArray sources = json.optJSONArray("sources");
        // A missing or non-array "sources" gives null, so the loop runs zero times; each source
        // keeps only its "file", null if absent.
        for (int i = 0; sources != null && i < sources.length(); i++) {
            item.sources.add(new MediaSource(sources.optJSONObject(i).optString("file", null)));
        }
        JSONArray tracks = json.optJSONArray("tracks");
        for (int i = 0; tracks != null && i < tracks.length(); i++) {
            item.captions.add(Caption.parseJson(tracks.optJSONObject(i)));
        }
        JSONArray adSchedule = json.optJSONArray("adschedule");
        for (int i = 0; adSchedule != null && i < adSchedule.length(); i++) {
            JSONObject adBreak = adSchedule.optJSONObject(i);
            // Offset and tag stay raw strings, null when absent; "client" maps through
            // AdJsonHelper, e.g. "googima" to IMA and anything unknown to null.
            item.adSchedule.add(new AdBreak(adBreak.optString("offset", null),
                    AdJsonHelper.parseAdSource(adBreak), adBreak.optString("tag", null)));
        }
        return item;
    }

    /**
     * Unlike the string overload, this lets JSONException escape when an element is not an object;
     * items keep the array's order.
     */
    public static List<PlaylistItem> listFromJson(JSONArray json) throws JSONException {
        List<PlaylistItem> items = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            items.add(parseJson(json.getJSONObject(i)));
        }
        return items;
    }

    // The playlist event: {"playlist": [item, ...]}; an empty list when it can't be read
    public static List<PlaylistItem> listFromJson(String json) {
        try {
            // Invalid JSON or a missing "playlist" array throws, is printed, and gives an empty
            // list, the same result as an empty playlist.
            return listFromJson(new JSONObject(json).getJSONArray("playlist"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    public static class Builder {
        /**
         * build() returns this one instance every time, so setter calls made after build() change
         * items already handed out.
         */
        private final PlaylistItem item = new PlaylistItem();

        public Builder sources(List<MediaSource> sources) {
            item.sources = sources;
            return this;
        }

        public Builder adSchedule(List<AdBreak> adSchedule) {
            item.adSchedule = adSchedule;
            return this;
        }

        public Builder tracks(List<Caption> tracks) {
            item.captions = tracks;
            return this;
        }

        public Builder mediaId(String mediaId) {
            item.mediaId = mediaId;
            return this;
        }

        public PlaylistItem build() {
            return item;
        }
    }
}
