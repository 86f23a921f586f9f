/*
 * Provides a VideoSurface backed by a TextureView and forwards its texture lifecycle to an
 * optional SurfaceReadyListener. The constructor makes the view its own texture listener: texture
 * availability triggers onSurfaceReady and texture destruction triggers onSurfaceDestroyed. A
 * Surface is built around the current texture on first request and cached until destruction
 * releases it. Both of those steps lock on this object, so they can't interleave.
 */
package com.longtailvideo.jwplayer.player.video.surface;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.longtailvideo.jwplayer.player.video.SurfaceReadyListener;

public final class TextureViewVideoSurface extends TextureView
    implements TextureView.SurfaceTextureListener, VideoSurface {
  private SurfaceReadyListener readyListener;
  /**
   * Created by getSurface and released and cleared when the texture is destroyed; it is null in
   * between.
   */
  private Surface surface;

  public TextureViewVideoSurface(Context context) {
    super(context);
    this.setSurfaceTextureListener(this);
  }

  // Lazily wraps the view's texture in a surface
  @Override
  public final synchronized Surface getSurface() {
    if (this.surface == null) {
      this.surface = new Surface(this.getSurfaceTexture());
    }

    return this.surface;
  }

  @Override
  public final void setSurfaceReadyListener(SurfaceReadyListener listener) {
    this.readyListener = listener;
  }

  @Override
  public final void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
    SurfaceReadyListener listener = this.readyListener;
    if (listener != null) {
      listener.onSurfaceReady();
    }

  }

  @Override
  public final void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
  }

  @Override
  public final boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
    // The listener is told before the surface is released, so it can stop using the surface while
    // it is still valid.
    SurfaceReadyListener listener = this.readyListener;
    if (listener != null) {
      listener.onSurfaceDestroyed();
    }

    // The texture is released with this view's: its surface goes too, and the next texture gets a new one
    synchronized (this) {
      if (this.surface != null) {
        this.surface.release();
        this.surface = null;
      }
    }

    return true;
  }

  @Override
  public final View getView() {
    return this;
  }

  @Override
  public final void onSurfaceTextureUpdated(SurfaceTexture texture) {
  }
}
