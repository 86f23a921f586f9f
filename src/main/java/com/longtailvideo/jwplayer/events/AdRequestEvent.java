/*
 * Immutable record of an ad request: the break position, the client asked, the ad tag, and the
 * offset kept as a String rather than a number.
 */
package com.longtailvideo.jwplayer.events;

import com.longtailvideo.jwplayer.media.ads.AdPosition;
import com.longtailvideo.jwplayer.media.ads.AdSource;

public class AdRequestEvent {
    private final AdPosition adPosition;
    private final AdSource client;
    private final String offset;
    private final String tag;

    public AdRequestEvent(AdPosition adPosition, AdSource client, String offset, String tag) {
        this.adPosition = adPosition;
        this.client = client;
        this.offset = offset;
        this.tag = tag;
    }
}
