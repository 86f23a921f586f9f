/*
 * Registers itself on a JWPlayerView for nine play, pause, complete, error and ad events, and
 * turns each one into setting or clearing FLAG_KEEP_SCREEN_ON on the given window. Only onPlay and
 * onAdPlay set the flag; the other seven clear it. The last event therefore decides, and the
 * screen stays on only while content or an ad is playing. Constructing the handler is the only
 * step needed, and nothing here removes the listeners.
 */
package com.dallalor.android.source.JWPlayer;

import android.view.Window;
import android.view.WindowManager;

import com.longtailvideo.jwplayer.JWPlayerView;
import com.longtailvideo.jwplayer.events.AdCompleteEvent;
import com.longtailvideo.jwplayer.events.AdErrorEvent;
import com.longtailvideo.jwplayer.events.AdPauseEvent;
import com.longtailvideo.jwplayer.events.AdPlayEvent;
import com.longtailvideo.jwplayer.events.AdSkippedEvent;
import com.longtailvideo.jwplayer.events.CompleteEvent;
import com.longtailvideo.jwplayer.events.ErrorEvent;
import com.longtailvideo.jwplayer.events.PauseEvent;
import com.longtailvideo.jwplayer.events.PlayEvent;
import com.longtailvideo.jwplayer.events.listeners.AdvertisingEvents;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;

// Keeps the screen on while the player (or its ad) plays, and lets it sleep again when
// playback pauses, ends or fails
public class KeepScreenOnHandler implements VideoPlayerEvents.OnPlayListener,
        VideoPlayerEvents.OnPauseListener,
        VideoPlayerEvents.OnCompleteListener,
        VideoPlayerEvents.OnErrorListener,
        AdvertisingEvents.OnAdPlayListener,
        AdvertisingEvents.OnAdPauseListener,
        AdvertisingEvents.OnAdCompleteListener,
        AdvertisingEvents.OnAdSkippedListener,
        AdvertisingEvents.OnAdErrorListener {

    /**
     * The flag applies to this whole window, not just the player view.
     */
    private final Window mWindow;

    public KeepScreenOnHandler(JWPlayerView jwPlayerView, Window window) {
        jwPlayerView.addOnPlayListener(this);
        jwPlayerView.addOnPauseListener(this);
        jwPlayerView.addOnCompleteListener(this);
        jwPlayerView.addOnErrorListener(this);
        jwPlayerView.addOnAdPlayListener(this);
        jwPlayerView.addOnAdPauseListener(this);
        jwPlayerView.addOnAdCompleteListener(this);
        jwPlayerView.addOnAdSkippedListener(this);
        jwPlayerView.addOnAdErrorListener(this);
        mWindow = window;
    }

    /**
     * Despite the name, no wake lock is taken: the window flag keeps the screen on only while this
     * window is visible and needs no permission.
     */
    private void updateWakeLock(boolean enable) {
        if (enable) {
            mWindow.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            mWindow.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void onPlay(PlayEvent playEvent) {
        updateWakeLock(true);
    }

    @Override
    public void onPause(PauseEvent pauseEvent) {
        // Pausing content clears the flag, so the device may sleep after its normal timeout.
        updateWakeLock(false);
    }

    @Override
    public void onComplete(CompleteEvent completeEvent) {
        updateWakeLock(false);
    }

    @Override
    public void onError(ErrorEvent errorEvent) {
        updateWakeLock(false);
    }

    @Override
    public void onAdPlay(AdPlayEvent adPlayEvent) {
        // Ad playback sets the flag just as content playback does, so the screen also stays on
        // through ads.
        updateWakeLock(true);
    }

    @Override
    public void onAdPause(AdPauseEvent adPauseEvent) {
        updateWakeLock(false);
    }

    @Override
    public void onAdComplete(AdCompleteEvent adCompleteEvent) {
        updateWakeLock(false);
    }

    @Override
    public void onAdSkipped(AdSkippedEvent adSkippedEvent) {
        // A skipped ad clears the flag; if content then plays and fires a play event, that sets it
        // again.
        updateWakeLock(false);
    }

    @Override
    public void onAdError(AdErrorEvent adErrorEvent) {
        updateWakeLock(false);
    }
}
