/*
 * Wraps a list of AudioTrack entries, keeping the caller's list reference rather than a copy.
 */
package com.longtailvideo.jwplayer.events;

import com.longtailvideo.jwplayer.media.audio.AudioTrack;

import java.util.List;

public class AudioTracksEvent {
    private final List<AudioTrack> tracks;

    public AudioTracksEvent(List<AudioTrack> tracks) {
        this.tracks = tracks;
    }
}
