/*
 * Receives player event callbacks from page script and replays each one on the thread of a
 * supplied Handler, delegating to a wrapped PlayerEventListener with the same methods. Every
 * method does the same thing: it captures its argument in a lambda, posts that lambda to the
 * handler and returns at once, so script never waits for the listener. Posts without delay run in
 * the order they were made, so the listener sees events in the order these methods were called.
 */
package com.longtailvideo.jwplayer.core.dispatch;

import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.longtailvideo.jwplayer.core.PlayerEventListener;

/**
 * JS -> Java forwarder
 */
public final class PlayerEventForwarder implements PlayerEventListener {
    /**
     * Decides which thread runs the listener; a handler on the main looper lets listener code
     * touch views. If its looper has quit, post returns false, the result is not checked here, and
     * the event is not delivered.
     */
    private final Handler handler;
    /**
     * Receives every event, but only from the posted task and never directly from the script call,
     * so it must not be null by the time the handler runs that task.
     */
    private final PlayerEventListener listener;

    /**
     * Neither argument is checked for null. A null handler fails on the first script call, and a
     * null listener fails later on the handler thread.
     */
    public PlayerEventForwarder(Handler handler, PlayerEventListener listener) {
        this.handler = handler;
        this.listener = listener;
    }

    /**
     * Script calls arrive on a WebView background thread rather than the UI thread, which is why
     * every method posts instead of calling the listener inline. The payload string is passed
     * through untouched, so parsing it and handling a null or malformed value is the listener's
     * job.
     */
    @Override
    @JavascriptInterface
    public final void onReady(final String info){handler.post(() -> listener.onReady(info));}
    @Override
    @JavascriptInterface
    public final void onSetupError(final String info){handler.post(() -> listener.onSetupError(info));}
    @Override
    @JavascriptInterface
    public final void onPlaylist(final String info){handler.post(() -> listener.onPlaylist(info));}
    @Override
    @JavascriptInterface
    public final void onPlaylistItem(final String info){handler.post(() -> listener.onPlaylistItem(info));}
    @Override
    @JavascriptInterface
    public final void onPlay(final String info){handler.post(() -> listener.onPlay(info));}
    @Override
    @JavascriptInterface
    public final void onPause(final String info){handler.post(() -> listener.onPause(info));}
    @Override
    @JavascriptInterface
    public final void onBuffer(final String info){handler.post(() -> listener.onBuffer(info));}
    @Override
    @JavascriptInterface
    public final void onIdle(final String info){handler.post(() -> listener.onIdle(info));}
    /**
     * Any exception the listener throws is raised on the handler thread and is not returned to the
     * script call, which has already returned by then.
     */
    @Override
    @JavascriptInterface
    public final void onError(final String info){handler.post(() -> listener.onError(info));}
    @Override
    @JavascriptInterface
    public final void onWarning(final String info){handler.post(() -> listener.onWarning(info));}
    @Override
    @JavascriptInterface
    public final void onSeek(final String info){handler.post(() -> listener.onSeek(info));}
    /**
     * Time events can be frequent. Each one still becomes a separate posted task, so a slow
     * listener lets them queue up rather than being merged or dropped.
     */
    @Override
    @JavascriptInterface
    public final void onTime(final String info){handler.post(() -> listener.onTime(info));}
    @Override
    @JavascriptInterface
    public final void onFullscreen(final String info){handler.post(() -> listener.onFullscreen(info));}
    @Override
    @JavascriptInterface
    public final void onLevels(final String info){handler.post(() -> listener.onLevels(info));}
    @Override
    @JavascriptInterface
    public final void onLevelsChanged(final String info){handler.post(() -> listener.onLevelsChanged(info));}
    @Override
    @JavascriptInterface
    public final void onVisualQuality(final String info){handler.post(() -> listener.onVisualQuality(info));}
    @Override
    @JavascriptInterface
    public final void onAudioTracks(final String info){handler.post(() -> listener.onAudioTracks(info));}
    @Override
    @JavascriptInterface
    public final void onAudioTrackChanged(final String info){handler.post(() -> listener.onAudioTrackChanged(info));}
    @Override
    @JavascriptInterface
    public final void onMute(final String info){handler.post(() -> listener.onMute(info));}
    @Override
    @JavascriptInterface
    public final void onCaptionsList(final String info){handler.post(() -> listener.onCaptionsList(info));}
    @Override
    @JavascriptInterface
    public final void onCaptionsChanged(final String info){handler.post(() -> listener.onCaptionsChanged(info));}
    @Override
    @JavascriptInterface
    public final void onAdClick(final String info){handler.post(() -> listener.onAdClick(info));}
    @Override
    @JavascriptInterface
    public final void onAdComplete(final String info){handler.post(() -> listener.onAdComplete(info));}
    @Override
    @JavascriptInterface
    public final void onAdSkipped(final String info){handler.post(() -> listener.onAdSkipped(info));}
    @Override
    @JavascriptInterface
    public final void onAdError(final String info){handler.post(() -> listener.onAdError(info));}
    @Override
    @JavascriptInterface
    public final void onAdImpression(final String info){handler.post(() -> listener.onAdImpression(info));}
    @Override
    @JavascriptInterface
    public final void onAdTime(final String info){handler.post(() -> listener.onAdTime(info));}
    @Override
    @JavascriptInterface
    public final void onAdBreakStart(final String info){handler.post(() -> listener.onAdBreakStart(info));}
    @Override
    @JavascriptInterface
    public final void onAdBreakEnd(final String info){handler.post(() -> listener.onAdBreakEnd(info));}
    @Override
    @JavascriptInterface
    public final void onAdPause(final String info){handler.post(() -> listener.onAdPause(info));}
    @Override
    @JavascriptInterface
    public final void onAdPlay(final String info){handler.post(() -> listener.onAdPlay(info));}
    @Override
    @JavascriptInterface
    public final void onAdSchedule(final String info){handler.post(() -> listener.onAdSchedule(info));}
    @Override
    @JavascriptInterface
    public final void onMeta(final String info){handler.post(() -> listener.onMeta(info));}
    @Override
    @JavascriptInterface
    public final void onPlaylistComplete(final String info){handler.post(() -> listener.onPlaylistComplete(info));}
    @Override
    @JavascriptInterface
    public final void onComplete(final String info){handler.post(() -> listener.onComplete(info));}
    /**
     * Before-play and before-complete are forwarded like every other event, so by the time the
     * listener runs, the script call has already returned and cannot be held back by it.
     */
    @Override
    @JavascriptInterface
    public final void onBeforePlay(final String info){handler.post(() -> listener.onBeforePlay(info));}
    @Override
    @JavascriptInterface
    public final void onBeforeComplete(final String info){handler.post(() -> listener.onBeforeComplete(info));}
    @Override
    @JavascriptInterface
    public final void onFirstFrame(final String info){handler.post(() -> listener.onFirstFrame(info));}
    @Override
    @JavascriptInterface
    public final void onViewable(final String info){handler.post(() -> listener.onViewable(info));}
    @Override
    @JavascriptInterface
    public final void onAdViewableImpression(final String info){handler.post(() -> listener.onAdViewableImpression(info));}
    @Override
    @JavascriptInterface
    public final void onSeeked(final String info){handler.post(() -> listener.onSeeked(info));}
    @Override
    @JavascriptInterface
    public final void onDisplayClick(final String info){handler.post(() -> listener.onDisplayClick(info));}
    @Override
    @JavascriptInterface
    public final void onAdRequest(final String info){handler.post(() -> listener.onAdRequest(info));}
    @Override
    @JavascriptInterface
    public final void onAdStarted(final String info){handler.post(() -> listener.onAdStarted(info));}
    @Override
    @JavascriptInterface
    public final void onRelatedOpen(final String info){handler.post(() -> listener.onRelatedOpen(info));}
    @Override
    @JavascriptInterface
    public final void onRelatedClose(final String info){handler.post(() -> listener.onRelatedClose(info));}
    @Override
    @JavascriptInterface
    public final void onRelatedPlay(final String info){handler.post(() -> listener.onRelatedPlay(info));}
    @Override
    @JavascriptInterface
    public final void onSharingOpen(final String info){handler.post(() -> listener.onSharingOpen(info));}
    @Override
    @JavascriptInterface
    public final void onSharingClose(final String info){handler.post(() -> listener.onSharingClose(info));}
    @Override
    @JavascriptInterface
    public final void onSharingClick(final String info){handler.post(() -> listener.onSharingClick(info));}
    @Override
    @JavascriptInterface
    public final void onControls(final String info){handler.post(() -> listener.onControls(info));}
    @Override
    @JavascriptInterface
    public final void onBufferChange(final String info){handler.post(() -> listener.onBufferChange(info));}
    @Override
    @JavascriptInterface
    public final void onAdCompanions(final String info){handler.post(() -> listener.onAdCompanions(info));}
    /**
     * The only method whose payload is a boolean instead of a string. The bridge converts the
     * script value to a Java boolean before this runs, and the primitive is captured by value in
     * the lambda.
     */
    @Override
    @JavascriptInterface
    public final void onControlBarVisibilityChanged(final boolean isVisible){handler.post(() -> listener.onControlBarVisibilityChanged(isVisible));}
    @Override
    @JavascriptInterface
    public final void onPlaybackRateChanged(final String info){handler.post(() -> listener.onPlaybackRateChanged(info));}
}
