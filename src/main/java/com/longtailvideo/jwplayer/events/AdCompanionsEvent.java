/*
 * Pairs an ad tag with its companion banners; the constructor keeps the caller's list reference,
 * so later edits to that list show through.
 */
package com.longtailvideo.jwplayer.events;

import com.longtailvideo.jwplayer.media.ads.AdCompanion;

import java.util.List;

public class AdCompanionsEvent {
    private final String tag;
    private final List<AdCompanion> companions;

    public AdCompanionsEvent(String tag, List<AdCompanion> companions) {
        this.tag = tag;
        this.companions = companions;
    }
}
