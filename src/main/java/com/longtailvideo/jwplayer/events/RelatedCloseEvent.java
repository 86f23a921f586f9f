/*
 * Holds the method string reported with a related-close notification.
 */
package com.longtailvideo.jwplayer.events;

public class RelatedCloseEvent {
    private final String method;

    public RelatedCloseEvent(String method) {
        this.method = method;
    }
}
