package com.dallalor.android.source;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;

// Puts a banner (320x50, or a 300x250 box) for an ad zone into a layout and requests its ad
public class AdViewHelper {

    public AdManagerAdView setupAdView(RelativeLayout layout, String adzone, Context context, Activity activity, boolean square300x250, String contentUrl) {
        AdManagerAdView adView = new AdManagerAdView(context);
        adView.setAdUnitId(adzone);
        adView.setAdSizes(square300x250 ? AdSize.MEDIUM_RECTANGLE : AdSize.BANNER);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layout.addView(adView, params);

        AdManagerAdRequest.Builder adRequest = new AdManagerAdRequest.Builder();
        adRequest.setContentUrl(contentUrl);
        adView.loadAd(adRequest.build());
        return adView;
    }
}
