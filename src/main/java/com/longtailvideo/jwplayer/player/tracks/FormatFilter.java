/*
 * Decides whether one track format can be used, or whether any format in a list can.
 */
package com.longtailvideo.jwplayer.player.tracks;

import com.google.android.exoplayer2.Format;

import java.util.List;

public interface FormatFilter {
  boolean isUsable(Format format);

  boolean hasUsable(List<Format> formats);
}
