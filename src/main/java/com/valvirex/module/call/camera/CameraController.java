/*
 * Keeps the state of one Camera1 device across open, close and stream changes. open creates the
 * camera and calls startPreview. startPreview sizes the preview from the width, height and fps
 * last set, attaches a private SurfaceTexture and queues one reusable frame buffer. onPreviewFrame
 * forwards each frame while a source id is set and the camera is not muted, then hands the buffer
 * back. close releases both the camera and the texture.
 */
package com.valvirex.module.call.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.log.L;

import java.util.List;

/**
 * Drives one Camera1 device: opens the selected camera, previews into an off-screen texture and,
 * while a stream is requested and the camera is not muted, hands each NV21 frame (mirrored when
 * asked) on to the VideoDumper.
 */
public class CameraController implements Camera.PreviewCallback {
    private static final String TAG = "CameraController";

    private Camera camera;
    private SurfaceTexture texture;
    private int cameraId;
    private boolean previewing;
    private boolean muted;
    private boolean mirror;
    private int cameraMode;
    private int rotation;
    private int displayDegree;
    private String sourceId;
    /**
     * These defaults apply to an open() that comes before any startStream: 1280x720 at 30 fps.
     */
    private int width = 1280;
    private int height = 720;
    private int fps = 30;
    private Camera.Size previewSize;

    public CameraController(Context context) {
    }

    /**
     * Chooses the camera the next open() uses.
     */
    public void selectCamera(int id) {
        cameraId = id;
    }

    /**
     * Chooses another camera and, when one is open, reopens on it.
     */
    public void switchCamera(int id) {
        L.i(TAG, "switchCamera from " + cameraId + " to " + id);
        // Recorded before close() clears camera, so only a camera that was open gets reopened.
        boolean reopen = camera != null;
        close();
        cameraId = id;
        if (reopen) {
            open();
        }
    }

    public void open() {
        // A second open() while a camera is held does nothing, so switching cameras needs close()
        // first.
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open(cameraId);
            camera.setDisplayOrientation(displayDegree);
            startPreview();
        } catch (Exception e) {
            L.e(TAG, "open camera " + cameraId + " failed", e);
            close();
        }
    }

    public void close() {
        if (camera == null) {
            return;
        }
        L.i(TAG, "close camera " + cameraId);
        camera.setPreviewCallbackWithBuffer(null);
        camera.stopPreview();
        camera.release();
        camera = null;
        previewing = false;
        if (texture != null) {
            texture.release();
            texture = null;
        }
    }

    /**
     * Ends the requested stream; frames are no longer handed on.
     */
    public void stop() {
        // Only sourceId is cleared: the camera keeps previewing, and onPreviewFrame stops
        // forwarding frames.
        sourceId = null;
    }

    public void mute() {
        setMuted(true);
    }

    public void unmute() {
        setMuted(false);
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    /**
     * Requests frames for a stream: the preview is set to the supported size nearest w x h and
     * the supported frame-rate range that holds fps.
     */
    public void startStream(String sourceId, int w, int h, int fps) {
        this.sourceId = sourceId;
        this.width = w;
        this.height = h;
        this.fps = fps;
        // With no camera open, the request is only stored and takes effect at the next open().
        if (camera != null) {
            camera.setPreviewCallbackWithBuffer(null);
            camera.stopPreview();
            try {
                startPreview();
            } catch (Exception e) {
                L.e(TAG, "restart preview failed", e);
            }
        }
    }

    public int getCameraId() {
        return cameraId;
    }

    public boolean isPreviewing() {
        return previewing;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    /**
     * @param displayDegree rotation of the preview on screen
     * @param videoDegree   rotation of the frames sent
     */
    public void sendOrientation(int displayDegree, int videoDegree) {
        this.displayDegree = displayDegree;
        // videoDegree overwrites the same field that setRotation sets, so whichever of the two is
        // called last wins.
        this.rotation = videoDegree;
        if (camera != null) {
            camera.setDisplayOrientation(displayDegree);
        }
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public void setCameraMode(int cameraMode) {
        L.i(TAG, "setCameraMode: " + cameraMode);
        this.cameraMode = cameraMode;
    }

    private void startPreview() throws Exception {
        Camera.Parameters parameters = camera.getParameters();
        // The nearest size is chosen by area, not by aspect ratio; a null list leaves the camera's
        // size as it is.
        Camera.Size size = nearestSize(parameters.getSupportedPreviewSizes());
        if (size != null) {
            parameters.setPreviewSize(size.width, size.height);
        }
        int[] range = fpsRange(parameters.getSupportedPreviewFpsRange());
        if (range != null) {
            parameters.setPreviewFpsRange(range[0], range[1]);
        }
        parameters.setPreviewFormat(ImageFormat.NV21);
        camera.setParameters(parameters);
        if (texture == null) {
            texture = new SurfaceTexture(0);
        }
        camera.setPreviewTexture(texture);
        // Read back after setParameters, so the buffer size and the mirror dimensions match what
        // the camera reports rather than what was requested.
        previewSize = camera.getParameters().getPreviewSize();
        // NV21 takes w*h luma bytes plus w*h/2 chroma bytes; 1280x720 gives 1,382,400. Only one
        // buffer is queued, so Camera1 drops any frame that arrives before onPreviewFrame hands
        // the buffer back.
        camera.addCallbackBuffer(new byte[previewSize.width * previewSize.height * 3 / 2]);
        camera.setPreviewCallbackWithBuffer(this);
        camera.startPreview();
        previewing = true;
        L.i(TAG, "preview started: " + previewSize.width + "x" + previewSize.height + ", mode " + cameraMode
                + ", rotation " + rotation);
    }

    private Camera.Size nearestSize(List<Camera.Size> sizes) {
        Camera.Size best = null;
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                // Example: a 1280x720 request is 921,600 px. 1280x960 differs by 307,200 and
                // 960x540 by 403,200, so 1280x960 wins; on a tie the earlier size stays.
                if (best == null || Math.abs(size.width * size.height - width * height)
                        < Math.abs(best.width * best.height - width * height)) {
                    best = size;
                }
            }
        }
        return best;
    }

    private int[] fpsRange(List<int[]> ranges) {
        int[] best = null;
        if (ranges != null) {
            for (int[] range : ranges) {
                // Camera1 expresses ranges in thousandths of a frame per second, so 30 fps needs a
                // range that holds 30000.
                boolean holds = range[0] <= fps * 1000 && fps * 1000 <= range[1];
                // Among the ranges that hold the rate, the lowest upper bound wins, so
                // [15000,30000] beats [30000,60000]. If no range holds it, the camera's range is
                // left unchanged.
                if (holds && (best == null || range[1] < best[1])) {
                    best = range;
                }
            }
        }
        return best;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        if (data == null) {
            return;
        }
        if (sourceId != null && !muted) {
            VideoDumper.getInstance().writeFrame(mirror ? mirrorNv21(data, previewSize.width, previewSize.height) : data);
        }
        // The buffer is queued again whether or not the frame was sent; without this the single
        // buffer is used up and no more frames arrive.
        cam.addCallbackBuffer(data);
    }

    /**
     * Flips an NV21 frame left to right: each Y row, then each row of interleaved VU pairs.
     */
    private static byte[] mirrorNv21(byte[] src, int w, int h) {
        byte[] dst = new byte[src.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Each luma row is reversed within itself: pixel x takes the byte at w-1-x.
                dst[y * w + x] = src[y * w + w - 1 - x];
            }
        }
        // The chroma plane starts after the w*h luma bytes and has h/2 rows of w bytes, one V,U
        // pair for every two pixels.
        int uv = w * h;
        for (int y = 0; y < h / 2; y++) {
            for (int x = 0; x < w; x += 2) {
                // Pairs move whole so that V stays before U; for w=4, bytes 0 and 1 take source
                // bytes 2 and 3.
                dst[uv + y * w + x] = src[uv + y * w + w - 2 - x];
                dst[uv + y * w + x + 1] = src[uv + y * w + w - 1 - x];
            }
        }
        return dst;
    }
}
