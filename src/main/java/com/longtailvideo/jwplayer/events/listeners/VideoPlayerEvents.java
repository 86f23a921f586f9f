package com.longtailvideo.jwplayer.events.listeners;

import com.longtailvideo.jwplayer.events.AudioTrackChangedEvent;
import com.longtailvideo.jwplayer.events.AudioTracksEvent;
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
import com.longtailvideo.jwplayer.events.SeekEvent;
import com.longtailvideo.jwplayer.events.SeekedEvent;
import com.longtailvideo.jwplayer.events.SetupErrorEvent;
import com.longtailvideo.jwplayer.events.TimeEvent;
import com.longtailvideo.jwplayer.events.ViewableEvent;
import com.longtailvideo.jwplayer.events.VisualQualityEvent;
import com.longtailvideo.jwplayer.events.WarningEvent;

/**
 * Gathers the core playback callbacks as nested single-method interfaces, one per notification
 * kind, covering setup, playlist, state, seeking, quality, audio, captions and UI changes. As
 * members of an interface they are implicitly public and static, and with one abstract method each
 * they can be implemented by lambdas. All but the playback-rate listener receive a dedicated event
 * object; that one gets the new rate as a raw float.
 */
public interface VideoPlayerEvents {
    interface OnWarningListener {
        void onWarning(WarningEvent event);
    }

    /**
     * ReadyEvent carries the setup time; OnSetupErrorListener below receives SetupErrorEvent,
     * whose getMessage gives the failure text.
     */
    interface OnReadyListener {
        void onReady(ReadyEvent event);
    }

    interface OnSetupErrorListener {
        void onSetupError(SetupErrorEvent event);
    }

    /**
     * PlaylistEvent.getPlaylist returns the list reference it was built with, so a listener that
     * edits it changes that shared list.
     */
    interface OnPlaylistListener {
        void onPlaylist(PlaylistEvent event);
    }

    interface OnPlaylistItemListener {
        void onPlaylistItem(PlaylistItemEvent event);
    }

    /**
     * Play, pause, buffer and idle listeners each get an event holding only the previous
     * PlayerState, with no field for the state being entered.
     */
    interface OnPlayListener {
        void onPlay(PlayEvent event);
    }

    interface OnPauseListener {
        void onPause(PauseEvent event);
    }

    interface OnBufferListener {
        void onBuffer(BufferEvent event);
    }

    interface OnIdleListener {
        void onIdle(IdleEvent event);
    }

    interface OnErrorListener {
        void onError(ErrorEvent event);
    }

    interface OnSeekListener {
        void onSeek(SeekEvent event);
    }

    /**
     * TimeEvent exposes getPosition and getDuration unchecked, so a progress ratio such as 30.0 /
     * 120.0 = 0.25 needs a guard against a zero duration.
     */
    interface OnTimeListener {
        void onTime(TimeEvent event);
    }

    interface OnFullscreenListener {
        void onFullscreen(FullscreenEvent event);
    }

    /**
     * Levels delivers the whole QualityLevel list, while levels-changed and visual-quality report
     * the current choice, the first as an int and the second with mode, reason and level.
     */
    interface OnLevelsListener {
        void onLevels(LevelsEvent event);
    }

    interface OnLevelsChangedListener {
        void onLevelsChanged(LevelsChangedEvent event);
    }

    interface OnVisualQualityListener {
        void onVisualQuality(VisualQualityEvent event);
    }

    interface OnAudioTracksListener {
        void onAudioTracks(AudioTracksEvent event);
    }

    interface OnAudioTrackChangedListener {
        void onAudioTrackChanged(AudioTrackChangedEvent event);
    }

    interface OnMuteListener {
        void onMute(MuteEvent event);
    }

    /**
     * Captions list and captions changed mirror the audio pair above: a list of tracks, then an
     * int for the current one.
     */
    interface OnCaptionsListListener {
        void onCaptionsList(CaptionsListEvent event);
    }

    interface OnCaptionsChangedListener {
        void onCaptionsChanged(CaptionsChangedEvent event);
    }

    interface OnMetaListener {
        void onMeta(MetaEvent event);
    }

    interface OnPlaylistCompleteListener {
        void onPlaylistComplete(PlaylistCompleteEvent event);
    }

    interface OnCompleteListener {
        void onComplete(CompleteEvent event);
    }

    interface OnFirstFrameListener {
        void onFirstFrame(FirstFrameEvent event);
    }

    interface OnViewableListener {
        void onViewable(ViewableEvent event);
    }

    interface OnSeekedListener {
        void onSeeked(SeekedEvent event);
    }

    interface OnDisplayClickListener {
        void onDisplayClick(DisplayClickEvent event);
    }

    interface OnControlsListener {
        void onControls(ControlsEvent event);
    }

    /**
     * The method name adds Changed, unlike its neighbours, so implementations must match
     * onControlBarVisibilityChanged exactly.
     */
    interface OnControlBarVisibilityListener {
        void onControlBarVisibilityChanged(ControlBarVisibilityEvent event);
    }

    interface OnBufferChangeListener {
        void onBufferChange(BufferChangeEvent event);
    }

    interface OnPlaybackRateChangedListener {
        void onPlaybackRateChanged(float playbackRate);
    }
}
