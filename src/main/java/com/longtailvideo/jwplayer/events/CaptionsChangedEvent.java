/*
 * Immutable record of the current caption track, held as an int.
 */
package com.longtailvideo.jwplayer.events;

public class CaptionsChangedEvent {
    private final int currentTrack;

    public CaptionsChangedEvent(int currentTrack) {
        this.currentTrack = currentTrack;
    }
}
