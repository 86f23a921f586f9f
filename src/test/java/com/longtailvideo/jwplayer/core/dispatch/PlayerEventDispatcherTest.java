/*
 * Tests PlayerEventDispatcher through a PlayerEventForwarder bound to a main-looper Handler. The
 * forwarder takes JSON strings as the page's script sends them, parses them, and posts events that
 * reach listeners only when the looper is idled. The tests cover an error's exception being given
 * out once by its code, malformed JSON, and text tracks whose kinds are not caption types,
 * including how their protocol-relative file URLs are resolved.
 */
package com.longtailvideo.jwplayer.core.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.longtailvideo.jwplayer.events.CaptionsListEvent;
import com.longtailvideo.jwplayer.events.ErrorEvent;
import com.longtailvideo.jwplayer.events.PlaylistEvent;
import com.longtailvideo.jwplayer.events.TimeEvent;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayerEventDispatcherTest {
    /**
     * JUnit makes a new test instance per method, so each test gets its own dispatcher and
     * forwarder.
     */
    private final PlayerEventDispatcher dispatcher = new PlayerEventDispatcher();
    private final PlayerEventForwarder events = new PlayerEventForwarder(new Handler(Looper.getMainLooper()), dispatcher);
    private final List<ErrorEvent> errors = new ArrayList<>();

    @Test
    public void errorTakesItsExceptionOutOnce() {
        // The cast picks which listener type the lambda is registered as.
        dispatcher.addListener((VideoPlayerEvents.OnErrorListener) errors::add);
        IOException cause = new IOException("stream gone");
        // Registers the exception and returns the code the script sends back as
        // exceptionIdentifier.
        int code = dispatcher.errorCode(cause);
        String json = "{\"message\":\"Playback failed\",\"exceptionIdentifier\":" + code + "}";
        events.onError(json);
        // The same code sent a second time finds no exception, because the first lookup took it
        // out.
        events.onError(json);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Playback failed", errors.get(0).getMessage());
        assertSame(cause, errors.get(0).getException());
        assertNull(errors.get(1).getException());
        // A null exception gets code -1.
        assertEquals(-1, dispatcher.errorCode(null));
    }

    @Test
    public void badJsonGivesDefaultsOrNothing() {
        List<TimeEvent> times = new ArrayList<>();
        dispatcher.addListener((VideoPlayerEvents.OnTimeListener) times::add);
        dispatcher.addListener((VideoPlayerEvents.OnErrorListener) errors::add);
        // Truncated JSON still yields a TimeEvent, with position and duration at 0. Text that is
        // not JSON at all yields no error event.
        events.onTime("{\"position\":");
        events.onError("not json");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, times.get(0).getPosition(), 0);
        assertEquals(0, times.get(0).getDuration(), 0);
        assertTrue(errors.isEmpty());
    }

    // A text track of a kind the captions types don't name (subtitles, metadata) is still listed
    @Test
    public void trackOfAnotherKindIsListed() {
        List<CaptionsListEvent> captions = new ArrayList<>();
        List<PlaylistEvent> playlists = new ArrayList<>();
        dispatcher.addListener((VideoPlayerEvents.OnCaptionsListListener) captions::add);
        dispatcher.addListener((VideoPlayerEvents.OnPlaylistListener) playlists::add);
        // A file URL that starts with "//" is resolved to https, both in the captions list and in
        // a playlist item's tracks.
        events.onCaptionsList("{\"tracks\":[{\"file\":\"//cdn.example/en.vtt\",\"kind\":\"subtitles\"}]}");
        events.onPlaylist("{\"playlist\":[{\"tracks\":[{\"file\":\"//cdn.example/cues.vtt\",\"kind\":\"metadata\"}]}]}");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("https://cdn.example/en.vtt", captions.get(0).getTracks().get(0).getFile());
        assertEquals("https://cdn.example/cues.vtt", playlists.get(0).getPlaylist().get(0).getCaptions().get(0).getFile());
    }
}
