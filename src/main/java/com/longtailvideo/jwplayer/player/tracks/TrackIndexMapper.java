package com.longtailvideo.jwplayer.player.tracks;

import com.google.android.exoplayer2.Format;

import java.util.List;

public final class TrackIndexMapper implements TrackIndexSelector {
  private final FormatFilter filter;

  public TrackIndexMapper(FormatFilter filter) {
    this.filter = filter;
  }

  // Subtracts the unusable formats found up to the given index
  @Override
  public final int toFilteredIndex(List<Format> formats, int index, boolean filtering) {
    int skipped = 0;

    // Example: for [usable, unusable, usable], index 2 skips one format and gives 1. With
    // filtering off, the index comes back unchanged.
    for (int i = 0; i <= index && i < formats.size(); ++i) {
      Format format = formats.get(i);
      if (filtering && !this.filter.isUsable(format)) {
        ++skipped;
      }
    }

    return index - skipped;
  }

  // Shifts the index forward past every unusable format it passes
  @Override
  public final int toTrackIndex(List<Format> formats, int index, boolean filtering) {
    // The bound grows with index, so formats beyond the original index are passed over too. For
    // [unusable, usable], index 0 becomes 1.
    for (int i = 0; i <= index && i < formats.size(); ++i) {
      Format format = formats.get(i);
      if (filtering && !this.filter.isUsable(format)) {
        ++index;
      }
    }

    return index;
  }
}
