// Stand-in for the Google Mobile Ads SDK (not served): the error an ad load reports (here: every load, as nothing fills).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    /** The SDK's "no fill" code. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
