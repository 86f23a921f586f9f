/*
 * Converts between a track's position in the full format list and its position once unusable
 * formats are left out.
 */
package com.longtailvideo.jwplayer.player.tracks;

import com.google.android.exoplayer2.Format;

import java.util.List;

public interface TrackIndexSelector {
  int toFilteredIndex(List<Format> formats, int index, boolean filtering);

  int toTrackIndex(List<Format> formats, int index, boolean filtering);
}
