package com.longtailvideo.jwplayer.media.captions;

/**
 * A text track's kind, as the web player names it (lower case)
 */
public enum CaptionType {
    /**
     * parseJson maps a kind here by its upper-cased name, so these names must match the lower-case
     * ones.
     */
    CAPTIONS,
    CHAPTERS,
    THUMBNAILS
}
