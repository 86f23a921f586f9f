/*
 * Carries an ad schedule: the client, the tag, and a list of VMAP ad breaks of the shape
 * VMAPAdBreak.listFromJson returns, stored by reference.
 */
package com.longtailvideo.jwplayer.events;

import com.longtailvideo.jwplayer.media.ads.AdSource;
import com.longtailvideo.jwplayer.media.ads.VMAPAdBreak;

import java.util.List;

public class AdScheduleEvent {
    private final AdSource client;
    private final List<VMAPAdBreak> adBreaks;
    private final String tag;

    public AdScheduleEvent(AdSource client, List<VMAPAdBreak> adBreaks, String tag) {
        this.client = client;
        this.adBreaks = adBreaks;
        this.tag = tag;
    }
}
