/*
 * Snapshot of one ad impression in final fields: where the ad sits in playback, the client and tag
 * behind it, the creative and media file, VAST and VMAP details, and compliance data, all stored
 * as passed with no checks or defaults.
 */
package com.longtailvideo.jwplayer.events;

import com.longtailvideo.jwplayer.media.ads.AdPosition;
import com.longtailvideo.jwplayer.media.ads.AdSource;
import com.longtailvideo.jwplayer.media.ads.VMAPInfo;
import com.longtailvideo.jwplayer.media.playlists.MediaFile;

public class AdImpressionEvent {
    private final AdPosition adPosition;
    private final String adSystem;
    private final String adTitle;
    private final String clickThroughUrl;
    private final AdSource client;
    private final String creativeType;
    private final String linear;
    private final MediaFile mediaFile;
    private final String tag;
    private final String vastVersion;
    private final String wrapper;
    private final VMAPInfo vmapInfo;
    private final String universalAdIdRegistry;
    private final String universalAdIdValue;
    /**
     * Boxed Boolean, so it admits null as a third state besides true and false; the same holds for
     * mediaFileCompliance.
     */
    private final Boolean conditionalAdOptOut;
    /**
     * Arrays are stored by reference, not copied, so a caller changing an element after
     * construction also changes what this event holds.
     */
    private final String[] categories;
    private final Boolean mediaFileCompliance;
    private final String[] nonComplianceReasons;

    /**
     * Arguments map one-to-one onto the fields in declaration order; swapping two of the many
     * adjacent String parameters still compiles, so call sites must follow this order exactly.
     */
    public AdImpressionEvent(AdPosition adPosition, String adSystem, String adTitle, String clickThroughUrl, AdSource client, String creativeType, String linear, MediaFile mediaFile, String tag, String vastVersion, String wrapper, VMAPInfo vmapInfo, String universalAdIdRegistry, String universalAdIdValue, Boolean conditionalAdOptOut, String[] categories, Boolean mediaFileCompliance, String[] nonComplianceReasons) {
        this.adPosition = adPosition;
        this.adSystem = adSystem;
        this.adTitle = adTitle;
        this.clickThroughUrl = clickThroughUrl;
        this.client = client;
        this.creativeType = creativeType;
        this.linear = linear;
        this.mediaFile = mediaFile;
        this.tag = tag;
        this.vastVersion = vastVersion;
        this.wrapper = wrapper;
        this.vmapInfo = vmapInfo;
        this.universalAdIdRegistry = universalAdIdRegistry;
        this.universalAdIdValue = universalAdIdValue;
        this.conditionalAdOptOut = conditionalAdOptOut;
        this.categories = categories;
        this.mediaFileCompliance = mediaFileCompliance;
        this.nonComplianceReasons = nonComplianceReasons;
    }
}
