/*
 * Groups the three callback interfaces for related-content events; each has one method taking the
 * matching event, so any of them can be written as a lambda.
 */
package com.longtailvideo.jwplayer.events.listeners;

import com.longtailvideo.jwplayer.events.RelatedCloseEvent;
import com.longtailvideo.jwplayer.events.RelatedOpenEvent;
import com.longtailvideo.jwplayer.events.RelatedPlayEvent;

public interface RelatedPluginEvents {
    interface OnRelatedOpenListener {
        void onRelatedOpen(RelatedOpenEvent event);
    }

    interface OnRelatedCloseListener {
        void onRelatedClose(RelatedCloseEvent event);
    }

    interface OnRelatedPlayListener {
        void onRelatedPlay(RelatedPlayEvent event);
    }
}
