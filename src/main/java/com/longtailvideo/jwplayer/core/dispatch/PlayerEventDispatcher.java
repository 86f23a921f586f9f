/*
 * Receives player events as JSON strings, most through methods marked for the WebView script
 * bridge, turns each into a typed event object and hands it to every listener registered for that
 * event kind. Each event kind has its own listener set, which the overloaded addListener and
 * removeListener pairs fill and drain and the matching dispatch method reads, skipping null
 * entries. Most handlers parse with EventJsonParser, several build an empty event and ignore their
 * argument, and playlist and caption payloads pass through MediaItemProcessor before any listener
 * sees them. Errors take a two-step path: a caller first stores an exception under a code from
 * errorCode, and a later onError whose JSON carries that code as exceptionIdentifier takes the
 * exception back out and passes it to logError, which notifies the error listeners.
 */
package com.longtailvideo.jwplayer.core.dispatch;

import android.webkit.JavascriptInterface;

import androidx.collection.ArraySet;

import com.longtailvideo.jwplayer.core.PlayerEventListener;
import com.longtailvideo.jwplayer.processing.MediaItemProcessor;
import com.longtailvideo.jwplayer.events.AdBreakEndEvent;
import com.longtailvideo.jwplayer.events.AdBreakStartEvent;
import com.longtailvideo.jwplayer.events.AdClickEvent;
import com.longtailvideo.jwplayer.events.AdCompanionsEvent;
import com.longtailvideo.jwplayer.events.AdCompleteEvent;
import com.longtailvideo.jwplayer.events.AdErrorEvent;
import com.longtailvideo.jwplayer.events.AdImpressionEvent;
import com.longtailvideo.jwplayer.events.AdPauseEvent;
import com.longtailvideo.jwplayer.events.AdPlayEvent;
import com.longtailvideo.jwplayer.events.AdRequestEvent;
import com.longtailvideo.jwplayer.events.AdScheduleEvent;
import com.longtailvideo.jwplayer.events.AdSkippedEvent;
import com.longtailvideo.jwplayer.events.AdStartedEvent;
import com.longtailvideo.jwplayer.events.AdTimeEvent;
import com.longtailvideo.jwplayer.events.AdViewableImpressionEvent;
import com.longtailvideo.jwplayer.events.AudioTrackChangedEvent;
import com.longtailvideo.jwplayer.events.AudioTracksEvent;
import com.longtailvideo.jwplayer.events.BeforeCompleteEvent;
import com.longtailvideo.jwplayer.events.BeforePlayEvent;
import com.longtailvideo.jwplayer.events.BufferChangeEvent;
import com.longtailvideo.jwplayer.events.BufferEvent;
import com.longtailvideo.jwplayer.events.CaptionsChangedEvent;
import com.longtailvideo.jwplayer.events.CaptionsListEvent;
import com.longtailvideo.jwplayer.events.CompleteEvent;
import com.longtailvideo.jwplayer.events.ControlBarVisibilityEvent;
import com.longtailvideo.jwplayer.events.ControlsEvent;
import com.longtailvideo.jwplayer.events.DisplayClickEvent;
import com.longtailvideo.jwplayer.events.ErrorEvent;
import com.longtailvideo.jwplayer.events.FirstFrameEvent;
import com.longtailvideo.jwplayer.events.FullscreenEvent;
import com.longtailvideo.jwplayer.events.IdleEvent;
import com.longtailvideo.jwplayer.events.LevelsChangedEvent;
import com.longtailvideo.jwplayer.events.LevelsEvent;
import com.longtailvideo.jwplayer.events.MetaEvent;
import com.longtailvideo.jwplayer.events.MuteEvent;
import com.longtailvideo.jwplayer.events.PauseEvent;
import com.longtailvideo.jwplayer.events.PlayEvent;
import com.longtailvideo.jwplayer.events.PlaylistCompleteEvent;
import com.longtailvideo.jwplayer.events.PlaylistEvent;
import com.longtailvideo.jwplayer.events.PlaylistItemEvent;
import com.longtailvideo.jwplayer.events.ReadyEvent;
import com.longtailvideo.jwplayer.events.RelatedCloseEvent;
import com.longtailvideo.jwplayer.events.RelatedOpenEvent;
import com.longtailvideo.jwplayer.events.RelatedPlayEvent;
import com.longtailvideo.jwplayer.events.SeekEvent;
import com.longtailvideo.jwplayer.events.SeekedEvent;
import com.longtailvideo.jwplayer.events.SetupErrorEvent;
import com.longtailvideo.jwplayer.events.SharingClickEvent;
import com.longtailvideo.jwplayer.events.SharingCloseEvent;
import com.longtailvideo.jwplayer.events.SharingOpenEvent;
import com.longtailvideo.jwplayer.events.TimeEvent;
import com.longtailvideo.jwplayer.events.ViewableEvent;
import com.longtailvideo.jwplayer.events.VisualQualityEvent;
import com.longtailvideo.jwplayer.events.WarningEvent;
import com.longtailvideo.jwplayer.events.json.EventJsonParser;
import com.longtailvideo.jwplayer.events.listeners.AdvertisingEvents;
import com.longtailvideo.jwplayer.events.listeners.RelatedPluginEvents;
import com.longtailvideo.jwplayer.events.listeners.SharingPluginEvents;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;
import com.longtailvideo.jwplayer.media.captions.Caption;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both the registration side and the receiving side, so one instance is what listeners
 * are added to and what event calls arrive at; its only state is the listener sets, the exception
 * table and the counter that keys it.
 */
public final class PlayerEventDispatcher implements ListenerRegistry, PlayerEventListener {

    // Player core listeners
    private final Set<VideoPlayerEvents.OnWarningListener> warningListeners = new ArraySet<>();
    /**
     * Every listener set is an androidx ArraySet, which keeps one copy of each element by hashCode
     * and equals, accepts null, and iterates in order of sorted hash codes rather than insertion
     * order, so listeners of one kind are not called in the order they were registered.
     */
    private final Set<VideoPlayerEvents.OnReadyListener> readyListeners = new ArraySet<>();
    private final Set<VideoPlayerEvents.OnSetupErrorListener> setupErrorListeners = new ArraySet<>();
    private final Set<VideoPlayerEvents.OnPlaylistListener> playlistListeners = new ArraySet<>();
    private final Set<VideoPlayerEvents.OnPlaylistItemListener> playlistItemListeners = new ArraySet<>();
    private final Set<VideoPlayerEvents.OnPlayListener> playListeners = new ArraySet<>();
    private final Set<VideoPlayerEvents.OnPauseListener> pauseListeners = new ArraySet<>();
    private final Set<VideoPlayerEvents.OnBufferListener> bufferListeners = new ArraySet<>();
    private final Set<VideoPlayerEvents.OnIdleListener> idleListeners = new ArraySet<>();
    private final Set<VideoPlayerEvents.OnErrorListener> errorListeners = new ArraySet<>();
    private final Set<VideoPlayerEvents.OnSeekListener> seekListeners = new ArraySet<>();
    private final Set<VideoPlayerEvents.OnTimeListener> timeListeners = new ArraySet<>();
    private final Set<VideoPlayerEvents.OnFullscreenListener> fullscreenListeners = new ArraySet<>();
    private final Set<VideoPlayerEvents.OnLevelsListener> levelsListeners = new ArraySet<>();
    private final Set<VideoPlayerEvents.OnLevelsChangedListener> levelsChangedListeners = new ArraySet<>();
    private final Set<VideoPlayerEvents.OnVisualQualityListener> visualQualityListeners = new ArraySet<>();
    private final Set<VideoPlayerEvents.OnAudioTracksListener> audioTracksListeners = new ArraySet<>();
    private final Set<VideoPlayerEvents.OnAudioTrackChangedListener> audioTrackChangedListeners = new ArraySet<>();
    private final Set<VideoPlayerEvents.OnMuteListener> muteListeners = new ArraySet<>();
    private final Set<VideoPlayerEvents.OnCaptionsListListener> captionsListListeners = new ArraySet<>();
    private final Set<VideoPlayerEvents.OnCaptionsChangedListener> captionsChangedListeners = new ArraySet<>();
    private final Set<AdvertisingEvents.OnAdClickListener> adClickListeners = new ArraySet<>();
    private final Set<AdvertisingEvents.OnAdCompleteListener> adCompleteListeners = new ArraySet<>();
    private final Set<AdvertisingEvents.OnAdSkippedListener> adSkippedListeners = new ArraySet<>();
    private final Set<AdvertisingEvents.OnAdErrorListener> adErrorListeners = new ArraySet<>();
    private final Set<AdvertisingEvents.OnAdImpressionListener> adImpressionListeners = new ArraySet<>();
    private final Set<AdvertisingEvents.OnAdViewableImpressionListener> adViewableImpressionListeners = new ArraySet<>();
    private final Set<AdvertisingEvents.OnAdTimeListener> adTimeListeners = new ArraySet<>();
    private final Set<AdvertisingEvents.OnAdBreakStartListener> adBreakStartListeners = new ArraySet<>();
    private final Set<AdvertisingEvents.OnAdBreakEndListener> adBreakEndListeners = new ArraySet<>();
    private final Set<AdvertisingEvents.OnAdPauseListener> adPauseListeners = new ArraySet<>();
    private final Set<AdvertisingEvents.OnAdPlayListener> adPlayListeners = new ArraySet<>();
    private final Set<VideoPlayerEvents.OnMetaListener> metaListeners = new ArraySet<>();
    private final Set<VideoPlayerEvents.OnPlaylistCompleteListener> playlistCompleteListeners = new ArraySet<>();
    private final Set<VideoPlayerEvents.OnCompleteListener> completeListeners = new ArraySet<>();
    private final Set<AdvertisingEvents.OnBeforePlayListener> beforePlayListeners = new ArraySet<>();
    private final Set<AdvertisingEvents.OnBeforeCompleteListener> beforeCompleteListeners = new ArraySet<>();
    private final Set<VideoPlayerEvents.OnFirstFrameListener> firstFrameListeners = new ArraySet<>();
    private final Set<VideoPlayerEvents.OnViewableListener> viewableListeners = new ArraySet<>();
    private final Set<VideoPlayerEvents.OnSeekedListener> seekedListeners = new ArraySet<>();
    private final Set<VideoPlayerEvents.OnDisplayClickListener> displayClickListeners = new ArraySet<>();
    private final Set<AdvertisingEvents.OnAdRequestListener> adRequestListeners = new ArraySet<>();
    private final Set<AdvertisingEvents.OnAdStartedListener> adStartedListeners = new ArraySet<>();
    private final Set<VideoPlayerEvents.OnControlsListener> controlsListeners = new ArraySet<>();
    private final Set<VideoPlayerEvents.OnControlBarVisibilityListener> controlBarVisibilityListeners = new ArraySet<>();
    private final Set<VideoPlayerEvents.OnBufferChangeListener> bufferChangeListeners = new ArraySet<>();
    private final Set<AdvertisingEvents.OnAdCompanionsListener> adCompanionsListeners = new ArraySet<>();
    /**
     * Listeners in this set receive a bare float rather than an event object;
     * onPlaybackRateChanged is the only method that reads it.
     */
    private final Set<VideoPlayerEvents.OnPlaybackRateChangedListener> playbackRateChangedListeners = new ArraySet<>();
    private final Set<AdvertisingEvents.OnAdScheduleListener> adScheduleListeners = new ArraySet<>();

    // Plugin-specific listeners
    private final Set<RelatedPluginEvents.OnRelatedOpenListener> relatedOpenListeners = new ArraySet<>();
    /**
     * The plugin sets follow the same rules as the core sets above and are filled only through the
     * plugin listener overloads of addListener near the end of the class.
     */
    private final Set<RelatedPluginEvents.OnRelatedCloseListener> relatedCloseListeners = new ArraySet<>();
    private final Set<RelatedPluginEvents.OnRelatedPlayListener> relatedPlayListeners = new ArraySet<>();
    private final Set<SharingPluginEvents.OnSharingOpenListener> sharingOpenListeners = new ArraySet<>();
    private final Set<SharingPluginEvents.OnSharingCloseListener> sharingCloseListeners = new ArraySet<>();
    private final Set<SharingPluginEvents.OnSharingClickListener> sharingClickListeners = new ArraySet<>();

    // Exceptions stored under integer codes; an error event carrying a code takes its exception back out
    private final Map<Integer, Exception> exceptions = new HashMap<>();
    /**
     * Next key errorCode hands out; it starts at 0, grows by one for each stored exception and is
     * never moved back, so a code freed by onError is not handed out again.
     */
    private int exceptionCounter;

    // Listener Dispatch

    @Override
    @JavascriptInterface
    public final void onReady(String json) {
        // Parsing happens once, before the loop, whether or not any listener is registered, and
        // every listener then receives the same ReadyEvent instance; the other handlers below
        // share this shape.
        final ReadyEvent event = EventJsonParser.parseReadyEvent(json);
        for(final VideoPlayerEvents.OnReadyListener listener : readyListeners) {
            // Null entries can exist because addListener stores whatever it is given; skipping
            // them here keeps a null registration from raising a NullPointerException and cutting
            // delivery short.
            if (listener != null) {
                // An exception thrown by a listener is not caught, so it leaves onReady and the
                // listeners after it in iteration order are not called for this event.
                listener.onReady(event);
            }
        }
    }

    @Override
    @JavascriptInterface
    public final void onSetupError(String json) {
        // Setup error listeners are a separate set from the error listeners used by onError and
        // logError, so a setup failure reaches only the listeners added through the
        // OnSetupErrorListener overload.
        final SetupErrorEvent event = EventJsonParser.parseSetupErrorEvent(json);
        for(final VideoPlayerEvents.OnSetupErrorListener listener : setupErrorListeners) {
            if (listener != null) {
                listener.onSetupError(event);
            }
        }
    }

    @Override
    @JavascriptInterface
    public final void onPlaylist(String json) {
        // Unlike most handlers the payload is decoded by PlaylistItem.listFromJson rather than
        // EventJsonParser, and the event is built here around the resulting list.
        List<PlaylistItem> playlist = PlaylistItem.listFromJson(json);
        final PlaylistEvent event = new PlaylistEvent(playlist);
        // Every item goes through MediaItemProcessor before the listener loop starts, so listeners
        // only ever see processed items; the loop reads the list back from the event, so it covers
        // exactly what listeners will get.
        for (PlaylistItem item : event.getPlaylist()) {
            MediaItemProcessor.processPlaylistItem(item);
        }
        // Fan-out starts only after all items are processed; moving this loop above the processing
        // loop would hand listeners unprocessed items.
        for(final VideoPlayerEvents.OnPlaylistListener listener : playlistListeners) {
            if (listener != null) {
                listener.onPlaylist(event);
            }
        }
    }

    @Override
    @JavascriptInterface
    public final void onPlaylistItem(String json) {
        // A single item is parsed here, in contrast to the whole list handled by onPlaylist.
        final PlaylistItemEvent event = EventJsonParser.parsePlaylistItemEvent(json);
        // The item is processed before listeners run, matching onPlaylist, so both playlist paths
        // hand listeners items that went through MediaItemProcessor.
        MediaItemProcessor.processPlaylistItem(event.getPlaylistItem());
        for(final VideoPlayerEvents.OnPlaylistItemListener listener : playlistItemListeners) {
            if (listener != null) {
                listener.onPlaylistItem(event);
            }
        }
    }

    @Override
    @JavascriptInterface
    public final void onPlay(String json) {
        // Feeds content play listeners only; ad playback has its own set and handler in onAdPlay,
        // and the pre-play hook is onBeforePlay.
        final PlayEvent event = EventJsonParser.parsePlayEvent(json);
        for(final VideoPlayerEvents.OnPlayListener listener : playListeners) {
            if (listener != null) {
                listener.onPlay(event);
            }
        }
    }

    @Override
    @JavascriptInterface
    public final void onPause(String json) {
        // Content pause only; an ad pause is delivered by onAdPause to a separate set, so a
        // listener wanting both must register for both kinds.
        final PauseEvent event = EventJsonParser.parsePauseEvent(json);
        for(final VideoPlayerEvents.OnPauseListener listener : pauseListeners) {
            if (listener != null) {
                listener.onPause(event);
            }
        }
    }

    @Override
    @JavascriptInterface
    public final void onBuffer(String json) {
        // Buffer events and buffer-change events travel separately: this handler feeds
        // bufferListeners, while onBufferChange feeds bufferChangeListeners with a different event
        // type.
        final BufferEvent event = EventJsonParser.parseBufferEvent(json);
        for(final VideoPlayerEvents.OnBufferListener listener : bufferListeners) {
            if (listener != null) {
                listener.onBuffer(event);
            }
        }
    }

    @Override
    @JavascriptInterface
    public final void onIdle(String json) {
        // Same single parse and shared IdleEvent as the other handlers; the class keeps no
        // playback state of its own, so idle is only forwarded.
        final IdleEvent event = EventJsonParser.parseIdleEvent(json);
        for(final VideoPlayerEvents.OnIdleListener listener : idleListeners) {
            if (listener != null) {
                listener.onIdle(event);
            }
        }
    }

    @Override
    @JavascriptInterface
    public final void onError(String json) {
        // The JSON is read directly with org.json instead of EventJsonParser because besides the
        // message it carries the optional key of a stored exception.
        try {
            JSONObject jsonObject = new JSONObject(json);
            // optString with a fallback always yields a string, so the ErrorEvent built downstream
            // never gets a null message from this path; a missing field becomes the empty string.
            String message = jsonObject.optString("message", "");
            // -1 is the absent marker and matches the -1 errorCode returns for a null exception.
            // Example: after errorCode stored an exception under 0, the payload
            // {"message":"x","exceptionIdentifier":0} yields that exception, while leaving the
            // field out yields null.
            int exceptionKey = jsonObject.optInt("exceptionIdentifier", -1);

            // remove rather than get, so each stored exception is handed out once and leaves the
            // table; a second event with the same code, or a code that was never stored, gets
            // null. Delivery goes through logError so this path and direct logError calls build
            // the same ErrorEvent.
            logError(message, exceptionKey != -1 ? exceptions.remove(exceptionKey) : null);
        } catch (JSONException e) {
            // Malformed JSON is only printed; no ErrorEvent is sent to any listener for this call.
            e.printStackTrace();
        }
    }

    /**
     * Builds the WarningEvent from the message field alone, using the empty string when the field
     * is missing, and fans that one event out to the warning listeners.
     */
    @Override
    public void onWarning(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String message = jsonObject.optString("message", "");
            final WarningEvent event = new WarningEvent(message);
            for (final VideoPlayerEvents.OnWarningListener listener : warningListeners) {
                listener.onWarning(event);
            }
        } catch (JSONException e) {
            // A payload that is not valid JSON is printed and dropped, so no warning listener is
            // called for it.
            e.printStackTrace();
        }
    }

    /**
     * Callable directly with an exception in hand, bypassing the code table, and also the end
     * point of onError; the exception argument may be null and is passed into ErrorEvent as given.
     */
    @Override
    public final void logError(String message, Exception e) {
        final ErrorEvent event = new ErrorEvent(message, e);
        for(final VideoPlayerEvents.OnErrorListener listener : errorListeners) {
            if (listener != null) {
                listener.onError(event);
            }
        }
    }

    @Override
    @JavascriptInterface
    public final void onSeek(String json) {
        // Seek and seeked are separate kinds with separate sets: this handler feeds seekListeners,
        // while onSeeked feeds seekedListeners.
        final SeekEvent event = EventJsonParser.parseSeekEvent(json);
        for(final VideoPlayerEvents.OnSeekListener listener : seekListeners) {
            if (listener != null) {
                listener.onSeek(event);
            }
        }
    }

    @Override
    @JavascriptInterface
    public final void onTime(String json) {
        // One TimeEvent is parsed per call and shared by every time listener; the parse runs even
        // when the set is empty.
        final TimeEvent event = EventJsonParser.parseTimeEvent(json);
        for(final VideoPlayerEvents.OnTimeListener listener : timeListeners) {
            if (listener != null) {
                listener.onTime(event);
            }
        }
    }

    @Override
    @JavascriptInterface
    public final void onFullscreen(String json) {
        // The fullscreen state is reported only through the parsed event; this class stores none
        // of it, so listeners added later learn nothing until the next call.
        final FullscreenEvent event = EventJsonParser.parseFullscreenEvent(json);
        for(final VideoPlayerEvents.OnFullscreenListener listener : fullscreenListeners) {
            if (listener != null) {
                listener.onFullscreen(event);
            }
        }
    }

    @Override
    @JavascriptInterface
    public final void onLevels(String json) {
        // Levels and levels-changed are distinct kinds: this one delivers the parsed LevelsEvent,
        // while a change arrives through onLevelsChanged to its own set.
        final LevelsEvent event = EventJsonParser.parseLevelsEvent(json);
        for(final VideoPlayerEvents.OnLevelsListener listener : levelsListeners) {
            if (listener != null) {
                listener.onLevels(event);
            }
        }
    }

    @Override
    @JavascriptInterface
    public final void onLevelsChanged(String json) {
        // Feeds only levelsChangedListeners; a listener registered for OnLevelsListener does not
        // hear this event.
        final LevelsChangedEvent event = EventJsonParser.parseLevelsChangedEvent(json);
        for (final VideoPlayerEvents.OnLevelsChangedListener listener : levelsChangedListeners) {
            if (listener != null){
                listener.onLevelsChanged(event);
            }
        }
    }

    @Override
    @JavascriptInterface
    public final void onVisualQuality(String json) {
        // Parsed by parseVisualQualityEvent and handed unchanged to each visual quality listener
        // in hash order.
        final VisualQualityEvent event = EventJsonParser.parseVisualQualityEvent(json);
        for (final VideoPlayerEvents.OnVisualQualityListener listener : visualQualityListeners) {
            if (listener != null) {
                listener.onVisualQuality(event);
            }
        }
    }

    @Override
    @JavascriptInterface
    public final void onAudioTracks(String json) {
        // Audio track lists and audio track changes are separate kinds; this handler serves the
        // list, onAudioTrackChanged the change.
        final AudioTracksEvent event = EventJsonParser.parseAudioTracksEvent(json);
        for (final VideoPlayerEvents.OnAudioTracksListener listener : audioTracksListeners) {
            if (listener != null) {
                listener.onAudioTracks(event);
            }
        }
    }

    @Override
    @JavascriptInterface
    public final void onAudioTrackChanged(String json) {
        // Feeds only audioTrackChangedListeners; the track list listeners of onAudioTracks are not
        // called here.
        final AudioTrackChangedEvent event = EventJsonParser.parseAudioTrackChangedEvent(json);
        for (final VideoPlayerEvents.OnAudioTrackChangedListener listener : audioTrackChangedListeners) {
            if (listener != null) {
                listener.onAudioTrackChanged(event);
            }
        }
    }

    @Override
    @JavascriptInterface
    public final void onMute(String json) {
        // The mute state reaches listeners only through the parsed MuteEvent; nothing is cached
        // here for later registrants.
        final MuteEvent event = EventJsonParser.parseMuteEvent(json);
        for (final VideoPlayerEvents.OnMuteListener listener : muteListeners) {
            if (listener != null) {
                listener.onMute(event);
            }
        }
    }

    @Override
    @JavascriptInterface
    public final void onCaptionsList(String json) {
        // Like onPlaylist, the payload is decoded by a model class, Caption.listFromJson, and
        // wrapped here rather than parsed by EventJsonParser.
        List<Caption> captions = Caption.listFromJson(json);
        final CaptionsListEvent event = new CaptionsListEvent(captions);
        // The null check guards only MediaItemProcessor: when the event holds no track list
        // nothing is processed, yet the listeners below are still called with that event.
        if (event.getTracks() != null) {
            MediaItemProcessor.processCaptions(event.getTracks());
        }
        for (final VideoPlayerEvents.OnCaptionsListListener listener : captionsListListeners) {
            if (listener != null) {
                listener.onCaptionsList(event);
            }
        }
    }

    @Override
    @JavascriptInterface
    public final void onCaptionsChanged(String json) {
        // A caption change is a separate kind from the caption list; this handler feeds
        // captionsChangedListeners only.
        final CaptionsChangedEvent event = EventJsonParser.parseCaptionsChangedEvent(json);
        for (final VideoPlayerEvents.OnCaptionsChangedListener listener : captionsChangedListeners) {
            if (listener != null) {
                listener.onCaptionsChanged(event);
            }
        }
    }

    @Override
    @JavascriptInterface
    public final void onAdClick(String json) {
        // Ad click events go to their own set; the content display click in onDisplayClick is a
        // separate kind with no payload.
        final AdClickEvent event = EventJsonParser.parseAdClickEvent(json);
        for (final AdvertisingEvents.OnAdClickListener listener : adClickListeners) {
            if (listener != null) {
                listener.onAdClick(event);
            }
        }
    }

    @Override
    @JavascriptInterface
    public final void onAdComplete(String json) {
        // Ad completion reaches only adCompleteListeners; content completion is delivered by
        // onComplete to a different set.
        final AdCompleteEvent event = EventJsonParser.parseAdCompleteEvent(json);
        for (final AdvertisingEvents.OnAdCompleteListener listener : adCompleteListeners) {
            if (listener != null) {
                listener.onAdComplete(event);
            }
        }
    }

    @Override
    @JavascriptInterface
    public final void onAdSkipped(String json) {
        // Skipped ads produce their own event; the ad complete listeners are not called for a skip
        // by this handler.
        final AdSkippedEvent event = EventJsonParser.parseAdSkippedEvent(json);
        for(final AdvertisingEvents.OnAdSkippedListener listener : adSkippedListeners) {
            if (listener != null) {
                listener.onAdSkipped(event);
            }
        }
    }

    @Override
    @JavascriptInterface
    public final void onAdError(String json) {
        // Ad errors stay within the advertising listeners; unlike onError they do not go through
        // logError or the exception table.
        final AdErrorEvent event = EventJsonParser.parseAdErrorEvent(json);
        for (final AdvertisingEvents.OnAdErrorListener listener : adErrorListeners) {
            if (listener != null) {
                listener.onAdError(event);
            }
        }
    }

    @Override
    @JavascriptInterface
    public final void onAdImpression(String json) {
        // One parsed AdImpressionEvent is shared by every impression listener; viewable
        // impressions arrive through onAdViewableImpression instead.
        final AdImpressionEvent event = EventJsonParser.parseAdImpressionEvent(json);
        for(final AdvertisingEvents.OnAdImpressionListener listener : adImpressionListeners) {
            if (listener != null) {
                listener.onAdImpression(event);
            }
        }
    }

    @Override
    @JavascriptInterface
    public void onAdViewableImpression(String json) {
        // Viewable impressions have their own handler and set, separate from onAdImpression, so a
        // listener must register for each kind it wants.
        final AdViewableImpressionEvent event = EventJsonParser.parseAdViewableImpressionEvent(json);
        for(final AdvertisingEvents.OnAdViewableImpressionListener listener : adViewableImpressionListeners) {
            if (listener != null) {
                listener.onAdViewableImpression(event);
            }
        }
    }

    @Override
    @JavascriptInterface
    public final void onAdTime(String json) {
        // Ad time and content time are separate kinds; this handler feeds adTimeListeners, while
        // onTime feeds timeListeners.
        final AdTimeEvent event = EventJsonParser.parseAdTimeEvent(json);
        for(final AdvertisingEvents.OnAdTimeListener listener : adTimeListeners) {
            if (listener != null) {
                listener.onAdTime(event);
            }
        }
    }

    @Override
    @JavascriptInterface
    public final void onAdBreakStart(String json) {
        // Break start and break end are separate kinds with separate sets; this handler feeds only
        // the start listeners.
        final AdBreakStartEvent event = EventJsonParser.parseAdBreakStartEvent(json);
        for (final AdvertisingEvents.OnAdBreakStartListener listener : adBreakStartListeners) {
            if (listener != null) {
                listener.onAdBreakStart(event);
            }
        }
    }

    @Override
    @JavascriptInterface
    public final void onAdBreakEnd(String json) {
        // Feeds only adBreakEndListeners; the break start listeners of onAdBreakStart are not
        // called here.
        final AdBreakEndEvent event = EventJsonParser.parseAdBreakEndEvent(json);
        for(final AdvertisingEvents.OnAdBreakEndListener listener : adBreakEndListeners) {
            if (listener != null) {
                listener.onAdBreakEnd(event);
            }
        }
    }

    @Override
    @JavascriptInterface
    public final void onAdPause(String json) {
        // Ad pause is kept apart from content pause in onPause, so each reaches only its own
        // listener set.
        final AdPauseEvent event = EventJsonParser.parseAdPauseEvent(json);
        for(final AdvertisingEvents.OnAdPauseListener listener : adPauseListeners) {
            if (listener != null) {
                listener.onAdPause(event);
            }
        }
    }

    @Override
    @JavascriptInterface
    public final void onAdPlay(String json) {
        // Ad play is kept apart from content play in onPlay, so each reaches only its own listener
        // set.
        final AdPlayEvent event = EventJsonParser.parseAdPlayEvent(json);
        for(final AdvertisingEvents.OnAdPlayListener listener : adPlayListeners) {
            if (listener != null) {
                listener.onAdPlay(event);
            }
        }
    }

    @Override
    @JavascriptInterface
    public final void onAdSchedule(String json) {
        // The schedule payload is parsed into an AdScheduleEvent and shared by every schedule
        // listener.
        final AdScheduleEvent event = EventJsonParser.parseAdScheduleEvent(json);
        for(final AdvertisingEvents.OnAdScheduleListener listener : adScheduleListeners) {
            if (listener != null) {
                listener.onAdSchedule(event);
            }
        }
    }

    @Override
    @JavascriptInterface
    public final void onMeta(String json) {
        // Parsing is split from delivery so that dispatchMeta can also be fed a ready-made
        // MetaEvent.
        final MetaEvent event = EventJsonParser.parseMetaEvent(json);
        dispatchMeta(event);
    }

    /**
     * Public and not marked for the script bridge, so Java callers can deliver a MetaEvent without
     * first turning it into JSON; it skips null entries like every handler above.
     */
    public final void dispatchMeta(final MetaEvent event) {
        for(final VideoPlayerEvents.OnMetaListener listener : metaListeners) {
            if (listener != null) {
                listener.onMeta(event);
            }
        }
    }

    @Override
    @JavascriptInterface
    public final void onPlaylistComplete(String json) {
        // The json argument is ignored; a new PlaylistCompleteEvent carrying nothing from the
        // payload is built on each call.
        final PlaylistCompleteEvent event = new PlaylistCompleteEvent();
        for(final VideoPlayerEvents.OnPlaylistCompleteListener listener : playlistCompleteListeners) {
            if (listener != null) {
                listener.onPlaylistComplete(event);
            }
        }
    }

    @Override
    @JavascriptInterface
    public final void onComplete(String json) {
        // The json argument is ignored and a fresh CompleteEvent is built, so listeners learn only
        // that completion happened.
        final CompleteEvent event = new CompleteEvent();
        for(final VideoPlayerEvents.OnCompleteListener listener : completeListeners) {
            if (listener != null) {
                listener.onComplete(event);
            }
        }
    }

    @Override
    @JavascriptInterface
    public final void onBeforePlay(String json) {
        // Registered through the AdvertisingEvents listener type, yet like onComplete it ignores
        // its argument and builds an empty event.
        final BeforePlayEvent event = new BeforePlayEvent();
        for(final AdvertisingEvents.OnBeforePlayListener listener : beforePlayListeners) {
            if (listener != null) {
                listener.onBeforePlay(event);
            }
        }
    }

    @Override
    @JavascriptInterface
    public final void onBeforeComplete(String json) {
        // The argument is ignored here too; each call builds a new BeforeCompleteEvent shared by
        // all its listeners.
        final BeforeCompleteEvent event = new BeforeCompleteEvent();
        for(final AdvertisingEvents.OnBeforeCompleteListener listener : beforeCompleteListeners) {
            if (listener != null) {
                listener.onBeforeComplete(event);
            }
        }
    }

    @Override
    @JavascriptInterface
    public final void onFirstFrame(String json) {
        // Parsed by parseFirstFrameEvent and delivered once per call to every first-frame
        // listener.
        final FirstFrameEvent event = EventJsonParser.parseFirstFrameEvent(json);
        for(final VideoPlayerEvents.OnFirstFrameListener listener : firstFrameListeners) {
            if (listener != null) {
                listener.onFirstFrame(event);
            }
        }
    }

    @Override
    public void onViewable(String json) {
        // Parsed by parseViewableEvent and fanned out with the same null skipping as the other
        // handlers.
        final ViewableEvent event = EventJsonParser.parseViewableEvent(json);
        for (final VideoPlayerEvents.OnViewableListener listener : viewableListeners) {
            if (listener != null) {
                listener.onViewable(event);
            }
        }
    }

    @Override
    @JavascriptInterface
    public final void onSeeked(String json) {
        // Feeds only seekedListeners; the seek start listeners of onSeek are not called here.
        final SeekedEvent event = EventJsonParser.parseSeekedEvent(json);
        for(final VideoPlayerEvents.OnSeekedListener listener : seekedListeners) {
            if (listener != null) {
                listener.onSeeked(event);
            }
        }
    }

    @Override
    @JavascriptInterface
    public final void onDisplayClick(String json) {
        // The json argument is ignored; a display click carries no data from the payload into the
        // DisplayClickEvent.
        final DisplayClickEvent event = new DisplayClickEvent();
        for(final VideoPlayerEvents.OnDisplayClickListener listener : displayClickListeners) {
            if (listener != null) {
                listener.onDisplayClick(event);
            }
        }
    }

    @Override
    @JavascriptInterface
    public final void onAdRequest(String json) {
        // The ad request payload is parsed into an AdRequestEvent and shared by every request
        // listener.
        final AdRequestEvent event = EventJsonParser.parseAdRequestEvent(json);
        for(final AdvertisingEvents.OnAdRequestListener listener : adRequestListeners) {
            if (listener != null) {
                listener.onAdRequest(event);
            }
        }
    }

    @Override
    @JavascriptInterface
    public final void onAdStarted(String json) {
        // Ad started listeners get their own parsed event; impression and play listeners are not
        // called from this handler.
        final AdStartedEvent event = EventJsonParser.parseAdStartedEvent(json);
        for(final AdvertisingEvents.OnAdStartedListener listener : adStartedListeners) {
            if (listener != null) {
                listener.onAdStarted(event);
            }
        }
    }

    @Override
    @JavascriptInterface
    public final void onRelatedOpen(String json) {
        // Related plugin events are parsed like core events but go to the plugin sets declared
        // separately above.
        final RelatedOpenEvent event = EventJsonParser.parseRelatedOpenEvent(json);
        for(final RelatedPluginEvents.OnRelatedOpenListener listener : relatedOpenListeners) {
            if (listener != null) {
                listener.onRelatedOpen(event);
            }
        }
    }

    @Override
    @JavascriptInterface
    public final void onRelatedClose(String json) {
        // Feeds only relatedCloseListeners with the parsed RelatedCloseEvent.
        final RelatedCloseEvent event = EventJsonParser.parseRelatedCloseEvent(json);
        for(final RelatedPluginEvents.OnRelatedCloseListener listener : relatedCloseListeners) {
            if (listener != null) {
                listener.onRelatedClose(event);
            }
        }
    }

    @Override
    @JavascriptInterface
    public final void onRelatedPlay(String json) {
        // Feeds only relatedPlayListeners; content play listeners in onPlay are not called for a
        // related play.
        final RelatedPlayEvent event = EventJsonParser.parseRelatedPlayEvent(json);
        for(final RelatedPluginEvents.OnRelatedPlayListener listener : relatedPlayListeners) {
            if (listener != null) {
                listener.onRelatedPlay(event);
            }
        }
    }

    @Override
    @JavascriptInterface
    public final void onSharingOpen(String json) {
        // The json argument is ignored and an empty SharingOpenEvent is built; only the click
        // event of this plugin is parsed.
        final SharingOpenEvent event = new SharingOpenEvent();
        for(final SharingPluginEvents.OnSharingOpenListener listener : sharingOpenListeners) {
            if (listener != null) {
                listener.onSharingOpen(event);
            }
        }
    }

    @Override
    @JavascriptInterface
    public final void onSharingClose(String json) {
        // The argument is ignored here as well, so sharing close listeners get an event with
        // nothing from the payload.
        final SharingCloseEvent event = new SharingCloseEvent();
        for(final SharingPluginEvents.OnSharingCloseListener listener : sharingCloseListeners) {
            if (listener != null) {
                listener.onSharingClose(event);
            }
        }
    }

    @Override
    @JavascriptInterface
    public final void onSharingClick(String json) {
        // Unlike the open and close handlers above, the sharing click payload is parsed, so this
        // is the only sharing event carrying data.
        final SharingClickEvent event = EventJsonParser.parseSharingClickEvent(json);
        for(final SharingPluginEvents.OnSharingClickListener listener : sharingClickListeners) {
            if (listener != null) {
                listener.onSharingClick(event);
            }
        }
    }

    @Override
    @JavascriptInterface
    public void onControls(String json) {
        // Parsed by parseControlsEvent; control bar visibility is a separate kind handled by
        // onControlBarVisibilityChanged.
        final ControlsEvent event = EventJsonParser.parseControlsEvent(json);
        for(final VideoPlayerEvents.OnControlsListener listener : controlsListeners) {
            if (listener != null) {
                listener.onControls(event);
            }
        }
    }

    @Override
    @JavascriptInterface
    public void onBufferChange(String json) {
        // Feeds only bufferChangeListeners; buffering start goes through onBuffer to a different
        // set.
        final BufferChangeEvent event = EventJsonParser.parseBufferChangeEvent(json);
        for(final VideoPlayerEvents.OnBufferChangeListener listener : bufferChangeListeners) {
            if (listener != null) {
                listener.onBufferChange(event);
            }
        }
    }

    @Override
    @JavascriptInterface
    public void onAdCompanions(String json) {
        // Companion data is parsed once into an AdCompanionsEvent and shared by every companions
        // listener.
        final AdCompanionsEvent event = EventJsonParser.parseAdCompanionsEvent(json);
        for(final AdvertisingEvents.OnAdCompanionsListener listener : adCompanionsListeners) {
            if (listener != null) {
                listener.onAdCompanions(event);
            }
        }
    }

    @Override
    @JavascriptInterface
    public void onControlBarVisibilityChanged(boolean visible) {
        // Takes a boolean rather than JSON and wraps it directly, so no parsing step runs and none
        // can fail.
        final ControlBarVisibilityEvent event = new ControlBarVisibilityEvent(visible);
        for(final VideoPlayerEvents.OnControlBarVisibilityListener listener : controlBarVisibilityListeners) {
            if (listener != null) {
                listener.onControlBarVisibilityChanged(event);
            }
        }
    }

    @Override
    @JavascriptInterface
    public void onPlaybackRateChanged(String json) {
        // Listeners receive the float itself and no event object is built; how a malformed payload
        // is handled rests with parsePlaybackRate.
        float playbackRate = EventJsonParser.parsePlaybackRate(json);
        for(final VideoPlayerEvents.OnPlaybackRateChangedListener listener : playbackRateChangedListeners) {
            if (listener != null) {
                listener.onPlaybackRateChanged(playbackRate);
            }
        }
    }

    // Core Listener Registry

    /**
     * Add OnReadyListener
     * @param listener to register
     */
    @Override
    public void addListener(VideoPlayerEvents.OnReadyListener listener) {
        // Registering the same listener twice keeps a single entry, so it is still called once per
        // ready event; a null argument is stored and later skipped by onReady.
        readyListeners.add(listener);
    }

    /**
     * Remove OnReadyListener.
     * @param listener to unregister
     * @return true if removed
     */
    @Override
    public boolean removeListener(VideoPlayerEvents.OnReadyListener listener) {
        // Returns false when the listener was not in the set; lookup uses hashCode and equals, so
        // an equal but different object removes the registered one.
        return readyListeners.remove(listener);
    }

    /**
     * Add OnSetupErrorListener
     * @param listener to register
     */
    @Override
    public void addListener(VideoPlayerEvents.OnSetupErrorListener listener) {
        // A listener added here hears only onSetupError; errors from onError and logError go to
        // the OnErrorListener overload instead.
        setupErrorListeners.add(listener);
    }

    /**
     * Remove OnSetupErrorListener.
     * @param listener to unregister
     * @return true if removed
     */

    @Override
    public boolean removeListener(VideoPlayerEvents.OnSetupErrorListener listener) {
        // After this returns true, later onSetupError calls no longer reach the listener.
        return setupErrorListeners.remove(listener);
    }

    /**
     * Add OnPlaylistListener
     * @param listener to register
     */
    @Override
    public void addListener(VideoPlayerEvents.OnPlaylistListener listener) {
        // Playlist listeners added here receive items already processed by MediaItemProcessor in
        // onPlaylist.
        playlistListeners.add(listener);
    }

    /**
     * Remove OnPlaylistListener.
     * @param listener to unregister
     * @return true if removed
     */
    @Override
    public boolean removeListener(VideoPlayerEvents.OnPlaylistListener listener) {
        // Removing a listener that was never added leaves the set unchanged and returns false.
        return playlistListeners.remove(listener);
    }

    /**
     * Add OnPlaylistItemListener
     * @param listener to register
     */
    @Override
    public void addListener(VideoPlayerEvents.OnPlaylistItemListener listener) {
        // Item listeners get the processed item from onPlaylistItem, never a raw parse result.
        playlistItemListeners.add(listener);
    }

    /**
     * Remove OnPlaylistItemListener.
     * @param listener to unregister
     * @return true if removed
     */
    @Override
    public boolean removeListener(VideoPlayerEvents.OnPlaylistItemListener listener) {
        // Returns whether the set changed; a second removal of the same listener returns false.
        return playlistItemListeners.remove(listener);
    }

    /**
     * Add OnPlayListener
     * @param listener to register
     */
    @Override
    public void addListener(VideoPlayerEvents.OnPlayListener listener) {
        // Receives content play events only; ad play needs the AdvertisingEvents.OnAdPlayListener
        // overload.
        playListeners.add(listener);
    }

    /**
     * Remove OnPlayListener.
     * @param listener to unregister
     * @return true if removed
     */
    @Override
    public boolean removeListener(VideoPlayerEvents.OnPlayListener listener) {
        // Returns false when nothing matched; the set keeps its other listeners untouched.
        return playListeners.remove(listener);
    }

    /**
     * Add OnPauseListener
     * @param listener to register
     */
    @Override
    public void addListener(VideoPlayerEvents.OnPauseListener listener) {
        // Receives content pauses only; ad pauses need the OnAdPauseListener overload.
        pauseListeners.add(listener);
    }

    /**
     * Remove OnPauseListener.
     * @param listener to unregister
     * @return true if removed
     */

    @Override
    public boolean removeListener(VideoPlayerEvents.OnPauseListener listener) {
        // Returns false when the listener was absent; removal does not affect any other event
        // kind.
        return pauseListeners.remove(listener);
    }

    /**
     * Add OnBufferListener
     * @param listener to register
     */
    @Override
    public void addListener(VideoPlayerEvents.OnBufferListener listener) {
        // Receives onBuffer events only; buffer changes need the OnBufferChangeListener overload.
        bufferListeners.add(listener);
    }

    /**
     * Remove OnBufferListener.
     * @param listener to unregister
     * @return true if removed
     */
    @Override
    public boolean removeListener(VideoPlayerEvents.OnBufferListener listener) {
        // Removal from this set leaves any registration of the same object for other kinds in
        // place.
        return bufferListeners.remove(listener);
    }

    /**
     * Add OnIdleListener
     * @param listener to register
     */
    @Override
    public void addListener(VideoPlayerEvents.OnIdleListener listener) {
        // Duplicate registration keeps one entry, so onIdle calls this listener at most once per
        // event.
        idleListeners.add(listener);
    }

    /**
     * Remove OnIdleListener.
     * @param listener to unregister
     * @return true if removed
     */
    @Override
    public boolean removeListener(VideoPlayerEvents.OnIdleListener listener) {
        // Returns false for a listener that was never added.
        return idleListeners.remove(listener);
    }

    /**
     * Add OnErrorListener
     * @param listener to register
     */
    @Override
    public void addListener(VideoPlayerEvents.OnErrorListener listener) {
        // Error listeners hear both onError and direct logError calls, since onError routes
        // through logError.
        errorListeners.add(listener);
    }

    /**
     * Remove OnErrorListener.
     * @param listener to unregister
     * @return true if removed
     */
    @Override
    public boolean removeListener(VideoPlayerEvents.OnErrorListener listener) {
        // After removal, neither onError nor logError reaches this listener.
        return errorListeners.remove(listener);
    }

    /**
     * Add OnSeekListener
     * @param listener to register
     */
    @Override
    public void addListener(VideoPlayerEvents.OnSeekListener listener) {
        // Receives seek events only; the end of a seek arrives through the OnSeekedListener
        // overload.
        seekListeners.add(listener);
    }

    /**
     * Remove OnSeekListener.
     * @param listener to unregister
     * @return true if removed
     */
    @Override
    public boolean removeListener(VideoPlayerEvents.OnSeekListener listener) {
        // Returns false if the listener was not registered for seek events.
        return seekListeners.remove(listener);
    }

    /**
     * Add OnTimeListener
     * @param listener to register
     */
    @Override
    public void addListener(VideoPlayerEvents.OnTimeListener listener) {
        // Time listeners receive the one TimeEvent parsed per onTime call.
        timeListeners.add(listener);
    }

    /**
     * Remove OnTimeListener.
     * @param listener to unregister
     * @return true if removed
     */

    @Override
    public boolean removeListener(VideoPlayerEvents.OnTimeListener listener) {
        // Removal stops onTime delivery to this listener; ad time listeners are a separate set.
        return timeListeners.remove(listener);
    }

    /**
     * Add OnFullscreenListener
     * @param listener to register
     */
    @Override
    public void addListener(VideoPlayerEvents.OnFullscreenListener listener) {
        // The listener learns fullscreen changes only from onFullscreen calls made after it is
        // added.
        fullscreenListeners.add(listener);
    }

    /**
     * Remove OnFullscreenListener.
     * @param listener to unregister
     * @return true if removed
     */

    @Override
    public boolean removeListener(VideoPlayerEvents.OnFullscreenListener listener) {
        // Returns false when the listener was absent from the fullscreen set.
        return fullscreenListeners.remove(listener);
    }

    /**
     * Add OnLevelsListener
     * @param listener to register
     */
    @Override
    public void addListener(VideoPlayerEvents.OnLevelsListener listener) {
        // Receives level lists from onLevels; level changes need the OnLevelsChangedListener
        // overload.
        levelsListeners.add(listener);
    }

    /**
     * Remove OnLevelsListener.
     * @param listener to unregister
     * @return true if removed
     */

    @Override
    public boolean removeListener(VideoPlayerEvents.OnLevelsListener listener) {
        // Returns false when no equal listener was registered for levels.
        return levelsListeners.remove(listener);
    }

    /**
     * Add OnLevelsChangedListener
     * @param listener to register
     */
    @Override
    public void addListener(VideoPlayerEvents.OnLevelsChangedListener listener) {
        // Receives only onLevelsChanged events.
        levelsChangedListeners.add(listener);
    }

    /**
     * Remove OnLevelsChangedListener.
     * @param listener to unregister
     * @return true if removed
     */
    @Override
    public boolean removeListener(VideoPlayerEvents.OnLevelsChangedListener listener) {
        // Returns whether an equal listener was found and removed.
        return levelsChangedListeners.remove(listener);
    }

    /**
     * Add OnVisualQualityListener
     * @param listener to register
     */
    @Override
    public void addListener(VideoPlayerEvents.OnVisualQualityListener listener) {
        // Visual quality listeners receive the event parsed in onVisualQuality.
        visualQualityListeners.add(listener);
    }

    /**
     * Remove OnVisualQualityListener.
     * @param listener to unregister
     * @return true if removed
     */
    @Override
    public boolean removeListener(VideoPlayerEvents.OnVisualQualityListener listener) {
        // Returns false for an unregistered listener; the set is otherwise unchanged.
        return visualQualityListeners.remove(listener);
    }

    /**
     * Add OnAudioTracksListeners
     * @param listener to register
     */
    @Override
    public void addListener(VideoPlayerEvents.OnAudioTracksListener listener) {
        // Receives the track list from onAudioTracks; track changes need the
        // OnAudioTrackChangedListener overload.
        audioTracksListeners.add(listener);
    }

    /**
     * Remove OnAudioTracksListeners.
     * @param listener to unregister
     * @return true if removed
     */
    @Override
    public boolean removeListener(VideoPlayerEvents.OnAudioTracksListener listener) {
        // Returns false when the listener was not in the audio tracks set.
        return audioTracksListeners.remove(listener);
    }

    /**
     * Add OnMuteListener
     * @param listener to register
     */
    @Override
    public void addListener(VideoPlayerEvents.OnMuteListener listener) {
        // Mute listeners are told of changes only as onMute is called; no current state is
        // replayed on registration.
        muteListeners.add(listener);
    }

    /**
     * Remove OnMuteListener.
     * @param listener to unregister
     * @return true if removed
     */
    @Override
    public boolean removeListener(VideoPlayerEvents.OnMuteListener listener) {
        // Returns false if the listener was absent.
        return muteListeners.remove(listener);
    }

    /**
     * Add OnAudioTrackChangedListener
     * @param listener to register
     */
    @Override
    public void addListener(VideoPlayerEvents.OnAudioTrackChangedListener listener) {
        // Receives only onAudioTrackChanged events.
        audioTrackChangedListeners.add(listener);
    }

    /**
     * Remove OnAudioTrackChangedListener.
     * @param listener to unregister
     * @return true if removed
     */
    @Override
    public boolean removeListener(VideoPlayerEvents.OnAudioTrackChangedListener listener) {
        // Returns whether the listener was removed from the audio track changed set.
        return audioTrackChangedListeners.remove(listener);
    }

    /**
     * Add OnCaptionsListListener
     * @param listener to register
     */
    @Override
    public void addListener(VideoPlayerEvents.OnCaptionsListListener listener) {
        // Caption list listeners are called by onCaptionsList even when the event holds no track
        // list.
        captionsListListeners.add(listener);
    }

    /**
     * Remove OnCaptionsListListener.
     * @param listener to unregister
     * @return true if removed
     */

    @Override
    public boolean removeListener(VideoPlayerEvents.OnCaptionsListListener listener) {
        // Returns false when the listener was not registered for caption lists.
        return captionsListListeners.remove(listener);
    }

    /**
     * Receives only caption changes from onCaptionsChanged; a duplicate registration keeps one
     * entry.
     */
    @Override
    public void addListener(VideoPlayerEvents.OnCaptionsChangedListener listener) {
        captionsChangedListeners.add(listener);
    }

    /**
     * Returns false when the listener was not registered for caption changes.
     */
    @Override
    public boolean removeListener(VideoPlayerEvents.OnCaptionsChangedListener listener) {
        return captionsChangedListeners.remove(listener);
    }

    /**
     * Add OnAdClickListener
     * @param listener to register
     */
    @Override
    public void addListener(AdvertisingEvents.OnAdClickListener listener) {
        // Receives ad clicks only; a content display click needs the OnDisplayClickListener
        // overload.
        adClickListeners.add(listener);
    }

    /**
     * Remove OnAdClickListener.
     * @param listener to unregister
     * @return true if removed
     */
    @Override
    public boolean removeListener(AdvertisingEvents.OnAdClickListener listener) {
        // Returns false when the listener was absent from the ad click set.
        return adClickListeners.remove(listener);
    }

    /**
     * Add OnAdCompleteListener
     * @param listener to register
     */
    @Override
    public void addListener(AdvertisingEvents.OnAdCompleteListener listener) {
        // Receives ad completion only; content completion needs the
        // VideoPlayerEvents.OnCompleteListener overload.
        adCompleteListeners.add(listener);
    }

    /**
     * Remove OnAdCompleteListener.
     * @param listener to unregister
     * @return true if removed
     */
    @Override
    public boolean removeListener(AdvertisingEvents.OnAdCompleteListener listener) {
        // Returns false when nothing matched.
        return adCompleteListeners.remove(listener);
    }

    /**
     * Add OnAdSkippedListener
     * @param listener to register
     */
    @Override
    public void addListener(AdvertisingEvents.OnAdSkippedListener listener) {
        // Receives skipped ads from onAdSkipped.
        adSkippedListeners.add(listener);
    }

    /**
     * Remove OnAdSkippedListener.
     * @param listener to unregister
     * @return true if removed
     */
    @Override
    public boolean removeListener(AdvertisingEvents.OnAdSkippedListener listener) {
        // Returns whether the skip listener was removed.
        return adSkippedListeners.remove(listener);
    }

    /**
     * Add OnAdErrorListener
     * @param listener to register
     */
    @Override
    public void addListener(AdvertisingEvents.OnAdErrorListener listener) {
        // Ad error listeners are separate from the error listeners fed by logError.
        adErrorListeners.add(listener);
    }

    /**
     * Remove OnAdErrorListener.
     * @param listener to unregister
     * @return true if removed
     */

    @Override
    public boolean removeListener(AdvertisingEvents.OnAdErrorListener listener) {
        // Returns false when the listener was not registered for ad errors.
        return adErrorListeners.remove(listener);
    }

    /**
     * Add OnAdImpressionListener
     * @param listener to register
     */
    @Override
    public void addListener(AdvertisingEvents.OnAdImpressionListener listener) {
        // Receives impressions only; viewable impressions need their own overload.
        adImpressionListeners.add(listener);
    }

    /**
     * Remove OnAdImpressionListener.
     * @param listener to unregister
     * @return true if removed
     */
    @Override
    public boolean removeListener(AdvertisingEvents.OnAdImpressionListener listener) {
        // Returns false for an unregistered impression listener.
        return adImpressionListeners.remove(listener);
    }

    /**
     * Add OnAdTimeListener
     * @param listener to register
     */
    @Override
    public void addListener(AdvertisingEvents.OnAdTimeListener listener) {
        // Receives ad time events from onAdTime, apart from content time.
        adTimeListeners.add(listener);
    }

    /**
     * Remove OnAdTimeListener.
     * @param listener to unregister
     * @return true if removed
     */

    @Override
    public boolean removeListener(AdvertisingEvents.OnAdTimeListener listener) {
        // Returns false when the listener was absent.
        return adTimeListeners.remove(listener);
    }

    /**
     * Receives break start events only; break end needs the OnAdBreakEndListener overload.
     */
    @Override
    public void addListener(AdvertisingEvents.OnAdBreakStartListener listener) {
        adBreakStartListeners.add(listener);
    }

    /**
     * Returns false when the listener was not registered for break start.
     */
    @Override
    public boolean removeListener(AdvertisingEvents.OnAdBreakStartListener listener) {
        return adBreakStartListeners.remove(listener);
    }

    /**
     * Add OnAdBreakEndListener
     * @param listener to register
     */
    @Override
    public void addListener(AdvertisingEvents.OnAdBreakEndListener listener) {
        // Receives only onAdBreakEnd events.
        adBreakEndListeners.add(listener);
    }

    /**
     * Remove OnAdBreakEndListener.
     * @param listener to unregister
     * @return true if removed
     */
    @Override
    public boolean removeListener(AdvertisingEvents.OnAdBreakEndListener listener) {
        // Returns false when the listener was absent from the break end set.
        return adBreakEndListeners.remove(listener);
    }

    /**
     * Add OnAdPauseListener
     * @param listener to register
     */
    @Override
    public void addListener(AdvertisingEvents.OnAdPauseListener listener) {
        // Receives ad pauses only, not content pauses.
        adPauseListeners.add(listener);
    }

    /**
     * Remove OnAdPauseListener.
     * @param listener to unregister
     * @return true if removed
     */
    @Override
    public boolean removeListener(AdvertisingEvents.OnAdPauseListener listener) {
        // Returns whether the ad pause listener was removed.
        return adPauseListeners.remove(listener);
    }

    /**
     * Add OnAdPlayListener
     * @param listener to register
     */
    @Override
    public void addListener(AdvertisingEvents.OnAdPlayListener listener) {
        // Receives ad play only, not content play.
        adPlayListeners.add(listener);
    }

    /**
     * Remove OnAdPlayListener.
     * @param listener to unregister
     * @return true if removed
     */
    @Override
    public boolean removeListener(AdvertisingEvents.OnAdPlayListener listener) {
        // Returns false when the listener was not registered.
        return adPlayListeners.remove(listener);
    }

    /**
     * Add OnAdScheduleListener
     * @param listener to register
     */
    @Override
    public void addListener(AdvertisingEvents.OnAdScheduleListener listener) {
        // Receives the parsed schedule from onAdSchedule.
        adScheduleListeners.add(listener);
    }

    /**
     * Remove OnAdScheduleListener.
     * @param listener to unregister
     * @return true if removed
     */
    @Override
    public boolean removeListener(AdvertisingEvents.OnAdScheduleListener listener) {
        // Returns false when the listener was absent from the schedule set.
        return adScheduleListeners.remove(listener);
    }

    /**
     * Add OnMetaListener
     * @param listener to register
     */
    @Override
    public void addListener(VideoPlayerEvents.OnMetaListener listener) {
        // Meta listeners are reached both by onMeta and by direct dispatchMeta calls.
        metaListeners.add(listener);
    }

    /**
     * Remove OnMetaListener.
     * @param listener to unregister
     * @return true if removed
     */
    @Override
    public boolean removeListener(VideoPlayerEvents.OnMetaListener listener) {
        // After removal neither onMeta nor dispatchMeta reaches this listener.
        return metaListeners.remove(listener);
    }

    /**
     * Add OnPlaylistCompleteListener
     * @param listener to register
     */
    @Override
    public void addListener(VideoPlayerEvents.OnPlaylistCompleteListener listener) {
        // The event this listener gets carries nothing from the payload, since onPlaylistComplete
        // ignores its argument.
        playlistCompleteListeners.add(listener);
    }

    /**
     * Remove OnPlaylistCompleteListener.
     * @param listener to unregister
     * @return true if removed
     */
    @Override
    public boolean removeListener(VideoPlayerEvents.OnPlaylistCompleteListener listener) {
        // Returns false when the listener was not registered.
        return playlistCompleteListeners.remove(listener);
    }

    /**
     * Add OnCompleteListener
     * @param listener to register
     */
    @Override
    public void addListener(VideoPlayerEvents.OnCompleteListener listener) {
        // Receives an empty CompleteEvent on each onComplete call.
        completeListeners.add(listener);
    }

    /**
     * Remove OnCompleteListener.
     * @param listener to unregister
     * @return true if removed
     */

    @Override
    public boolean removeListener(VideoPlayerEvents.OnCompleteListener listener) {
        // Returns false when the listener was absent from the complete set.
        return completeListeners.remove(listener);
    }

    /**
     * Typed as an advertising listener, it receives the empty event built by onBeforePlay.
     */
    @Override
    public void addListener(AdvertisingEvents.OnBeforePlayListener listener) {
        beforePlayListeners.add(listener);
    }

    /**
     * Returns false when the listener was not registered for before-play.
     */
    @Override
    public boolean removeListener(AdvertisingEvents.OnBeforePlayListener listener) {
        return beforePlayListeners.remove(listener);
    }

    /**
     * Receives the empty event built by onBeforeComplete on each call.
     */
    @Override
    public void addListener(AdvertisingEvents.OnBeforeCompleteListener listener) {
        beforeCompleteListeners.add(listener);
    }

    /**
     * Returns false when the listener was absent.
     */
    @Override
    public boolean removeListener(AdvertisingEvents.OnBeforeCompleteListener listener) {
        return beforeCompleteListeners.remove(listener);
    }

    /**
     * Add OnFirstFrameListener
     * @param listener to register
     */
    @Override
    public void addListener(VideoPlayerEvents.OnFirstFrameListener listener) {
        // Receives the event parsed by onFirstFrame.
        firstFrameListeners.add(listener);
    }

    /**
     * Remove OnFirstFrameListener.
     * @param listener to unregister
     * @return true if removed
     */
    @Override
    public boolean removeListener(VideoPlayerEvents.OnFirstFrameListener listener) {
        // Returns false when nothing matched.
        return firstFrameListeners.remove(listener);
    }

    /**
     * Add OnViewableListener
     * @param listener to register
     */
    @Override
    public void addListener(VideoPlayerEvents.OnViewableListener listener) {
        // Receives the event parsed by onViewable.
        viewableListeners.add(listener);
    }

    /**
     * Remove OnViewableListener.
     * @param listener to unregister
     * @return true if removed
     */
    @Override
    public boolean removeListener(VideoPlayerEvents.OnViewableListener listener) {
        // Returns false when the listener was not in the viewable set.
        return viewableListeners.remove(listener);
    }

    /**
     * Add OnAdViewableImpressionListener
     * @param listener to register
     */
    @Override
    public void addListener(AdvertisingEvents.OnAdViewableImpressionListener listener) {
        // Receives viewable impressions only, not plain impressions.
        adViewableImpressionListeners.add(listener);
    }

    /**
     * Remove OnAdViewableImpressionListener.
     * @param listener to unregister
     * @return true if removed
     */
    @Override
    public boolean removeListener(AdvertisingEvents.OnAdViewableImpressionListener listener) {
        // Returns whether the listener was removed from the viewable impression set.
        return adViewableImpressionListeners.remove(listener);
    }

    /**
     * Add OnSeekedListener
     * @param listener to register
     */
    @Override
    public void addListener(VideoPlayerEvents.OnSeekedListener listener) {
        // Receives seek completion only; seek start needs the OnSeekListener overload.
        seekedListeners.add(listener);
    }

    /**
     * Remove OnSeekedListener.
     * @param listener to unregister
     * @return true if removed
     */
    @Override
    public boolean removeListener(VideoPlayerEvents.OnSeekedListener listener) {
        // Returns false when the listener was absent.
        return seekedListeners.remove(listener);
    }

    /**
     * Add OnDisplayClickListener
     * @param listener to register
     */
    @Override
    public void addListener(VideoPlayerEvents.OnDisplayClickListener listener) {
        // Receives an empty DisplayClickEvent per call, since onDisplayClick ignores its argument.
        displayClickListeners.add(listener);
    }

    /**
     * Remove OnDisplayClickListener.
     * @param listener to unregister
     * @return true if removed
     */
    @Override
    public boolean removeListener(VideoPlayerEvents.OnDisplayClickListener listener) {
        // Returns false when the listener was not registered.
        return displayClickListeners.remove(listener);
    }

    /**
     * Add OnAdRequestListener
     * @param listener to register
     */
    @Override
    public void addListener(AdvertisingEvents.OnAdRequestListener listener) {
        // Receives the parsed AdRequestEvent from onAdRequest.
        adRequestListeners.add(listener);
    }

    /**
     * Remove OnAdRequestListener.
     * @param listener to unregister
     * @return true if removed
     */
    @Override
    public boolean removeListener(AdvertisingEvents.OnAdRequestListener listener) {
        // Returns false when nothing matched.
        return adRequestListeners.remove(listener);
    }

    /**
     * Add OnAdStartedListener
     * @param listener to register
     */
    @Override
    public void addListener(AdvertisingEvents.OnAdStartedListener listener) {
        // Receives the parsed AdStartedEvent from onAdStarted.
        adStartedListeners.add(listener);
    }

    /**
     * Remove OnAdStartedListener.
     * @param listener to unregister
     * @return true if removed
     */
    @Override
    public boolean removeListener(AdvertisingEvents.OnAdStartedListener listener) {
        // Returns false when the listener was absent.
        return adStartedListeners.remove(listener);
    }

    /**
     * Receives onControls events; control bar visibility needs its own overload.
     */
    @Override
    public void addListener(VideoPlayerEvents.OnControlsListener listener) {
        controlsListeners.add(listener);
    }

    /**
     * Returns false when the listener was not registered for controls.
     */
    @Override
    public boolean removeListener(VideoPlayerEvents.OnControlsListener listener) {
        return controlsListeners.remove(listener);
    }

    /**
     * Receives the boolean-backed event built by onControlBarVisibilityChanged.
     */
    @Override
    public void addListener(VideoPlayerEvents.OnControlBarVisibilityListener listener) {
        controlBarVisibilityListeners.add(listener);
    }

    /**
     * Returns false when the listener was absent.
     */
    @Override
    public boolean removeListener(VideoPlayerEvents.OnControlBarVisibilityListener listener) {
        return controlBarVisibilityListeners.remove(listener);
    }

    /**
     * Receives buffer changes only, apart from onBuffer.
     */
    @Override
    public void addListener(VideoPlayerEvents.OnBufferChangeListener listener) {
        bufferChangeListeners.add(listener);
    }

    /**
     * Returns false when nothing matched.
     */
    @Override
    public boolean removeListener(VideoPlayerEvents.OnBufferChangeListener listener) {
        return bufferChangeListeners.remove(listener);
    }

    /**
     * Receives the parsed companions event from onAdCompanions.
     */
    @Override
    public void addListener(AdvertisingEvents.OnAdCompanionsListener listener) {
        adCompanionsListeners.add(listener);
    }

    /**
     * Returns false when the listener was not registered.
     */
    @Override
    public boolean removeListener(AdvertisingEvents.OnAdCompanionsListener listener) {
        return adCompanionsListeners.remove(listener);
    }

    /**
     * Plugin listener; receives the parsed event from onRelatedOpen.
     */
    @Override
    public void addListener(RelatedPluginEvents.OnRelatedOpenListener listener) {
        relatedOpenListeners.add(listener);
    }

    /**
     * Returns false when the listener was absent.
     */
    @Override
    public boolean removeListener(RelatedPluginEvents.OnRelatedOpenListener listener) {
        return relatedOpenListeners.remove(listener);
    }

    /**
     * Receives the parsed event from onRelatedClose.
     */
    @Override
    public void addListener(RelatedPluginEvents.OnRelatedCloseListener listener) {
        relatedCloseListeners.add(listener);
    }

    /**
     * Returns false when nothing matched.
     */
    @Override
    public boolean removeListener(RelatedPluginEvents.OnRelatedCloseListener listener) {
        return relatedCloseListeners.remove(listener);
    }

    /**
     * Receives related plays, kept apart from content play listeners.
     */
    @Override
    public void addListener(RelatedPluginEvents.OnRelatedPlayListener listener) {
        relatedPlayListeners.add(listener);
    }

    /**
     * Returns false when the listener was not registered.
     */
    @Override
    public boolean removeListener(RelatedPluginEvents.OnRelatedPlayListener listener) {
        return relatedPlayListeners.remove(listener);
    }

    /**
     * Receives an empty event, since onSharingOpen ignores its argument.
     */
    @Override
    public void addListener(SharingPluginEvents.OnSharingOpenListener listener) {
        sharingOpenListeners.add(listener);
    }

    /**
     * Returns false when the listener was absent.
     */
    @Override
    public boolean removeListener(SharingPluginEvents.OnSharingOpenListener listener) {
        return sharingOpenListeners.remove(listener);
    }

    /**
     * Receives an empty event, since onSharingClose ignores its argument.
     */
    @Override
    public void addListener(SharingPluginEvents.OnSharingCloseListener listener) {
        sharingCloseListeners.add(listener);
    }

    /**
     * Returns false when nothing matched.
     */
    @Override
    public boolean removeListener(SharingPluginEvents.OnSharingCloseListener listener) {
        return sharingCloseListeners.remove(listener);
    }

    /**
     * Receives the only sharing event parsed from its payload.
     */
    @Override
    public void addListener(SharingPluginEvents.OnSharingClickListener listener) {
        sharingClickListeners.add(listener);
    }

    /**
     * Returns false when the listener was not registered.
     */
    @Override
    public boolean removeListener(SharingPluginEvents.OnSharingClickListener listener) {
        return sharingClickListeners.remove(listener);
    }

    /**
     * Receives a bare float per onPlaybackRateChanged call rather than an event object.
     */
    @Override
    public void addListener(VideoPlayerEvents.OnPlaybackRateChangedListener listener) {
        playbackRateChangedListeners.add(listener);
    }

    /**
     * Returns false when the listener was absent.
     */
    @Override
    public boolean removeListener(VideoPlayerEvents.OnPlaybackRateChangedListener listener) {
        return playbackRateChangedListeners.remove(listener);
    }

    /**
     * Receives warnings built in onWarning from the message field.
     */
    @Override
    public void addListener(VideoPlayerEvents.OnWarningListener listener) {
        warningListeners.add(listener);
    }

    /**
     * Returns false when the listener was not registered for warnings.
     */
    @Override
    public boolean removeListener(VideoPlayerEvents.OnWarningListener listener) {
        return warningListeners.remove(listener);
    }

    /**
     * Allocate a code to store an exception.
     *
     * @param e exception you wish to store and pass to error event
     * @return integer code under which the exception is stored, or -1 for a null exception
     */
    @Override
    public final int errorCode(Exception e) {
        // A null exception yields -1 without touching the table or the counter, and onError reads
        // -1 as no exception, so the resulting ErrorEvent carries a null exception.
        if (e == null) return -1;
        // Example on a fresh instance: the first call stores at key 0 and the second at key 1; a
        // key leaves the table only when onError removes it.
        exceptions.put(exceptionCounter, e);
        // Post-increment returns the key just used and then advances the counter, so the next
        // exception gets a new key.
        return exceptionCounter++;
    }
}
