/*
 * Immutable progress tick for an ad, with position and duration as doubles plus client, creative
 * type, tag and a sequence number; only the duration has a getter.
 */
package com.longtailvideo.jwplayer.events;

import com.longtailvideo.jwplayer.media.ads.AdSource;

public class AdTimeEvent {
    private final AdSource client;
    private final String creativeType;
    private final double duration;
    private final double position;
    private final int sequence;
    private final String tag;

    public AdTimeEvent(AdSource client, String creativeType, double duration, double position, int sequence, String tag) {
        this.client = client;
        this.creativeType = creativeType;
        this.duration = duration;
        this.position = position;
        this.sequence = sequence;
        this.tag = tag;
    }

    /**
     * Returns the value exactly as stored with no positivity check, so a zero duration reaches
     * callers unchanged and any ratio they form needs a guard.
     */
    public double getDuration() {
        return duration;
    }
}
