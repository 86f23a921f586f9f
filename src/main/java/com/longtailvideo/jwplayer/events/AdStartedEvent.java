/*
 * Immutable pair of ad tag and creative type for an ad that has started.
 */
package com.longtailvideo.jwplayer.events;

public class AdStartedEvent {
    private final String tag;
    private final String creativeType;

    public AdStartedEvent(String tag, String creativeType) {
        this.tag = tag;
        this.creativeType = creativeType;
    }
}
