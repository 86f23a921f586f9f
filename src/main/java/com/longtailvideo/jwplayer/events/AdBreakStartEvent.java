/*
 * Immutable record of an ad break starting, with the same two fields as the end event: the
 * AdPosition and the AdSource client.
 */
package com.longtailvideo.jwplayer.events;

import com.longtailvideo.jwplayer.media.ads.AdPosition;
import com.longtailvideo.jwplayer.media.ads.AdSource;

public class AdBreakStartEvent {
    private final AdPosition adPosition;
    private final AdSource client;

    public AdBreakStartEvent(AdPosition adPosition, AdSource client) {
        this.adPosition = adPosition;
        this.client = client;
    }
}
