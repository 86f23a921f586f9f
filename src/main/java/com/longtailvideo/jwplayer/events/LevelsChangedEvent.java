/*
 * Immutable record of the current quality, held as a plain int.
 */
package com.longtailvideo.jwplayer.events;

public class LevelsChangedEvent {
    private final int currentQuality;

    public LevelsChangedEvent(int currentQuality) {
        this.currentQuality = currentQuality;
    }
}
