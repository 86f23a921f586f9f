package com.longtailvideo.jwplayer.license;

import com.longtailvideo.jwplayer.license.validation.LicenseEdition;

/**
 * What the web player reports about the licence key it was given
 */
public final class LicenseInfo {
    private final LicenseEdition edition;
    private final String license;
    private final long expiration;

    public LicenseInfo(LicenseEdition edition, String license, long expiration) {
        this.edition = edition;
        this.license = license;
        this.expiration = expiration;
    }

    public LicenseEdition getEdition() {
        return edition;
    }
}
