/*
 * Accepts a format only if it has a language tag that doesn't contain "unknown" in any letter
 * case; hasUsable reports whether any element of a list passes.
 */
package com.longtailvideo.jwplayer.player.tracks;

import com.google.android.exoplayer2.Format;

import java.util.Iterator;
import java.util.List;

public final class KnownLanguageFilter implements FormatFilter {
  @Override
  public final boolean isUsable(Format format) {
    return format != null && format.language != null && !format.language.toLowerCase().contains("unknown");
  }

  @Override
  public final boolean hasUsable(List<Format> formats) {
    // An empty list gives false, and a null element is rejected rather than causing a throw.
    Iterator<Format> iterator = formats.iterator();

    while(iterator.hasNext()) {
      if (this.isUsable(iterator.next())) {
        return true;
      }
    }

    return false;
  }
}
