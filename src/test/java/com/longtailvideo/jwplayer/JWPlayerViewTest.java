/*
 * Robolectric tests for JWPlayerView and JWPlayerSupportFragment, run under a plain Application.
 * setUp builds the player through the XML constructor and makes it the content view of a bare
 * activity. The tests reach the player's WebView as its first child and call its JavaScript
 * interface and client callbacks directly. They then idle the main looper so that posted events
 * reach listeners, and check fullscreen orientation, link handling and how the fragment's player
 * is made again.
 */
package com.longtailvideo.jwplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.longtailvideo.jwplayer.configuration.PlayerConfig;
import com.longtailvideo.jwplayer.core.PlayerState;
import com.longtailvideo.jwplayer.core.dispatch.PlayerEventForwarder;
import com.longtailvideo.jwplayer.events.FullscreenEvent;
import com.longtailvideo.jwplayer.events.TimeEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain Application is used so that the tests run without the app's own application class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JWPlayerViewTest {
    private Activity activity;
    private JWPlayerView player;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the XML constructor, as a layout inflates it
        player = new JWPlayerView(activity, Robolectric.buildAttributeSet().build());
        // The player is set as the content view, so it is attached to an activity whose requested
        // orientation can be read.
        activity.setContentView(player);
    }

    private WebView webView() {
        // The player's WebView is expected to be its first child. The tests rely on this.
        return (WebView) player.getChildAt(0);
    }

    private void idle() {
        // Runs everything posted to the main looper, which is how player events reach listeners.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void scriptEventReachesListenersOnTheMainThread() {
        List<TimeEvent> kept = new ArrayList<>();
        player.addOnTimeListener(kept::add);

        // The object registered under EVENTS_INTERFACE is a PlayerEventForwarder, so the test can
        // call it as the page's script would.
        PlayerEventForwarder events = (PlayerEventForwarder) shadowOf(webView())
                .getJavascriptInterface(JWPlayerView.EVENTS_INTERFACE);
        // Called here from the test thread with a JSON payload. The event is posted, not delivered
        // directly.
        events.onTime("{\"position\":12.5,\"duration\":60}");
        assertTrue(kept.isEmpty()); // delivered on the main thread, not the script's
        idle();

        assertEquals(1, kept.size());
        assertEquals(12.5, kept.get(0).getPosition(), 0);
        assertEquals(60, kept.get(0).getDuration(), 0);
    }

    @Test
    public void fullscreenTurnsToLandscapeAndIsReported() {
        List<FullscreenEvent> events = new ArrayList<>();
        player.addOnFullscreenListener(events::add);
        player.setFullscreen(true, true);
        idle();

        assertTrue(player.getFullscreen());
        assertTrue(events.get(0).getFullscreen());
        // Going fullscreen asks the host activity for sensor-driven landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void linkFromThePlayerOpensInTheBrowser() {
        WebView webView = webView();
        // Returning true keeps the link out of the player's WebView, which starts an intent
        // instead.
        assertTrue(shadowOf(webView).getWebViewClient()
                .shouldOverrideUrlLoading(webView, "https://www.example.com/story?id=7"));

        // The intent is read from the application's shadow, which sees the activity started.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://www.example.com/story?id=7", intent.getDataString());
        assertTrue(intent.hasCategory(Intent.CATEGORY_BROWSABLE));
    }

    // A link no installed app opens is left, not a crash
    @Test
    public void linkNoAppOpensIsLeftAlone() {
        // Makes a start with no matching app throw ActivityNotFoundException.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        WebView webView = webView();
        // Still true with no exception, so the player absorbs the failure.
        assertTrue(shadowOf(webView).getWebViewClient()
                .shouldOverrideUrlLoading(webView, "nosuchapp://open?id=7"));
    }

    // The player fragment's view made again (back from the back stack) destroys the old WebView;
    // the activity recreated keeps the fragment's config, so its new player is set up (and refused)
    @Test
    public void supportFragmentsPlayerIsMadeAgainWithItsConfig() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentManager fragments = controller.get().getSupportFragmentManager();
        JWPlayerSupportFragment fragment = JWPlayerSupportFragment.newInstance(new PlayerConfig.Builder().build());
        // commitNow creates the fragment's view synchronously, so its first WebView can be read at
        // once.
        fragments.beginTransaction().add(android.R.id.content, fragment, "player").commitNow();
        WebView first = (WebView) fragment.getPlayer().getChildAt(0);
        // Replacing the fragment with a back-stack entry destroys its view but keeps the fragment.
        // Popping then creates the view again.
        fragments.beginTransaction().replace(android.R.id.content, new Fragment()).addToBackStack(null).commit();
        fragments.executePendingTransactions();
        fragments.popBackStackImmediate();

        assertNotSame(first, fragment.getPlayer().getChildAt(0));
        assertTrue(shadowOf(first).wasDestroyCalled());

        // recreate destroys the activity and restores the fragment, with its arguments, under the
        // "player" tag.
        controller.recreate();
        idle();
        JWPlayerSupportFragment recreated = (JWPlayerSupportFragment) controller.get().getSupportFragmentManager().findFragmentByTag("player");
        assertEquals(PlayerState.ERROR, recreated.getPlayer().getState());
    }
}
