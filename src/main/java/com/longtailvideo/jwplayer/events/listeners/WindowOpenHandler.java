package com.longtailvideo.jwplayer.events.listeners;

/**
 * Opens a link the player was asked to open
 */
public interface WindowOpenHandler {
    void openWindow(String href);
}
