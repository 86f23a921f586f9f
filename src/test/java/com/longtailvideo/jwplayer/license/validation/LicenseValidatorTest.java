/*
 * Tests LicenseValidator. The first test reports each edition string through
 * LicenseBridge.storeKeyInformation and collects the resulting LicenseInfo objects with a
 * listener. It then checks every LicenseFeature against each edition and builds a string of + and
 * - so that a single assertEquals compares the whole table. The second test checks which features
 * getRequiredFeatures asks of a config with and without an ad schedule.
 */
package com.longtailvideo.jwplayer.license.validation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.longtailvideo.jwplayer.configuration.PlayerConfig;
import com.longtailvideo.jwplayer.core.dispatch.LicenseBridge;
import com.longtailvideo.jwplayer.license.LicenseInfo;
import com.longtailvideo.jwplayer.media.ads.AdBreak;
import com.longtailvideo.jwplayer.media.ads.AdSource;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LicenseValidatorTest {
    private final Context context = RuntimeEnvironment.getApplication();

    // The editions the player reports through the bridge, and what each may use
    @Test
    public void eachFeatureRefusesTheEditionsBelowIt() {
        List<LicenseInfo> reported = new ArrayList<>();
        LicenseBridge bridge = new LicenseBridge(context);
        // The listener field is set directly. notifyReady is left empty because only reported
        // licenses matter here.
        bridge.listener = new LicenseBridge.LicenseListener() {
            @Override
            public void notifyReady() {
            }

            @Override
            public void onLicense(LicenseInfo license) {
                reported.add(license);
            }
        };
        String[] editions = {"invalid", "free", "premium", "platinum", "enterprise", "ads"};
        for (String edition : editions) {
            // Each call reports one LicenseInfo, in the order of the array.
            bridge.storeKeyInformation(edition, "", 0L);
        }
        // rows follow editions; columns SETUP, CASTING, ADS, DRM, RECOMMENDATIONS
        String expected = "----- " + "+---- " + "++--- " + "+++-- " + "+++++ " + "+++++ ";
        // One row per reported edition, with one character per feature in LicenseFeature.values()
        // order. For example, "free" passes only SETUP, which gives "+---- ".
        StringBuilder actual = new StringBuilder();
        for (LicenseInfo info : reported) {
            for (LicenseFeature feature : LicenseFeature.values()) {
                actual.append(LicenseValidator.checkFeature(context, feature, info.getEdition()) ? '+' : '-');
            }
            actual.append(' ');
        }
        // The "ads" string is reported as LEGACY_ADS, and its row allows every feature.
        assertEquals(LicenseEdition.LEGACY_ADS, reported.get(5).getEdition());
        assertEquals(expected, actual.toString());
    }

    @Test
    public void adsInThePlaylistRequireTheAdsFeature() {
        PlaylistItem item = new PlaylistItem();
        // A single pre-roll break from an IMA source.
        item.setAdSchedule(Collections.singletonList(new AdBreak("pre", AdSource.IMA, "https://ads.example/vast")));
        PlayerConfig config = new PlayerConfig.Builder().playlist(Collections.singletonList(item)).build();

        // The ad schedule requires exactly ADS. A config with no playlist requires no feature.
        assertArrayEquals(new LicenseFeature[]{LicenseFeature.ADS}, LicenseValidator.getRequiredFeatures(config));
        assertEquals(0, LicenseValidator.getRequiredFeatures(new PlayerConfig.Builder().build()).length);
    }
}
