/*
 * Holds one double position for the seeked notification.
 */
package com.longtailvideo.jwplayer.events;

public class SeekedEvent {
    private final double position;

    public SeekedEvent(double position) {
        this.position = position;
    }
}
