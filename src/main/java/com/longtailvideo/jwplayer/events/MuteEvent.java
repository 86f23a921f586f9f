/*
 * Immutable flag carrying the mute state as a boolean.
 */
package com.longtailvideo.jwplayer.events;

public class MuteEvent {
    private final boolean mute;

    public MuteEvent(boolean mute) {
        this.mute = mute;
    }
}
