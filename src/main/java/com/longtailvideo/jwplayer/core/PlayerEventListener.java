/*
 * Declares one callback per web-player event. Each receives the event's payload as the raw JSON
 * string the script sent, and the implementer parses it. Only onControlBarVisibilityChanged takes
 * an already decoded value, a boolean.
 */
package com.longtailvideo.jwplayer.core;

/**
 * The web player's events, each as the JSON its script sends
 */
public interface PlayerEventListener {
    /**
     * Readiness and setup failure are separate callbacks, so an implementer waiting on setup must
     * handle both to learn how it ended.
     */
    void onReady(String json);
    void onSetupError(String json);
    void onPlaylist(String json);
    void onPlaylistItem(String json);
    void onPlay(String json);
    void onPause(String json);
    void onBuffer(String json);
    void onIdle(String json);
    void onError(String json);
    void onWarning(String json);
    void onSeek(String json);
    void onTime(String json);
    void onFullscreen(String json);
    void onLevels(String json);
    void onLevelsChanged(String json);
    void onVisualQuality(String json);
    void onAudioTracks(String json);
    void onAudioTrackChanged(String json);
    void onMute(String json);
    void onCaptionsList(String json);
    void onCaptionsChanged(String json);
    void onAdClick(String json);
    void onAdComplete(String json);
    void onAdSkipped(String json);
    void onAdError(String json);
    void onAdImpression(String json);
    void onAdTime(String json);
    void onAdBreakStart(String json);
    void onAdBreakEnd(String json);
    void onAdPause(String json);
    void onAdPlay(String json);
    void onAdSchedule(String json);
    void onMeta(String json);
    void onPlaylistComplete(String json);
    void onComplete(String json);
    void onBeforePlay(String json);
    void onBeforeComplete(String json);
    void onFirstFrame(String json);
    void onViewable(String json);
    void onAdViewableImpression(String json);
    /**
     * onSeek and onSeeked are distinct callbacks, as are onBeforeComplete, onComplete and
     * onPlaylistComplete. An implementer has to handle each one it needs.
     */
    void onSeeked(String json);
    void onDisplayClick(String json);
    void onAdRequest(String json);
    void onAdStarted(String json);
    void onRelatedOpen(String json);
    void onRelatedClose(String json);
    void onRelatedPlay(String json);
    void onSharingOpen(String json);
    void onSharingClose(String json);
    void onSharingClick(String json);
    void onControls(String json);
    void onBufferChange(String json);
    void onAdCompanions(String json);
    /**
     * The only typed parameter. Every other method gets unparsed JSON, so a change in payload
     * format affects the implementers, not this interface.
     */
    void onControlBarVisibilityChanged(boolean visible);
    void onPlaybackRateChanged(String json);
}
