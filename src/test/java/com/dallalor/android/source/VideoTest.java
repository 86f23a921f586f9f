package com.dallalor.android.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;

import com.longtailvideo.jwplayer.JWPlayerView;
import com.longtailvideo.jwplayer.core.PlayerState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jws;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.security.Keys;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    // What the served setup file gives before any screen opens
    @Before
    public void setUp() {
        RuntimeEnvironment.getApplication().getSharedPreferences("GDM", 0).edit()
                .putString("ga_android_id", "UA-0000-1").putString("domainPrefix", "https://www.wdlr.example")
                .putString("vast_url_live", "https://ads.wdlr.example/vast?live=1&correlator=[timestamp]").apply();
        ((MainAppDelegate) RuntimeEnvironment.getApplication()).configureGA();
    }

    private static boolean logged(String tag, String text) {
        return ShadowLog.getLogs().stream().anyMatch(l -> l.tag.equals(tag) && l.msg.contains(text));
    }

    // A live stream button (its id is the channel) asks Syncbak's GraphQL API, with signed
    // tokens, for the live channels and loads the stream of the channel whose affiliation matches
    @Test
    public void liveStreamButtonLoadsTheChannelsStreamUrl() {
        Intent intent = new ActionHandler(RuntimeEnvironment.getApplication())
                .getSingleIntent("action_live_stream", "Live", "CW", "", "Home", "homepage", "", false);
        ViewVideoPlayer player = Robolectric.buildActivity(ViewVideoPlayer.class, intent).setup().get();

        Wait.until("the stream URL", () -> logged("Info 8", "URL Player uses:"));
        assertTrue(logged("Info 8", "URL Player uses: https://www.wdlr.example/live/wdlr2/master.m3u8"));
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(player.isFinishing());
    }

    // The API token: HS256 with the app's key id and secret, for the Syncbak audience, a day long,
    // naming this device (pref uuid) as a phone; the query signature token carries the body's MD5
    @Test
    public void tokensCarryTheDeviceAudienceAndQueryHash() throws Exception {
        new SyncbakAPIHelper(RuntimeEnvironment.getApplication(), "CBS");
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("GDM", 0);
        String secret = RuntimeEnvironment.getApplication().getString(R.string.syncBakBase64Secret);

        Method api = SyncbakAPIHelper.class.getDeclaredMethod("getAPIToken");
        Method signature = SyncbakAPIHelper.class.getDeclaredMethod("getQuerySignatureToken", String.class);
        api.setAccessible(true);
        signature.setAccessible(true);
        Jws<Claims> apiToken = Jwts.parserBuilder().setSigningKey(Keys.hmacShaKeyFor(secret.getBytes(StandardCharsets.UTF_8)))
                .build().parseClaimsJws((String) api.invoke(null));
        Jws<Claims> queryToken = Jwts.parserBuilder().setSigningKey(Keys.hmacShaKeyFor(secret.getBytes(StandardCharsets.UTF_8)))
                .build().parseClaimsJws((String) signature.invoke(null, "{\"query\": \"query { liveChannels { id } }\"}"));

        assertEquals("SYNCBAK_API_KEY", apiToken.getHeader().getKeyId());
        Claims claims = apiToken.getBody();
        assertEquals(prefs.getString("uuid", null), claims.get("deviceId"));
        assertEquals("https://syncbak-api.aws.syncbak.com", claims.getAudience());
        assertEquals(86400L, (claims.getExpiration().getTime() - claims.getIssuedAt().getTime()) / 1000);
        assertEquals(2, claims.get("deviceType"));
        assertEquals(300L, (queryToken.getBody().getExpiration().getTime() - queryToken.getBody().getIssuedAt().getTime()) / 1000);
        assertEquals(SyncbakAPIHelper.md5HexDigest("{\"query\": \"query { liveChannels { id } }\"}"), queryToken.getBody().get("hash"));
    }
}
