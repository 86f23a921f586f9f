/*
 * Holds a single double load time for the first-frame notification.
 */
package com.longtailvideo.jwplayer.events;

public class FirstFrameEvent {
    private final double loadTime;

    public FirstFrameEvent(double loadTime) {
        this.loadTime = loadTime;
    }
}
