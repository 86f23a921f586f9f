/*
 * Immutable record of the setup time, held as a double.
 */
package com.longtailvideo.jwplayer.events;

public class ReadyEvent {
    private final double setupTime;

    public ReadyEvent(double setupTime) {
        this.setupTime = setupTime;
    }
}
