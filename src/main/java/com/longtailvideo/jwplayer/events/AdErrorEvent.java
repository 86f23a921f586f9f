/*
 * Immutable record of an ad failure: the ad tag involved and an error message, both returned
 * unchanged by their getters.
 */
package com.longtailvideo.jwplayer.events;

public class AdErrorEvent {
    private final String tag;
    private final String message;

    public AdErrorEvent(String tag, String message) {
        this.tag = tag;
        this.message = message;
    }

    public String getTag() {
        return tag;
    }

    public String getMessage() {
        return message;
    }
}
