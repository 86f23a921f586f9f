/*
 * Receives license details and a ready signal from page script and hands them to one listener that
 * callers set on the public field. storeKeyInformation normalises the edition name, builds a
 * LicenseInfo, passes the edition and expiration to LicenseValidator.checkEdition, and only then
 * notifies the listener.
 */
package com.longtailvideo.jwplayer.core.dispatch;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.longtailvideo.jwplayer.license.LicenseInfo;
import com.longtailvideo.jwplayer.license.validation.LicenseEdition;
import com.longtailvideo.jwplayer.license.validation.LicenseValidator;

import java.util.Locale;

/**
 * Handles JS -> Java calls
 */
public final class LicenseBridge {
    private final Context context;
    /**
     * Must be assigned before script calls onReady or storeKeyInformation, since both dereference
     * it without a check.
     */
    public LicenseListener listener;

    public interface LicenseListener {
        void notifyReady();
        void onLicense(LicenseInfo license);
    }

    public LicenseBridge(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public final void storeKeyInformation(String edition, String license, long expiration) {
        // The legacy "ads" edition maps to LEGACY_ADS
        if (edition.toUpperCase(Locale.US).equals("ADS")) {
            // Example: "ads" or "Ads" upper-cases to ADS and is replaced here, so the lookup below
            // uses LEGACY_ADS.
            edition = "LEGACY_ADS";
        }
        LicenseEdition e = LicenseEdition.valueOf(edition.toUpperCase(Locale.US));
        LicenseInfo info = new LicenseInfo(e, license, expiration);
        // Runs before the listener is notified, so if this call throws, onLicense is never
        // reached.
        LicenseValidator.checkEdition(context, e, expiration);
        listener.onLicense(info);
    }

    @JavascriptInterface
    public final void onReady() {
        listener.notifyReady();
    }

    @JavascriptInterface
    public final void storeWebplayerVersion(final String version) {
        // The version is ignored
    }
}
