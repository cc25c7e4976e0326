/*
 * Routes touches on a GL view to two detectors: a pinch detector, used only while zoom is on, and
 * an optional gesture detector built from the listener the app supplies. Each pinch step
 * multiplies the stored zoom, clamps it into 1..maxZoom and pushes it to the GlRenderer captured
 * in setRenderer.
 */
package com.zaldefen.bikewificam.views.gl;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * The surface the video is drawn on. Its touches go to the gesture listener it is given; with zoom
 * enabled, a pinch scales the picture between 1 and the maximum zoom.
 */
public class GLFrameSurface extends GLSurfaceView {
    private GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private GlRenderer glRenderer;
    private boolean enableZoom;
    private float maxZoom = 1.0f;
    private float zoom = 1.0f;

    public GLFrameSurface(Context context) {
        this(context, null);
    }

    public GLFrameSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Example: zoom 1.5, step 2, maxZoom 2.5 gives min(2.5, 3) = 2.5; step 0.5 from
                // 1.5 gives 0.75, raised to 1. With maxZoom at its default of 1, or below 1, zoom
                // stays 1.
                zoom = Math.max(1.0f, Math.min(maxZoom, zoom * detector.getScaleFactor()));
                if (glRenderer != null) {
                    glRenderer.scaleTo(zoom);
                }
                return true;
            }
        });
    }

    @Override
    public void setRenderer(Renderer renderer) {
        super.setRenderer(renderer);
        // Only a GlRenderer is kept, so with any other renderer a pinch updates zoom but changes
        // nothing on screen.
        if (renderer instanceof GlRenderer) {
            glRenderer = (GlRenderer) renderer;
        }
    }

    public GLFrameSurface setEnableZoom(boolean enableZoom) {
        this.enableZoom = enableZoom;
        return this;
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    public void setOnGestureListener(GestureDetector.SimpleOnGestureListener listener) {
        gestureDetector = new GestureDetector(getContext(), listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (enableZoom) {
            scaleDetector.onTouchEvent(event);
        }
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(event);
        }
        // Returning true claims every event, even when neither detector is active, so the view
        // keeps receiving the rest of each gesture.
        return true;
    }
}
