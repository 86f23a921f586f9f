/*
 * Declares a registry through which callers attach and detach player event listeners, with one
 * overloaded addListener/removeListener pair per listener interface and two error helpers. The
 * pairs cover playback events from VideoPlayerEvents, advertising events from AdvertisingEvents
 * and plugin events from RelatedPluginEvents and SharingPluginEvents. The order of the pairs has
 * no meaning, so a new event type can go anywhere as long as both methods of its pair are
 * declared. Which overload runs is chosen at compile time from the static type of the argument,
 * not from the runtime class of the listener.
 */
package com.longtailvideo.jwplayer.core.dispatch;

import com.longtailvideo.jwplayer.events.listeners.AdvertisingEvents;
import com.longtailvideo.jwplayer.events.listeners.RelatedPluginEvents;
import com.longtailvideo.jwplayer.events.listeners.SharingPluginEvents;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;

/**
 * Implementations must supply every pair below. If the declared type of an argument implements two
 * of these listener interfaces, the call is ambiguous, so the caller has to cast it to the
 * interface it means, for example (VideoPlayerEvents.OnPlayListener) listener to register it for
 * play events.
 */
public interface ListenerRegistry {
    /**
     * Each remover returns a boolean and each adder returns nothing. What the boolean reports, and
     * whether adding the same listener twice registers it twice, are left to the implementation.
     */
    public boolean removeListener(VideoPlayerEvents.OnReadyListener listener);
    public void addListener(VideoPlayerEvents.OnReadyListener listener);

    public boolean removeListener(VideoPlayerEvents.OnSetupErrorListener listener);
    public void addListener(VideoPlayerEvents.OnSetupErrorListener listener);

    public boolean removeListener(VideoPlayerEvents.OnPlaylistListener listener);
    public void addListener(VideoPlayerEvents.OnPlaylistListener listener);

    public boolean removeListener(VideoPlayerEvents.OnPlaylistItemListener listener);
    public void addListener(VideoPlayerEvents.OnPlaylistItemListener listener);

    /**
     * Play, pause, buffer and idle are separate interfaces with separate overloads, so an object
     * that wants all four state changes must be passed four times, once through each overload.
     */
    public boolean removeListener(VideoPlayerEvents.OnPlayListener listener);
    public void addListener(VideoPlayerEvents.OnPlayListener listener);

    public boolean removeListener(VideoPlayerEvents.OnPauseListener listener);
    public void addListener(VideoPlayerEvents.OnPauseListener listener);

    public boolean removeListener(VideoPlayerEvents.OnBufferListener listener);
    public void addListener(VideoPlayerEvents.OnBufferListener listener);

    public boolean removeListener(VideoPlayerEvents.OnIdleListener listener);
    public void addListener(VideoPlayerEvents.OnIdleListener listener);

    public boolean removeListener(VideoPlayerEvents.OnErrorListener listener);
    public void addListener(VideoPlayerEvents.OnErrorListener listener);

    public boolean removeListener(VideoPlayerEvents.OnWarningListener listener);
    public void addListener(VideoPlayerEvents.OnWarningListener listener);

    public boolean removeListener(VideoPlayerEvents.OnSeekListener listener);
    public void addListener(VideoPlayerEvents.OnSeekListener listener);

    public boolean removeListener(VideoPlayerEvents.OnTimeListener listener);
    public void addListener(VideoPlayerEvents.OnTimeListener listener);

    public boolean removeListener(VideoPlayerEvents.OnFullscreenListener listener);
    public void addListener(VideoPlayerEvents.OnFullscreenListener listener);

    public boolean removeListener(VideoPlayerEvents.OnLevelsListener listener);
    public void addListener(VideoPlayerEvents.OnLevelsListener listener);

    public boolean removeListener(VideoPlayerEvents.OnLevelsChangedListener listener);
    public void addListener(VideoPlayerEvents.OnLevelsChangedListener listener);

    public boolean removeListener(VideoPlayerEvents.OnVisualQualityListener listener);
    public void addListener(VideoPlayerEvents.OnVisualQualityListener listener);

    public boolean removeListener(VideoPlayerEvents.OnAudioTracksListener listener);
    public void addListener(VideoPlayerEvents.OnAudioTracksListener listener);

    public boolean removeListener(VideoPlayerEvents.OnAudioTrackChangedListener listener);
    public void addListener(VideoPlayerEvents.OnAudioTrackChangedListener listener);

    public boolean removeListener(VideoPlayerEvents.OnMuteListener listener);
    public void addListener(VideoPlayerEvents.OnMuteListener listener);

    public boolean removeListener(VideoPlayerEvents.OnCaptionsListListener listener);
    public void addListener(VideoPlayerEvents.OnCaptionsListListener listener);

    public boolean removeListener(VideoPlayerEvents.OnCaptionsChangedListener listener);
    public void addListener(VideoPlayerEvents.OnCaptionsChangedListener listener);

    /**
     * Advertising listeners start here. Later pairs switch back and forth between
     * VideoPlayerEvents and AdvertisingEvents, so the nested class in each parameter type, not the
     * position in this list, tells which event family a pair belongs to.
     */
    public boolean removeListener(AdvertisingEvents.OnAdClickListener listener);
    public void addListener(AdvertisingEvents.OnAdClickListener listener);

    public boolean removeListener(AdvertisingEvents.OnAdCompleteListener listener);
    public void addListener(AdvertisingEvents.OnAdCompleteListener listener);

    public boolean removeListener(AdvertisingEvents.OnAdSkippedListener listener);
    public void addListener(AdvertisingEvents.OnAdSkippedListener listener);

    public boolean removeListener(AdvertisingEvents.OnAdErrorListener listener);
    public void addListener(AdvertisingEvents.OnAdErrorListener listener);

    public boolean removeListener(AdvertisingEvents.OnAdImpressionListener listener);
    public void addListener(AdvertisingEvents.OnAdImpressionListener listener);

    public boolean removeListener(AdvertisingEvents.OnAdTimeListener listener);
    public void addListener(AdvertisingEvents.OnAdTimeListener listener);

    public boolean removeListener(AdvertisingEvents.OnAdBreakStartListener listener);
    public void addListener(AdvertisingEvents.OnAdBreakStartListener listener);

    public boolean removeListener(AdvertisingEvents.OnAdBreakEndListener listener);
    public void addListener(AdvertisingEvents.OnAdBreakEndListener listener);

    public boolean removeListener(AdvertisingEvents.OnAdPauseListener listener);
    public void addListener(AdvertisingEvents.OnAdPauseListener listener);

    public boolean removeListener(AdvertisingEvents.OnAdPlayListener listener);
    public void addListener(AdvertisingEvents.OnAdPlayListener listener);

    public boolean removeListener(AdvertisingEvents.OnAdScheduleListener listener);
    public void addListener(AdvertisingEvents.OnAdScheduleListener listener);

    public boolean removeListener(VideoPlayerEvents.OnMetaListener listener);
    public void addListener(VideoPlayerEvents.OnMetaListener listener);

    public boolean removeListener(VideoPlayerEvents.OnPlaylistCompleteListener listener);
    public void addListener(VideoPlayerEvents.OnPlaylistCompleteListener listener);

    public boolean removeListener(VideoPlayerEvents.OnCompleteListener listener);
    public void addListener(VideoPlayerEvents.OnCompleteListener listener);

    /**
     * The before-play and before-complete listeners belong to AdvertisingEvents even though they
     * sit among playback pairs.
     */
    public boolean removeListener(AdvertisingEvents.OnBeforePlayListener listener);
    public void addListener(AdvertisingEvents.OnBeforePlayListener listener);

    public boolean removeListener(AdvertisingEvents.OnBeforeCompleteListener listener);
    public void addListener(AdvertisingEvents.OnBeforeCompleteListener listener);

    /**
     * An implementer adding a new event type must declare both the adder and the remover, so that
     * every listener that can be added can also be removed.
     */
    public boolean removeListener(VideoPlayerEvents.OnFirstFrameListener listener);
    public void addListener(VideoPlayerEvents.OnFirstFrameListener listener);

    public boolean removeListener(VideoPlayerEvents.OnViewableListener listener);
    public void addListener(VideoPlayerEvents.OnViewableListener listener);

    public boolean removeListener(AdvertisingEvents.OnAdViewableImpressionListener listener);
    public void addListener(AdvertisingEvents.OnAdViewableImpressionListener listener);

    public boolean removeListener(VideoPlayerEvents.OnSeekedListener listener);
    public void addListener(VideoPlayerEvents.OnSeekedListener listener);

    public boolean removeListener(VideoPlayerEvents.OnBufferChangeListener listener);
    public void addListener(VideoPlayerEvents.OnBufferChangeListener listener);

    public boolean removeListener(VideoPlayerEvents.OnDisplayClickListener listener);
    public void addListener(VideoPlayerEvents.OnDisplayClickListener listener);

    public boolean removeListener(VideoPlayerEvents.OnControlsListener listener);
    public void addListener(VideoPlayerEvents.OnControlsListener listener);

    /**
     * These pairs take AdvertisingEvents types, and the compiler checks the nested interface type,
     * so a listener written for a VideoPlayerEvents interface cannot be passed here.
     */
    public boolean removeListener(AdvertisingEvents.OnAdRequestListener listener);
    public void addListener(AdvertisingEvents.OnAdRequestListener listener);

    public boolean removeListener(AdvertisingEvents.OnAdStartedListener listener);
    public void addListener(AdvertisingEvents.OnAdStartedListener listener);

    public boolean removeListener(AdvertisingEvents.OnAdCompanionsListener listener);
    public void addListener(AdvertisingEvents.OnAdCompanionsListener listener);

    /**
     * Related and sharing plugin listeners come from their own event classes, and each needs its
     * own add call like the core listeners.
     */
    public boolean removeListener(RelatedPluginEvents.OnRelatedOpenListener listener);
    public void addListener(RelatedPluginEvents.OnRelatedOpenListener listener);

    public boolean removeListener(RelatedPluginEvents.OnRelatedCloseListener listener);
    public void addListener(RelatedPluginEvents.OnRelatedCloseListener listener);

    public boolean removeListener(RelatedPluginEvents.OnRelatedPlayListener listener);
    public void addListener(RelatedPluginEvents.OnRelatedPlayListener listener);

    public boolean removeListener(SharingPluginEvents.OnSharingOpenListener listener);
    public void addListener(SharingPluginEvents.OnSharingOpenListener listener);

    public boolean removeListener(SharingPluginEvents.OnSharingCloseListener listener);
    public void addListener(SharingPluginEvents.OnSharingCloseListener listener);

    public boolean removeListener(SharingPluginEvents.OnSharingClickListener listener);
    public void addListener(SharingPluginEvents.OnSharingClickListener listener);

    public boolean removeListener(VideoPlayerEvents.OnControlBarVisibilityListener listener);
    public void addListener(VideoPlayerEvents.OnControlBarVisibilityListener listener);

    public boolean removeListener(VideoPlayerEvents.OnPlaybackRateChangedListener listener);
    public void addListener(VideoPlayerEvents.OnPlaybackRateChangedListener listener);

    /**
     * Maps a caught exception to an int error code. The interface fixes no values, so any code a
     * caller relies on comes from the implementing class.
     */
    int errorCode(Exception cause);

    /**
     * Takes both a message and the exception so an implementation can record context alongside the
     * cause. The interface does not say whether e may be null.
     */
    void logError(String message, Exception e);
}
