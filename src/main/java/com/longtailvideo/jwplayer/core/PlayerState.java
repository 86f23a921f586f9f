package com.longtailvideo.jwplayer.core;

/**
 * The player's states, as the web player names them (lower case)
 */
public enum PlayerState {
    IDLE,
    BUFFERING,
    PLAYING,
    PAUSED,
    COMPLETE,
    ERROR
}
