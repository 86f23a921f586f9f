/*
 * Immutable setup failure message, returned unchanged by getMessage; a null message passes through
 * too.
 */
package com.longtailvideo.jwplayer.events;

public class SetupErrorEvent {
    private final String message;

    public SetupErrorEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
