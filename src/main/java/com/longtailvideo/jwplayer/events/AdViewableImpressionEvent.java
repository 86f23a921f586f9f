/*
 * Ad viewable-impression record combining identity (id, tag, break and play ids), placement
 * (position, offset, the ad schedule JSON), counters and creative details in final fields.
 */
package com.longtailvideo.jwplayer.events;

import com.longtailvideo.jwplayer.media.ads.AdPosition;
import com.longtailvideo.jwplayer.media.ads.AdSource;

import org.json.JSONObject;

public class AdViewableImpressionEvent {
    private final int skipOffset;
    /**
     * Holds the JSONObject reference itself, so edits made to that object after construction are
     * seen through this field.
     */
    private final JSONObject adSchedule;
    private final String id;
    private final String tag;
    private final AdSource client;
    private final AdPosition adPosition;
    private final String offset;
    private final int witem;
    private final int wcount;
    private final String adBreakId;
    private final String adPlayId;
    private final int viewable;
    private final String creativeType;
    private final String type;

    /**
     * Fourteen arguments in field declaration order; several adjacent Strings and ints share a
     * type, so a swapped argument still compiles silently.
     */
    public AdViewableImpressionEvent(int skipOffset, JSONObject adSchedule, String id, String tag, AdSource client, AdPosition adPosition, String offset, int witem, int wcount, String adBreakId, String adPlayId, int viewable, String creativeType, String type) {
        this.skipOffset = skipOffset;
        this.adSchedule = adSchedule;
        this.id = id;
        this.tag = tag;
        this.client = client;
        this.adPosition = adPosition;
        this.offset = offset;
        this.witem = witem;
        this.wcount = wcount;
        this.adBreakId = adBreakId;
        this.adPlayId = adPlayId;
        this.viewable = viewable;
        this.creativeType = creativeType;
        this.type = type;
    }
}
