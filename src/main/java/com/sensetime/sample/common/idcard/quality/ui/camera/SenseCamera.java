package com.sensetime.sample.common.idcard.quality.ui.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.Size;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.io.IOException;

/**
 * The back camera, opened when its preview surface is ready. Preview frames (NV21) go to the
 * callback set with setOnPreviewFrameCallback.
 */
public class SenseCamera {

    private final Context context;
    private final int requestedWidth;
    private final int requestedHeight;
    private final boolean fitRatio;

    private Camera camera;
    private Size previewSize;
    private int rotationDegrees;
    private Camera.PreviewCallback previewCallback;

    private SenseCamera(Builder builder) {
        context = builder.context;
        requestedWidth = builder.width;
        requestedHeight = builder.height;
        fitRatio = builder.fitRatio;
    }

    /**
     * Opens the back camera with the preview size closest to the requested one and starts its
     * preview on the holder. A camera that can't be opened throws a RuntimeException.
     */
    void start(SurfaceHolder holder) throws IOException {
        if (camera != null) {
            return;
        }
        int cameraId = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras() && cameraId < 0; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
            }
        }
        if (cameraId < 0) {
            throw new RuntimeException("no back camera");
        }
        camera = Camera.open(cameraId);
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size size = choosePreviewSize(parameters, fitRatio);
        parameters.setPreviewSize(size.width, size.height);
        camera.setParameters(parameters);
        previewSize = new Size(size.width, size.height);

        int displayRotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRotation();
        rotationDegrees = (info.orientation - displayRotation * 90 + 360) % 360;
        camera.setDisplayOrientation(rotationDegrees);
        camera.setPreviewDisplay(holder);
        camera.setPreviewCallback(previewCallback);
        camera.startPreview();
    }

    /**
     * The supported size nearest the requested one; with fitRatio, only sizes of the requested
     * aspect ratio count while there are any.
     */
    private Camera.Size choosePreviewSize(Camera.Parameters parameters, boolean fitRatio) {
        Camera.Size best = null;
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            if (fitRatio && size.width * requestedHeight != size.height * requestedWidth) {
                continue;
            }
            if (best == null || Math.abs(size.width - requestedWidth) + Math.abs(size.height - requestedHeight)
                    < Math.abs(best.width - requestedWidth) + Math.abs(best.height - requestedHeight)) {
                best = size;
            }
        }
        return best == null && fitRatio ? choosePreviewSize(parameters, false) : best;
    }

    /**
     * Stops the preview and releases the camera. Unless keepPreviewCallback, the frame callback is
     * dropped too.
     */
    public void stop(boolean keepPreviewCallback) {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        if (!keepPreviewCallback) {
            previewCallback = null;
        }
    }

    public void setOnPreviewFrameCallback(Camera.PreviewCallback callback) {
        previewCallback = callback;
        if (camera != null) {
            camera.setPreviewCallback(callback);
        }
    }

    /**
     * Clockwise degrees that turn a preview frame upright on the display.
     */
    public int getRotationDegrees() {
        return rotationDegrees;
    }

    /**
     * The preview frames' size; null until the camera has started.
     */
    public Size getPreviewSize() {
        return previewSize;
    }

    public static class Builder {
        private final Context context;
        private int width;
        private int height;
        private boolean fitRatio;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setRequestedPreviewSize(int width, int height, boolean fitRatio) {
            this.width = width;
            this.height = height;
            this.fitRatio = fitRatio;
            return this;
        }

        public SenseCamera build() {
            return new SenseCamera(this);
        }
    }
}
