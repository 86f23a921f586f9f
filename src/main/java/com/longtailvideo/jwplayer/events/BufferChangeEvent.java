/*
 * Immutable buffer snapshot: an integer buffer percentage alongside position and duration as
 * doubles, none checked for range.
 */
package com.longtailvideo.jwplayer.events;

public class BufferChangeEvent {
    private final int bufferPercent;
    private final double position;
    private final double duration;

    public BufferChangeEvent(int bufferPercent, double position, double duration) {
        this.bufferPercent = bufferPercent;
        this.position = position;
        this.duration = duration;
    }
}
