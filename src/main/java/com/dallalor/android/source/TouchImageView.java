/*
 * Zooms by scaling the view itself (scaleX and scaleY) rather than an image matrix. Every touch
 * goes to a ScaleGestureDetector whose listener multiplies the current scale, and setZoom sets
 * both the starting scale and the lower bound.
 */
package com.dallalor.android.source;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

// The full-screen story image: pinch to zoom between the given zoom and three times the view's size
public class TouchImageView extends ImageView {

    private float minZoom = 1f;
    private final ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the product to [minZoom, 3]. At scale 2, a factor of 2 gives 4, which is
                // cut to 3; with minZoom 1, a factor of 0.3 gives 0.6, which is raised to 1. Only
                // scaleX is read, since both axes are always set together.
                float zoom = Math.max(minZoom, Math.min(3f, getScaleX() * detector.getScaleFactor()));
                setScaleX(zoom);
                setScaleY(zoom);
                return true;
            }
        });
    }

    public void setZoom(float zoom) {
        minZoom = zoom;
        setScaleX(zoom);
        setScaleY(zoom);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Returning true while a pinch is in progress keeps the gesture's later events coming to
        // this view even when ImageView would not claim them.
        return super.onTouchEvent(event) || scaleDetector.isInProgress();
    }
}
