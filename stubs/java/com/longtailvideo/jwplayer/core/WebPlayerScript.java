// Stand-in for the JW web player engine (the player script JWPlayerView runs in its WebView; not to be had): it validates no licence key.
package com.longtailvideo.jwplayer.core;

import com.longtailvideo.jwplayer.configuration.PlayerConfig;
import com.longtailvideo.jwplayer.core.dispatch.LicenseBridge;
import com.longtailvideo.jwplayer.core.dispatch.PlayerEventForwarder;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;

/**
 * Takes the player view's commands as the script would and reports back through the same
 * script interfaces the view adds to its WebView, with the same JSON.
 */
public final class WebPlayerScript {
    static final String VERSION = "stand-in";

    private final PlayerEventForwarder events;
    private final LicenseBridge license;

    public WebPlayerScript(PlayerEventForwarder events, LicenseBridge license) {
        this.events = events;
        this.license = license;
    }

    // The page has loaded the script: it names its version and says it is ready for setup
    public void start() {
        license.storeWebplayerVersion(VERSION);
        license.onReady();
    }

    // The script checks the licence key before anything else. This stand-in can validate no key,
    // so it reports the invalid edition (no key, no expiration) and the player view refuses setup.
    public void setup(PlayerConfig config) {
        license.storeKeyInformation("invalid", "", 0L);
    }

    // No player got past the licence check, so there is nothing to load, play or stop
    public void load(PlaylistItem item) {
    }

    public void play() {
    }

    public void stop() {
    }

    // The script's fullscreen change, reported as its fullscreen event
    public void setFullscreen(boolean fullscreen) {
        events.onFullscreen("{\"fullscreen\":" + fullscreen + "}");
    }
}
