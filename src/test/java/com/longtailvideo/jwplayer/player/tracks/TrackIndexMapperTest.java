/*
 * Checks that the index mapper translates positions both ways between a full track list and the
 * sublist its filter keeps, and that a false last argument leaves positions as they are.
 */
package com.longtailvideo.jwplayer.player.tracks;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.google.android.exoplayer2.Format;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TrackIndexMapperTest {
    /**
     * Only the language is set, so the filter's choice rests on it alone.
     */
    private static Format track(String language) {
        return new Format.Builder().setLanguage(language).build();
    }

    // Tracks: en, (no language), "unknown", es; the known-language list is en, es
    @Test
    public void mapsBetweenAllTracksAndKnownLanguages() {
        List<Format> tracks = Arrays.asList(track("en"), track(null), track("unknown"), track("es"));
        TrackIndexSelector mapper = new TrackIndexMapper(new KnownLanguageFilter());

        assertEquals(0, mapper.toFilteredIndex(tracks, 0, true));
        // Tracks 1 and 2 are dropped, so es at position 3 is the second kept track, giving
        // filtered index 1.
        assertEquals(1, mapper.toFilteredIndex(tracks, 3, true));
        assertEquals(0, mapper.toTrackIndex(tracks, 0, true));
        assertEquals(3, mapper.toTrackIndex(tracks, 1, true));
        assertEquals(3, mapper.toFilteredIndex(tracks, 3, false));
        assertEquals(1, mapper.toTrackIndex(tracks, 1, false));
    }
}
