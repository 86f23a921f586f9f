/*
 * The three ad placements AdJsonHelper reads from an event's adposition value.
 */
package com.longtailvideo.jwplayer.media.ads;

public enum AdPosition {
    PRE,
    MID,
    POST
}
