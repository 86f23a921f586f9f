/*
 * Immutable record of a click on an ad, carrying the AdSource client, the ad tag string and the
 * creative type string as given.
 */
package com.longtailvideo.jwplayer.events;

import com.longtailvideo.jwplayer.media.ads.AdSource;

public class AdClickEvent {
    private final AdSource client;
    private final String tag;
    private final String creativeType;

    public AdClickEvent(AdSource client, String tag, String creativeType) {
        this.client = client;
        this.tag = tag;
        this.creativeType = creativeType;
    }
}
