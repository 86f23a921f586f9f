/*
 * Provides a VideoSurface backed by a SurfaceView and forwards the holder's lifecycle to a single
 * optional SurfaceReadyListener. The constructor registers the view as its own holder callback, so
 * surfaceCreated and surfaceDestroyed reach the listener as onSurfaceReady and onSurfaceDestroyed.
 * Size changes and redraw requests are ignored. getSurface reads the holder's surface on every
 * call and doesn't cache it.
 */
package com.longtailvideo.jwplayer.player.video.surface;

import android.content.Context;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.longtailvideo.jwplayer.player.video.SurfaceReadyListener;

public final class SurfaceViewVideoSurface extends SurfaceView implements SurfaceHolder.Callback2, VideoSurface {
  private SurfaceReadyListener readyListener;

  public SurfaceViewVideoSurface(Context context) {
    super(context);
    this.getHolder().addCallback(this);
  }

  @Override
  public final Surface getSurface() {
    return this.getHolder().getSurface();
  }

  @Override
  public final void setSurfaceReadyListener(SurfaceReadyListener listener) {
    this.readyListener = listener;
  }

  @Override
  public final void surfaceCreated(SurfaceHolder holder) {
    // The field is copied to a local so that the null check and the call use the same reference
    // even if the listener is replaced in between.
    SurfaceReadyListener listener = this.readyListener;
    if (listener != null) {
      listener.onSurfaceReady();
    }

  }

  @Override
  public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
  }

  @Override
  public final void surfaceDestroyed(SurfaceHolder holder) {
    SurfaceReadyListener listener = this.readyListener;
    if (listener != null) {
      listener.onSurfaceDestroyed();
    }

  }

  @Override
  public final View getView() {
    return this;
  }

  @Override
  public final void surfaceRedrawNeeded(SurfaceHolder holder) {
  }
}
