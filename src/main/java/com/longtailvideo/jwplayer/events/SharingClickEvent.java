/*
 * Holds the method string reported with a sharing click.
 */
package com.longtailvideo.jwplayer.events;

public class SharingClickEvent {
    private final String method;

    public SharingClickEvent(String method) {
        this.method = method;
    }
}
