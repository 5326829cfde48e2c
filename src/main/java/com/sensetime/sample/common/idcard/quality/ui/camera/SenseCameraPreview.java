/*
 * Hosts a SurfaceView and starts a SenseCamera on it once two things have both happened: start()
 * has received a camera, and the surface exists. Whichever comes last triggers startIfReady. A
 * start that fails with an IOException or RuntimeException reaches the StartListener's onFail.
 * stop releases the camera but keeps the reference. release drops the reference.
 * convertViewRectToPicture maps view coordinates into the preview frame's pixels.
 */
package com.sensetime.sample.common.idcard.quality.ui.camera;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Size;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.IOException;

/**
 * Shows a SenseCamera's preview on a SurfaceView that fills this view. The camera starts once
 * both start() has been called and the surface exists.
 */
public class SenseCameraPreview extends FrameLayout {

    private final SurfaceView surfaceView;
    private SenseCamera camera;
    /**
     * True from a start() with a non-null camera until that camera is started, so a surface
     * recreated later doesn't restart the camera on its own.
     */
    private boolean startRequested;
    private boolean surfaceAvailable;
    private StartListener startListener;

    public SenseCameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Marked available before the attempt, so a start() that came earlier runs now.
                surfaceAvailable = true;
                try {
                    startIfReady();
                } catch (IOException e) {
                    // IOException from setting the preview display ends here; RuntimeException is
                    // caught in startIfReady. Both lead to onFail.
                    notifyFail();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Only clears the flag; the camera isn't stopped by this callback, which is left
                // to stop().
                surfaceAvailable = false;
            }
        });
        addView(surfaceView);
    }

    public void setStartListener(StartListener startListener) {
        this.startListener = startListener;
    }

    public void start(SenseCamera camera) throws IOException {
        this.camera = camera;
        // A null camera clears the request, so start(null) only cancels a pending start.
        startRequested = camera != null;
        startIfReady();
    }

    private void startIfReady() throws IOException {
        if (startRequested && surfaceAvailable) {
            // Cleared before the attempt, so a failed start isn't retried by the next
            // surfaceCreated.
            startRequested = false;
            try {
                camera.start(surfaceView.getHolder());
            } catch (RuntimeException e) {
                notifyFail();
            }
        }
    }

    private void notifyFail() {
        if (startListener != null) {
            startListener.onFail();
        }
    }

    public void stop() {
        if (camera != null) {
            // false also drops the frame callback, so a later start delivers no frames until a
            // callback is set again.
            camera.stop(false);
        }
    }

    public void release() {
        camera = null;
        startRequested = false;
    }

    /**
     * Maps a rectangle of this view onto the preview frame's own pixels: the frame is shown
     * stretched over the view, turned by the camera's rotation. The result is clipped to the frame.
     */
    public Rect convertViewRectToPicture(Rect viewRect) {
        // Needs a started camera: before that, getPreviewSize is null, and after release camera is
        // null; either way this throws NullPointerException.
        Size size = camera.getPreviewSize();
        int w = size.getWidth();
        int h = size.getHeight();
        int rotation = camera.getRotationDegrees();
        // At 90 or 270 degrees, the frame's width runs along the view's height, so the two scale
        // factors swap their sources.
        boolean turned = rotation == 90 || rotation == 270;
        // For example, a 1920x1080 preview at rotation 90 in a 1080x1920 view gives sx = 1080 /
        // 1080 = 1 and sy = 1920 / 1920 = 1.
        float sx = (float) (turned ? h : w) / getWidth();
        float sy = (float) (turned ? w : h) / getHeight();
        int left = (int) (viewRect.left * sx);
        int top = (int) (viewRect.top * sy);
        int right = (int) (viewRect.right * sx);
        int bottom = (int) (viewRect.bottom * sy);
        Rect picture;
        switch (rotation) {
            case 90:
                // With those numbers, view rect (100, 200, 300, 400) stays the same after scaling
                // and maps to (200, 1080 - 300, 400, 1080 - 100) = (200, 780, 400, 980).
                picture = new Rect(top, h - right, bottom, h - left);
                break;
            case 180:
                picture = new Rect(w - right, h - bottom, w - left, h - top);
                break;
            case 270:
                picture = new Rect(w - bottom, left, w - top, right);
                break;
            default:
                picture = new Rect(left, top, right, bottom);
                break;
        }
        // Clips the result to the frame, 0..w by 0..h.
        picture.intersect(0, 0, w, h);
        return picture;
    }

    public interface StartListener {
        void onFail();
    }
}
