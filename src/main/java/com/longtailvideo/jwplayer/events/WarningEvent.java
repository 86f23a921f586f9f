/*
 * Holds one warning message, stored by the constructor, with no getter.
 */
package com.longtailvideo.jwplayer.events;

public class WarningEvent {
    private final String message;

    public WarningEvent(String message) {
        this.message = message;
    }
}
