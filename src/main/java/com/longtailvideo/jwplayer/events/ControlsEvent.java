/*
 * Immutable boolean flag for the controls state, set once at construction.
 */
package com.longtailvideo.jwplayer.events;

public class ControlsEvent {
    private final boolean controls;

    public ControlsEvent(boolean controls) {
        this.controls = controls;
    }
}
