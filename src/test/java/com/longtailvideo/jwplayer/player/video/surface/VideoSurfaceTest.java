/*
 * Fires the create and destroy callbacks of the SurfaceView- and TextureView-backed video surfaces
 * and checks that each reports them, in order, to a SurfaceReadyListener; it also checks that a
 * TextureView given a new texture wraps it in a different, valid Surface.
 */
package com.longtailvideo.jwplayer.player.video.surface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.longtailvideo.jwplayer.player.video.SurfaceReadyListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoSurfaceTest {
    /**
     * Each callback appends a word and a space, so the expected string shows both which callbacks
     * ran and in what order.
     */
    private final StringBuilder calls = new StringBuilder();
    private final SurfaceReadyListener listener = new SurfaceReadyListener() {
        @Override
        public void onSurfaceReady() {
            calls.append("ready ");
        }

        @Override
        public void onSurfaceDestroyed() {
            calls.append("destroyed ");
        }
    };

    @Test
    public void surfaceViewReportsItsHoldersCallbacks() {
        SurfaceViewVideoSurface surface = new SurfaceViewVideoSurface(RuntimeEnvironment.getApplication());
        surface.setSurfaceReadyListener(listener);
        // Robolectric's shadow exposes the fake holder the view registered its callbacks on, so
        // the test can fire what a real surface would.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // The expected string allows one ready and one destroyed, so only one registered callback
        // may forward to the listener.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceDestroyed(holder);
        }
        assertEquals("ready destroyed ", calls.toString());
    }

    @Test
    public void textureViewReportsItsTexture() {
        TextureViewVideoSurface surface = new TextureViewVideoSurface(RuntimeEnvironment.getApplication());
        surface.setSurfaceReadyListener(listener);
        // A null texture is enough here, as only the listener's calls are checked.
        surface.getSurfaceTextureListener().onSurfaceTextureAvailable(null, 640, 360);
        surface.getSurfaceTextureListener().onSurfaceTextureDestroyed(null);
        assertEquals("ready destroyed ", calls.toString());
    }

    // A texture destroyed and made again gets a new surface; the old one is released
    @Test
    public void textureViewWrapsEachNewTexture() {
        TextureViewVideoSurface view = new TextureViewVideoSurface(RuntimeEnvironment.getApplication());
        view.setSurfaceTexture(new SurfaceTexture(1));
        Surface first = view.getSurface();
        // The view learns of the destroy through its own listener, with its current texture,
        // before the next texture is set.
        view.getSurfaceTextureListener().onSurfaceTextureDestroyed(view.getSurfaceTexture());
        view.setSurfaceTexture(new SurfaceTexture(2));
        Surface second = view.getSurface();

        assertNotSame(first, second);
        assertTrue(second.isValid());
        assertFalse(first.isValid());
        // Nothing destroys the second texture, so the test releases its surface itself.
        second.release();
    }
}
