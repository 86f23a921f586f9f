package com.longtailvideo.jwplayer.media.ads;

/**
 * One scheduled ad: where it plays ("pre", "post", a time), from which client, from which tag
 */
public class AdBreak {
    private final String offset;
    private final AdSource source;
    private final String tag;

    public AdBreak(String offset, AdSource source, String tag) {
        this.offset = offset;
        this.source = source;
        this.tag = tag;
    }
}
