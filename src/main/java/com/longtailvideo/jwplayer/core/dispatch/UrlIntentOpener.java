/*
 * Opens a link by parsing it as an intent URI and starting an activity for it, and logs instead of
 * throwing when the string cannot be parsed or no app can handle it.
 */
package com.longtailvideo.jwplayer.core.dispatch;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.longtailvideo.jwplayer.events.listeners.WindowOpenHandler;

import java.net.URISyntaxException;

/**
 * Handles opening a url by using startActivity
 */
public final class UrlIntentOpener implements WindowOpenHandler {
    private Context context;

    public UrlIntentOpener(Context context) {
        this.context = context;
    }

    @Override
    public final void openWindow(String href) {
        try {
            Intent intent = Intent.parseUri(href, 0);
            // Adding the browsable category and clearing any component and selector taken from the
            // URI means the system picks a browsable handler rather than a target named in the
            // string.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            context.startActivity(intent);
        } catch (URISyntaxException e) {
            Log.e("JWPlayerSDK", "Invalid URI: " + e.getMessage());
            e.printStackTrace();
        } catch (ActivityNotFoundException e) {
            Log.e("JWPlayerSDK", "No app opens: " + href);
        }
    }
}
