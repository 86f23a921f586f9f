/*
 * Collects the ad callback interfaces under one outer interface, so one import reaches them all.
 * Each nested interface declares a single method taking one event object, making it a functional
 * interface that a lambda or method reference can implement. Interfaces nested in an interface are
 * implicitly public and static, so they are used as AdvertisingEvents.OnAdClickListener with no
 * outer instance.
 */
package com.longtailvideo.jwplayer.events.listeners;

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
import com.longtailvideo.jwplayer.events.BeforeCompleteEvent;
import com.longtailvideo.jwplayer.events.BeforePlayEvent;

public interface AdvertisingEvents {
    interface OnAdClickListener {
        void onAdClick(AdClickEvent event);
    }

    interface OnAdCompleteListener {
        void onAdComplete(AdCompleteEvent event);
    }

    interface OnAdSkippedListener {
        void onAdSkipped(AdSkippedEvent event);
    }

    /**
     * AdErrorEvent offers getTag and getMessage, the two values a listener can read from it.
     */
    interface OnAdErrorListener {
        void onAdError(AdErrorEvent event);
    }

    interface OnAdImpressionListener {
        void onAdImpression(AdImpressionEvent event);
    }

    interface OnAdViewableImpressionListener {
        void onAdViewableImpression(AdViewableImpressionEvent event);
    }

    /**
     * Receives AdTimeEvent, whose only getter is getDuration, so through its public methods a
     * listener reads the duration but not the position.
     */
    interface OnAdTimeListener {
        void onAdTime(AdTimeEvent event);
    }

    interface OnAdBreakStartListener {
        void onAdBreakStart(AdBreakStartEvent event);
    }

    interface OnAdBreakEndListener {
        void onAdBreakEnd(AdBreakEndEvent event);
    }

    interface OnAdPauseListener {
        void onAdPause(AdPauseEvent event);
    }

    interface OnAdPlayListener {
        void onAdPlay(AdPlayEvent event);
    }

    /**
     * The before-play and before-complete callbacks sit with the ad listeners here, although their
     * event types carry no Ad prefix.
     */
    interface OnBeforePlayListener {
        void onBeforePlay(BeforePlayEvent event);
    }

    interface OnBeforeCompleteListener {
        void onBeforeComplete(BeforeCompleteEvent event);
    }

    interface OnAdRequestListener {
        void onAdRequest(AdRequestEvent event);
    }

    interface OnAdStartedListener {
        void onAdStarted(AdStartedEvent event);
    }

    interface OnAdCompanionsListener {
        void onAdCompanions(AdCompanionsEvent event);
    }

    interface OnAdScheduleListener {
        void onAdSchedule(AdScheduleEvent event);
    }
}
