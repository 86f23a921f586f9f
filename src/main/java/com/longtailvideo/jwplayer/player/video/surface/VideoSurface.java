/*
 * A view that renders video, exposing its Surface and a listener for when that surface is ready or
 * destroyed.
 */
package com.longtailvideo.jwplayer.player.video.surface;

import android.view.Surface;
import android.view.View;

import com.longtailvideo.jwplayer.player.video.SurfaceReadyListener;

public interface VideoSurface {
  View getView();

  void setSurfaceReadyListener(SurfaceReadyListener listener);

  Surface getSurface();
}
