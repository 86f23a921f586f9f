/*
 * Immutable record of the current audio track, held as a plain int.
 */
package com.longtailvideo.jwplayer.events;

public class AudioTrackChangedEvent {
    private final int currentTrack;

    public AudioTrackChangedEvent(int currentTrack) {
        this.currentTrack = currentTrack;
    }
}
