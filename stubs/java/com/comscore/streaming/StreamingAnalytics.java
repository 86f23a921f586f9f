// Stand-in for the comScore streaming SDK (not served): keeps the playback session, the metadata set and the notify* calls in a list; no network.
package com.comscore.streaming;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class StreamingAnalytics {

    private String playbackSessionId;
    private Object metadata;
    private final List<String> events = new ArrayList<>();

    public synchronized void createPlaybackSession() {
        playbackSessionId = UUID.randomUUID().toString();
        metadata = null;
        events.add("createPlaybackSession");
    }

    public synchronized String getPlaybackSessionId() {
        return playbackSessionId;
    }

    public synchronized void setMetadata(ContentMetadata contentMetadata) {
        metadata = contentMetadata;
    }

    public synchronized void setMetadata(AdvertisementMetadata advertisementMetadata) {
        metadata = advertisementMetadata;
    }

    /** The last ContentMetadata or AdvertisementMetadata set, or null. */
    public synchronized Object getMetadata() {
        return metadata;
    }

    public synchronized void notifyPlay() {
        events.add("play");
    }

    public synchronized void notifyPause() {
        events.add("pause");
    }

    public synchronized void notifyEnd() {
        events.add("end");
    }

    public synchronized void notifySeekStart() {
        events.add("seekStart");
    }

    /** The calls made so far, oldest first: createPlaybackSession, play, pause, end, seekStart. */
    public synchronized List<String> getEvents() {
        return new ArrayList<>(events);
    }
}
