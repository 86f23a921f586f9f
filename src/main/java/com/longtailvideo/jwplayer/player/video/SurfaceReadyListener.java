/*
 * Two callbacks, one for a surface becoming ready and one for its destruction.
 */
package com.longtailvideo.jwplayer.player.video;

public interface SurfaceReadyListener {
  void onSurfaceReady();

  void onSurfaceDestroyed();
}
