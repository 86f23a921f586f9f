/*
 * Records playback of a related item: the PlaylistItem, a boolean auto flag, and its int position.
 */
package com.longtailvideo.jwplayer.events;

import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;

public class RelatedPlayEvent {
    private final PlaylistItem item;
    private final boolean auto;
    private final int position;

    public RelatedPlayEvent(PlaylistItem item, boolean auto, int position) {
        this.item = item;
        this.auto = auto;
        this.position = position;
    }
}
