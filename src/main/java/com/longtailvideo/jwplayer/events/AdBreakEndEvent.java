/*
 * Immutable record of an ad break ending, holding the break's AdPosition and its AdSource client,
 * both fixed at construction.
 */
package com.longtailvideo.jwplayer.events;

import com.longtailvideo.jwplayer.media.ads.AdPosition;
import com.longtailvideo.jwplayer.media.ads.AdSource;

public class AdBreakEndEvent {
    private final AdPosition adPosition;
    private final AdSource client;

    public AdBreakEndEvent(AdPosition adPosition, AdSource client) {
        this.adPosition = adPosition;
        this.client = client;
    }
}
