/*
 * Holds the previous PlayerState that accompanies a pause notification.
 */
package com.longtailvideo.jwplayer.events;

import com.longtailvideo.jwplayer.core.PlayerState;

public class PauseEvent {
    private final PlayerState oldState;

    public PauseEvent(PlayerState oldState) {
        this.oldState = oldState;
    }
}
