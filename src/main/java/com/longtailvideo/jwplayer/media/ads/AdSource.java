package com.longtailvideo.jwplayer.media.ads;

/**
 * The ad client: the web player's "vast" and "googima"
 */
public enum AdSource {
    VAST,
    IMA
}
