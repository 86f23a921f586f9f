/*
 * Collects a playlist, a captions config and the autostart flag in Builder. build passes the
 * builder's values to a new config by reference. The player view reads the config for setup and
 * for working out the license features it needs.
 */
package com.longtailvideo.jwplayer.configuration;

import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;

import java.util.ArrayList;
import java.util.List;

/**
 * What a player is set up with
 */
public class PlayerConfig {
    private final List<PlaylistItem> playlist;
    private final CaptionsConfig captionsConfig;
    private final boolean autostart;

    private PlayerConfig(Builder builder) {
        // The list is shared, not copied, so changing it after build also changes this config.
        this.playlist = builder.playlist;
        this.captionsConfig = builder.captionsConfig;
        this.autostart = builder.autostart;
    }

    // Ads are scheduled per playlist item
    public boolean usesAdvertising() {
        // Returns true at the first item with a non-null, non-empty ad schedule. An empty playlist
        // gives false.
        for (PlaylistItem item : playlist) {
            if (item.getAdSchedule() != null && !item.getAdSchedule().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    // This config has no DRM settings
    public boolean usesDrm() {
        return false;
    }

    public static class Builder {
        /**
         * Defaults to an empty list, so a config built without a playlist call still has a list to
         * walk.
         */
        private List<PlaylistItem> playlist = new ArrayList<>();
        private CaptionsConfig captionsConfig;
        private boolean autostart;

        public Builder playlist(List<PlaylistItem> playlist) {
            this.playlist = playlist;
            return this;
        }

        public Builder captionsConfig(CaptionsConfig captionsConfig) {
            this.captionsConfig = captionsConfig;
            return this;
        }

        public Builder autostart(boolean autostart) {
            this.autostart = autostart;
            return this;
        }

        public PlayerConfig build() {
            return new PlayerConfig(this);
        }
    }
}
