/*
 * Wraps a camera controller in a device-orientation listener so that captured and previewed video
 * follows the screen rotation. The constructor selects the SDK's default camera and sets video
 * dumping from the config store. start opens the camera, enables listening and pushes an initial
 * orientation. Each later callback sends new orientation values only when system auto-rotate is on
 * and the display rotation differs from the last one seen. close and stop disable listening, while
 * destroy leaves the listener enabled; most other public methods log and forward to the
 * controller.
 */
package com.valvirex.module.call.camera;

import android.content.Context;
import android.hardware.Camera;
import android.log.L;
import android.provider.Settings;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;

import com.valvirex.sdk.module.config.ConfigStore;
import com.valvirex.sdk.otf.NemoSDK;

public class CameraOrientationHelper extends OrientationEventListener {

    private Context context;
    private CameraController camera;
    /**
     * Starts at -1, which is never one of the 0, 90, 180 or 270 values compared against it, so the
     * first check always reports a change.
     */
    private int lastRotation = -1;

    private boolean running;

    public CameraOrientationHelper(Context context, ConfigStore configStore) {
        super(context);
        this.camera = new CameraController(context);
        camera.selectCamera(NemoSDK.defaultCameraId());
        this.context = context;
        VideoDumper.getInstance().init(context);
        VideoDumper.getInstance().setDumpEnabled(configStore.isVideoDumpEnabled());
    }

    /**
     * 关闭相机并停止方向监听
     *
     * @see #release()
     */
    public void close() {
        L.i("CameraHelper", "close called");
        camera.close();
        camera.stop();
        running = false;
        disable();
    }

    public void muteCamera() {
        L.i("CameraHelper", "mute camera called");
        this.camera.mute();
    }

    public void unmuteCamera() {
        L.i("CameraHelper", "unmute camera called");
        this.camera.unmute();
    }

    /**
     * 停止并关闭相机,不停止方向监听
     */
    public void destroy() {
        L.i("CameraHelper", "destroy called");
        this.camera.stop();
        this.camera.close();
    }

    /**
     * 切换摄像头
     *
     * @param id 摄像头的id
     */
    public void switchCamera(int id) {
        L.i("CameraHelper", "switchCamera called");
        camera.switchCamera(id);
    }

    public void start() {
        this.camera.open();
        enable();
        sendOrientation();
    }

    public void stop() {
        this.camera.close();
        disable();
    }

    /**
     * 请求摄像头数据,帧率取整后传给相机
     *
     * @param localSourceId
     * @param localWidth
     * @param localHeight
     * @param localFrameRate
     */
    public void requestVideoStream(String localSourceId, int localWidth, int localHeight, float localFrameRate) {
        // intValue truncates toward zero, so a requested 29.97 fps reaches the camera as 29.
        int frameRate = Float.valueOf(localFrameRate).intValue();
        L.i("CameraHelper", "requestVideoStream called, localSourceId=" + localSourceId + ",localWidth=" +
                localWidth + ",localHeight=" + localHeight + ",localFrameRate=" + frameRate);
        this.camera.startStream(localSourceId, localWidth, localHeight, frameRate);
    }

    public int getCameraId() {
        return this.camera.getCameraId();
    }

    public void setMuted(boolean muted) {
        this.camera.setMuted(muted);
    }

    public boolean isPreviewing() {
        return this.camera.isPreviewing();
    }

    public void release() {
        // close disables the listener before the context is cleared; onOrientationChanged reads
        // that context.
        close();
        this.context = null;
    }

    @Override public void onOrientationChanged(int orientation) {
        // Reported for example when the device lies flat; it carries no rotation to act on.
        if (orientation == ORIENTATION_UNKNOWN) {
            return;
        }
        // The system setting is 1 when auto-rotate is on; an absent setting defaults to 0 and
        // counts as locked, so no update is sent.
        if (1 == Settings.System.getInt(this.context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0)) {
            if (hasRotationChanged()) {
                sendOrientation();
            }
        }
    }

    /**
     * Stores the new rotation, so repeated sensor callbacks at an unchanged rotation send nothing.
     */
    private boolean hasRotationChanged() {
        int currentRotation = getDisplayRotation(this.context);
        if (currentRotation != lastRotation) {
            lastRotation = currentRotation;
            return true;
        }

        return false;
    }

    public void setRotation(int rotation) {
        L.i("CameraHelper", "setRotation: " + rotation);
        if (camera != null) {
            camera.setRotation(rotation);
        }
    }

    public void setMirror(boolean mirror) {
        L.i("CameraHelper", "setMirror: " + mirror);
        camera.setMirror(mirror);
    }

    public void setCameraMode(int cameraMode) {
        camera.setCameraMode(cameraMode);
    }

    /**
     * Converts the display's Surface rotation constant into degrees; unrecognised values fall back
     * to 0.
     */
    protected int getDisplayRotation(Context context) {
        WindowManager windowManger = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int rotation = windowManger.getDefaultDisplay().getRotation();
        switch (rotation) {
        case Surface.ROTATION_90:
            return 90;
        case Surface.ROTATION_180:
            return 180;
        case Surface.ROTATION_270:
            return 270;
        case Surface.ROTATION_0:
        default:
            return 0;
        }
    }

    protected int getCameraDisplayOrientation(Context context, int cameraId) {
        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        // If the lookup throws, info keeps its constructed default fields and the calculation
        // still runs with them.
        try {
            android.hardware.Camera.getCameraInfo(cameraId, info);
        } catch (RuntimeException e) {
            e.printStackTrace();
            L.e("Get camera info error.", e);
        }
        int rotation = getDisplayRotation(context);
        int degree;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front camera, mounted at 270 with the display at 90: (270+90)%360 = 0, and the
            // mirror step (360-0)%360 gives 0.
            degree = (info.orientation + rotation) % 360;
            degree = (360 - degree) % 360;
        } else {
            // Adding 360 keeps the value non-negative before the modulo; back camera at 90 with
            // display at 90 gives 0.
            degree = (info.orientation - rotation + 360) % 360;
        }
        return degree;
    }

    /**
     * Uses the same inputs as the display orientation, but the front-camera result skips the
     * mirror step. With the front camera at 270 and display at 0, the display degree is 90 and
     * this degree is 270.
     */
    protected int getVideoDegree(Context context) {
        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        try {
            android.hardware.Camera.getCameraInfo(camera.getCameraId(), info);
        } catch (RuntimeException e) {
            e.printStackTrace();
            L.e("Get camera info error.", e);
        }
        int rotation = getDisplayRotation(context);
        int degree;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            degree = (info.orientation + rotation) % 360;
        } else {
            // Back camera at 90 with display at 270: (360-270+90)%360 = 180.
            degree = (360 - rotation + info.orientation) % 360;
        }
        return degree;
    }

    /**
     * Both degrees come from the controller's current camera id, and the controller receives them
     * together.
     */
    public void sendOrientation() {
        int displayDegree = getCameraDisplayOrientation(context, camera.getCameraId());
        int videoDegree = getVideoDegree(context);
        L.i(String.format("CameraOrientationListener send orientation event, displayDegree:%d, videoDegree:%d", displayDegree, videoDegree));
        camera.sendOrientation(displayDegree, videoDegree);
    }
}
