package com.longtailvideo.jwplayer.core;

/**
 * Calls from the web player that the player view answers natively
 */
public interface PlayerCallbacks {
    void handleSafeRegion(String json);
}
