package com.dallalor.android.source;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;

// Puts the ad of an ad zone (a 320x50 banner, or the 300x250 box) into its holder on a screen
public class AdViewHelper {

    public AdManagerAdView setupAdView(RelativeLayout holder, String adzone, Context context, Activity activity, boolean square300x250, String contentUrl) {
        AdManagerAdView adView = new AdManagerAdView(context);
        adView.setAdUnitId(adzone);
        adView.setAdSizes(square300x250 ? AdSize.MEDIUM_RECTANGLE : AdSize.BANNER);
        holder.addView(adView);
        adView.loadAd(new AdManagerAdRequest.Builder().setContentUrl(contentUrl).build());
        return adView;
    }
}
