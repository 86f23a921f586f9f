/*
 * Groups the open, close and click callbacks for sharing events; each interface has a single
 * method taking its event type, so lambdas fit.
 */
package com.longtailvideo.jwplayer.events.listeners;

import com.longtailvideo.jwplayer.events.SharingClickEvent;
import com.longtailvideo.jwplayer.events.SharingCloseEvent;
import com.longtailvideo.jwplayer.events.SharingOpenEvent;

public interface SharingPluginEvents {
    interface OnSharingOpenListener {
        void onSharingOpen(SharingOpenEvent event);
    }

    interface OnSharingCloseListener {
        void onSharingClose(SharingCloseEvent event);
    }

    interface OnSharingClickListener {
        void onSharingClick(SharingClickEvent event);
    }
}
