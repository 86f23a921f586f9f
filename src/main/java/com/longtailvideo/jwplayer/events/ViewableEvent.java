/*
 * Immutable viewability flag, returned unchanged through getViewability.
 */
package com.longtailvideo.jwplayer.events;

public class ViewableEvent {
    private final boolean viewability;

    public ViewableEvent(boolean viewability) {
        this.viewability = viewability;
    }

    public boolean getViewability() {
        return viewability;
    }
}
