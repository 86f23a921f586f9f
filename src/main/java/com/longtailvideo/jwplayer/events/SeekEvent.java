/*
 * Immutable pair of doubles, position and offset, carried by a seek notification.
 */
package com.longtailvideo.jwplayer.events;

public class SeekEvent {
    private final double position;
    private final double offset;

    public SeekEvent(double position, double offset) {
        this.position = position;
        this.offset = offset;
    }
}
