/*
 * Lets page script report a safe-region JSON string and hands it, unparsed, to the listener's
 * handleSafeRegion on the handler's thread. The listener field must be set before the posted task
 * runs.
 */
package com.longtailvideo.jwplayer.core.dispatch;

import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.longtailvideo.jwplayer.core.PlayerCallbacks;

public final class SafeRegionBridge {
    private Handler handler;
    public PlayerCallbacks listener;

    public SafeRegionBridge(Handler handler) {
        this.handler = handler;
    }

    @JavascriptInterface
    public final void onSafeRegion(final String json) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.handleSafeRegion(json);
            }
        });
    }
}
