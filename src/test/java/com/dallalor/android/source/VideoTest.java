package com.dallalor.android.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.comscore.Analytics;

import com.longtailvideo.jwplayer.JWPlayerView;
import com.longtailvideo.jwplayer.core.PlayerState;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    // What the served setup file gives before any screen opens
    @Before
    public void setUp() {
        // apply updates the in-memory preferences at once, so configureGA sees these values.
        RuntimeEnvironment.getApplication().getSharedPreferences("GDM", Context.MODE_PRIVATE).edit()
                .putString("ga_android_id", "UA-0000-1").putString("domainPrefix", "https://www.wdlr.example")
                .putString("vast_url_live", "https://ads.wdlr.example/vast?live=1&correlator=[timestamp]").apply();
        ((MainAppDelegate) RuntimeEnvironment.getApplication()).configureGA();
    }

    private static final String PLAYLIST = "https://www.wdlr.example/templates/json_video_playlist?id=news";

    private static ViewVideoPlaylistJW openPlaylist() {
        Intent intent = new ActionHandler(RuntimeEnvironment.getApplication())
                .getSingleIntent("action_video_gallery", "Video", PLAYLIST, "", "home", "video", "", false);
        ViewVideoPlaylistJW playlist = Robolectric.buildActivity(ViewVideoPlaylistJW.class, intent).setup().get();
        // The loading view is hidden once the feed has been listed.
        Wait.until("the playlist", () -> playlist.findViewById(R.id.loadingView).getVisibility() == View.GONE);
        layOut(playlist.findViewById(R.id.recycler_view));
        return playlist;
    }

    private static void layOut(RecyclerView list) {
        // Gives the list an exact 1080x1920 size so its rows get positions. Without it, getChildAt
        // and the taps at fixed coordinates have nothing laid out to hit.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    // Taps the first row; the next screen started, if any
    private static Intent tapFirstRow(ViewVideoPlaylistJW playlist) {
        RecyclerView list = playlist.findViewById(R.id.recycler_view);
        long now = SystemClock.uptimeMillis();
        // The point (100, 50) is within the first row of the laid-out list.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 50, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 50, 0));
        // Null when the tap started no activity.
        return shadowOf(playlist).getNextStartedActivity();
    }

    private static Intent liveStream(String channel) {
        return new ActionHandler(RuntimeEnvironment.getApplication())
                .getSingleIntent("action_live_stream", "Live", channel, "", "home", "homepage", "", false);
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class, so a field declared in a superclass
        // throws NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    private static boolean logged(String tag, String text) {
        // The tag must match exactly; the message need only contain the text.
        return ShadowLog.getLogs().stream().anyMatch(l -> l.tag.equals(tag) && l.msg.contains(text));
    }

    // A video button lists the playlist feed's ready videos (one still transcoding is left out)
    // above the Outbrain footer
    @Test
    public void videoButtonListsThePlaylistFeed() {
        RecyclerView list = openPlaylist().findViewById(R.id.recycler_view);

        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Storms roll through the valley", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals("Friday night football highlights", ((TextView) list.getChildAt(1).findViewById(R.id.title)).getText().toString());
    }

    // HD is the mp4 with the most kbps, SD the one with the fewest (other formats are
    // skipped), captions are the VTT track, and the pre-roll tag is the video's vast_url, else its program
    @Test
    public void renditionsCaptionsAndAdTagPerVideo() {
        List<ViewVideoPlaylistJW.VideoItem> videos = openPlaylist().videoItemArray;

        assertEquals("https://www.wdlr.example/video/88231/3000.mp4", videos.get(0).video_url_hd);
        assertEquals("https://www.wdlr.example/video/88231/600.mp4", videos.get(0).video_url_sd);
        assertEquals("https://www.wdlr.example/video/88231/captions.vtt", videos.get(0).caption_url);
        // The first video has its own ad tag. The second has none, so its category falls back to
        // its program.
        assertTrue(videos.get(0).category.startsWith("https://ads.wdlr.example/vast"));
        assertEquals("https://www.wdlr.example/video/88197/2500.mp4", videos.get(1).video_url_hd);
        assertEquals("https://www.wdlr.example/video/88197/800.mp4", videos.get(1).video_url_sd);
        assertNull(videos.get(1).caption_url);
        assertEquals("Sports", videos.get(1).category);
    }

    // Tapping a video opens the player with its extras: the player item gets the HD and SD files,
    // the VTT captions and a pre-roll whose tag has its cache buster; comScore gets the clip's labels.
    // The player's licence check then refuses setup (no key: the INVALID edition, for setup and ads);
    // the app has no setup-error handling, so the screen stays open on a player that never plays.
    @Test
    public void tappedVideoSetsUpThePlayerUntilTheLicenceRefusal() throws Exception {
        Intent tapped = tapFirstRow(openPlaylist());
        assertEquals(ViewVideoPlayer.class.getName(), tapped.getComponent().getClassName());

        ViewVideoPlayer player = Robolectric.buildActivity(ViewVideoPlayer.class, tapped).setup().get();
        JWPlayerView view = player.findViewById(R.id.playerView);
        // The licence refusal puts the player into ERROR, and by then the playlist item has been
        // built.
        Wait.until("the setup refusal", () -> view.getState() == PlayerState.ERROR);

        // The item is read from the view's private config, since it is checked only after setup
        // was refused.
        PlaylistItem item = VideoTest.<List<PlaylistItem>>field(field(view, "config"), "playlist").get(0);
        assertEquals("https://www.wdlr.example/video/88231/3000.mp4", item.getSources().get(0).getFile());
        assertEquals("https://www.wdlr.example/video/88231/600.mp4", item.getSources().get(1).getFile());
        assertEquals("https://www.wdlr.example/video/88231/captions.vtt", item.getCaptions().get(0).getFile());
        // The tag must end with "correlator=" and exactly six digits, the filled-in cache buster.
        assertTrue(((String) field(item.getAdSchedule().get(0), "tag")).matches(".*correlator=\\d{6}"));
        // The last view event is the one sent for the tapped clip.
        Map<String, String> labels = Analytics.getViewEvents().get(Analytics.getViewEvents().size() - 1);
        assertEquals("88231", labels.get("ns_st_ci"));
        assertEquals("95000", labels.get("ns_st_cl"));
        assertEquals("2026-12-10", labels.get("ns_st_ddt"));
        // Exactly two refusals are logged, one for setup and one for ads.
        assertEquals(2, ShadowLog.getLogs().stream().filter(l -> l.tag.equals("LICENSE ERROR") && l.msg.endsWith("INVALID")).count());
        assertFalse(player.isFinishing());
    }

    // A live stream button (its id is the channel) asks Syncbak's GraphQL API, with signed
    // tokens, for the live channels and loads the stream of the channel whose affiliation matches
    @Test
    public void liveStreamButtonLoadsTheChannelsStreamUrl() {
        ViewVideoPlayer player = Robolectric.buildActivity(ViewVideoPlayer.class, liveStream("CW")).setup().get();

        // Waits for the stream lookup to log its URL, then checks which URL it was.
        Wait.until("the stream URL", () -> logged("Info 8", "URL Player uses:"));
        assertTrue(logged("Info 8", "URL Player uses: https://www.wdlr.example/live/wdlr2/master.m3u8"));
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(player.isFinishing());
    }

    // Pulling to refresh lists the feed once more in place of the old list (not after it; the
    // Outbrain view moves to the new footer row), and a tap opens one player, not one per showing
    @Test
    public void pullToRefreshListsTheFeedOnceAndATapOpensOnePlayer() throws Exception {
        ViewVideoPlaylistJW playlist = openPlaylist();
        SwipeRefreshLayout swipe = playlist.findViewById(R.id.refresh_layout);
        swipe.setRefreshing(true);
        // setRefreshing(true) does not call the listener, so the refresh is started by calling the
        // private listener directly.
        VideoTest.<SwipeRefreshLayout.OnRefreshListener>field(swipe, "mListener").onRefresh();
        Wait.until("the refresh", () -> !swipe.isRefreshing());
        RecyclerView list = playlist.findViewById(R.id.recycler_view);
        layOut(list);

        assertEquals(3, list.getAdapter().getItemCount());
        assertNotNull(tapFirstRow(playlist));
        // A second poll finds nothing, so the tap queued exactly one started activity.
        assertNull(shadowOf(playlist).getNextStartedActivity());
    }

    // A channel Syncbak doesn't list gets the screen's live video error, not a crash or an old stream
    @Test
    public void liveStreamOfAnUnlistedChannelShowsTheError() {
        Robolectric.buildActivity(ViewVideoPlayer.class, liveStream("ABC")).setup();

        Wait.until("the error", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString()
                .contains("There was an issue finding the live stream URL"));
    }

    // Leaving the live stream before Syncbak answers (the lookup held until the screen is gone)
    // builds no player on the closed screen, so no ad context calls start for it
    @Test
    public void leavingTheLiveStreamBeforeItsLookupEndsBuildsNoPlayer() {
        CountDownLatch held = new CountDownLatch(1);
        // Occupies the serial executor so the lookup queued by the screen cannot run until the
        // latch is released.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                held.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        // The screen is destroyed while the lookup is still held.
        Robolectric.buildActivity(ViewVideoPlayer.class, liveStream("CW")).setup().pause().stop().destroy();
        held.countDown();
        AtomicBoolean lookupEnded = new AtomicBoolean();
        // The serial executor runs tasks in order, so this marker runs only after the lookup has
        // finished.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> lookupEnded.set(true));
        Wait.until("the lookup", lookupEnded::get);
        // Runs whatever the lookup posted back to the main thread before checking that no URL was
        // used.
        ShadowLooper.idleMainLooper();

        assertFalse(logged("Info 8", "URL Player uses:"));
    }
}
