/*
 * Captures the screen through a MediaProjection into an ImageReader and passes copied RGBA frames
 * to a static callback. onStartCommand builds the projection from the intent extras, then a
 * Handler on the calling thread and an orientation listener, and then startRecord creates a
 * VirtualDisplay that mirrors the screen into the reader's surface. Each new image is copied into
 * lastData, and a handler message delivers it and then re-delivers it every 100 ms until a newer
 * image or a stop arrives. A change of orientation pauses and restarts the display so its size
 * follows the screen. A capture notification, made foreground from Android 8, stays up until
 * onDestroy.
 */
package com.jalrovik.uisdk.share.screen;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.log.L;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;

import androidx.core.app.NotificationCompat;

import com.jalrovik.uisdk.R;
import com.jalrovik.uisdk.XyCallActivity;
import com.jalrovik.uisdk.utils.DeviceUtils;

import java.nio.ByteBuffer;
import java.util.UUID;

public class RecordService extends IntentService {
    /**
     * Message codes for the Handler built in onStartCommand; NOTIFICATION_CAPTURE_ID serves both
     * startForeground and the plain notify/cancel path.
     */
    private static final int CALL_BACK_MSG_ID = 1;
    private static final int CALL_BACK_STOP_ID = 2;
    private static final int MSG_RESTART_RECORD = 3;
    public static final int NOTIFICATION_CAPTURE_ID = 22;
    private static final int MSG_ORIENTATION_CHANGED = 4;
    private static final String CHANNEL_ID_IN_CALL = "XYSDK_SCREEN_CAPTURE";

    private Surface mSurface;
    private boolean isRunning;
    /**
     * Static, so it is shared with getMediaProjection and setMediaProject across instances;
     * stopRecord stops it and sets it to null.
     */
    private static MediaProjection mediaProjection;
    private Handler handler;
    /**
     * Last orientation seen by checkOrientationChanged; it starts at 0
     * (Configuration.ORIENTATION_UNDEFINED), so the first check against a portrait or landscape
     * configuration counts as a change.
     */
    private int screenOritation;
    private VirtualDisplay virtualDisplay;
    /**
     * Capture size; computeScreenSize replaces these defaults before a virtual display is made,
     * and it leaves both sides even.
     */
    private int width = 1920;
    private int height = 1080;
    private int dpi;
    /**
     * Copy of the newest frame, re-sent to readerCallBack every 100 ms; pause and stop set it to
     * null, which ends the re-send loop at its next turn.
     */
    private byte[] lastData;
    private NotificationManager notificationManager;
    private OrientationEventListener orientationListener;
    /**
     * Images received since the current virtual display was created; the first two are dropped.
     */
    private long recordFrames;
    /**
     * Static, so a receiver can be set through setReaderCallBack without an instance; it is called
     * on the handler's thread.
     */
    private static ImageReaderCallBack readerCallBack;
    /**
     * True: capture takes the screen's current width and height, so a rotation restarts it. False:
     * the longer side is always the width.
     */
    private boolean arbitraryRes = true;

    public interface ImageReaderCallBack {
        /**
         * data is the whole plane buffer including any row padding; each row starts rowstride
         * bytes after the previous one, and each pixel pixelstride bytes after the previous one.
         */
        void callBack(byte[] data, int width, int height,int pixelstride,int rowstride);
    }

    private static final String TAG = "RecordService";

    public RecordService() {
        super(TAG);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        L.i(TAG, "onStartCommand Build.VERSION.SDK_INT=" + Build.VERSION.SDK_INT);
        // When the system restarts a sticky service it passes a null intent; with no projection
        // result to use, this returns without recording and without asking to be restarted.
        if (intent == null) {
            return START_NOT_STICKY;
        }

        int code = intent.getIntExtra("code", -1);
        Intent mResultData = intent.getParcelableExtra("data");
        MediaProjectionManager mpManager =
            (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // Built from the result code and the result intent in the extras; "code" is -1 when
        // absent.
        mediaProjection = mpManager.getMediaProjection(code, mResultData);
        // A Handler created without a Looper uses the calling thread's looper, which for
        // onStartCommand is the main thread; the reader listener and the display callbacks are
        // posted here too, so frame copies and deliveries run on one thread.
        handler = new Handler(message -> {
            switch (message.what) {
                case CALL_BACK_MSG_ID:
                    if (lastData == null || readerCallBack == null) {
                        break;
                    }
                    int pixelstride = message.arg1;
                    int rowstride = message.arg2;
                    readerCallBack.callBack(lastData, width,height, pixelstride,rowstride);
                    // Re-queues the same frame with the same strides 100 ms later, so the receiver
                    // keeps getting frames while the screen is still; outputImageReader cancels it
                    // when a new image arrives.
                    handler.sendMessageDelayed(handler.obtainMessage(CALL_BACK_MSG_ID,message.arg1,message.arg2), 100);
                    // Each delivery also schedules an orientation check 200 ms later, so
                    // orientation is rechecked while frames flow, not only when the sensor
                    // listener fires.
                    handler.sendEmptyMessageDelayed(MSG_ORIENTATION_CHANGED, 200);
                    break;
                case MSG_ORIENTATION_CHANGED:
                    checkOrientationChanged();
                    break;
                case CALL_BACK_STOP_ID:
                    handler.removeMessages(CALL_BACK_MSG_ID);
                    break;
                case MSG_RESTART_RECORD:
                    startRecord();
                    break;
                default:
                    L.i(TAG, "not handle msg:" + message.what);
                    break;
            }
            return true;
        });

        // Fires on every change of sensor angle; each one queues a check 100 ms later, and
        // checkOrientationChanged removes those still queued, so a burst of angle changes leads to
        // few configuration reads.
        orientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
                handler.sendEmptyMessageDelayed(MSG_ORIENTATION_CHANGED, 100);
            }
        };
        orientationListener.enable();
        startRecord();
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        L.i(TAG, "onCreate");
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        showScreenCaptureNotification();
    }

    private void showScreenCaptureNotification() {
        // From Android 8 the service is made foreground with this notification; earlier versions
        // only post it under the same ID, and hideScreenCaptureNotification takes the same branch
        // to remove it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(NOTIFICATION_CAPTURE_ID, getInCallNotification(getApplicationContext()));
        } else {
            notificationManager.notify(NOTIFICATION_CAPTURE_ID, getInCallNotification(getApplicationContext()));
        }
    }

    private void hideScreenCaptureNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // true also removes the notification that startForeground showed.
            stopForeground(true);
        } else {
            notificationManager.cancel(NOTIFICATION_CAPTURE_ID);
        }
    }

    public Notification getInCallNotification(Context context) {
        String appName = DeviceUtils.getAppName(context);
        int icon = DeviceUtils.getAppIcon(context);
        Intent launchIntent = new Intent(context, XyCallActivity.class);
        // A random request code keeps this PendingIntent from sharing a slot with others for the
        // same activity.
        // From Android 12 a PendingIntent must say whether it is mutable.
        PendingIntent activity = PendingIntent.getActivity(context, UUID.randomUUID().hashCode(), launchIntent,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Built silent, with no sound and a vibration pattern of a single 0; from Android 8 the
        // channel from getInCallChannelId carries the same settings.
        NotificationCompat.Builder entryBuilder = new NotificationCompat.Builder(context, getInCallChannelId())
            .setSmallIcon(icon)
            .setDefaults(Notification.DEFAULT_VIBRATE)
            .setSound(null)
            .setVibrate(new long[] { 0 })
            .setContentTitle(appName)
            .setContentText(
                String.format(getString(R.string.str_app_record_screen), appName))
            .setContentIntent(activity);
        return entryBuilder.build();
    }

    /**
     * On Android 8 and later this creates the channel on every call before returning its fixed ID;
     * below 8 the ID goes to the builder with no channel.
     */
    public String getInCallChannelId() {
        String name = DeviceUtils.getAppName(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID_IN_CALL, getString(R.string.str_app_recording), NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription(String.format(getString(R.string.str_app_record_screen), name));
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            notificationChannel.setVibrationPattern(new long[] { 0 });
            notificationChannel.setSound(null, null);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        return CHANNEL_ID_IN_CALL;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }

    /**
     * Compares the configuration orientation, not the sensor angle, so only a switch between
     * portrait and landscape gets past the first check; with arbitraryRes false the capture is
     * landscape-sized either way, so there is nothing to restart.
     */
    private void checkOrientationChanged() {
        // Drops checks still queued from the listener or the delivery loop, since this call
        // already reads the current state.
        handler.removeMessages(MSG_ORIENTATION_CHANGED);
        if (screenOritation == getResources().getConfiguration().orientation) {
            return;
        }
        screenOritation = getResources().getConfiguration().orientation;
        L.i(TAG, "onOrientationChanged, orientation : " + screenOritation);

        if (isRunning() && arbitraryRes) {
            // pauseRecord releases the display but keeps the projection, and restartRecord queues
            // startRecord, which reads the screen size again.
            pauseRecord();
            restartRecord();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        L.i(TAG, "onDestroy");
        if (imageReader != null) {
            imageReader.close();
        }
        // When a pause left isRunning false, stopRecord still cancels the delivery loop but
        // returns before stopping the projection.
        stopRecord();
        hideScreenCaptureNotification();
        // Null when onStartCommand never got an intent to start from.
        if (orientationListener != null) {
            orientationListener.disable();
        }
    }

    /**
     * Sets the static projection that startRecord uses and stopRecord stops.
     */
    public void setMediaProject(MediaProjection project) {
        mediaProjection = project;
    }

    /**
     * Only stores the flag; computeScreenSize reads it at the next start, so a running capture
     * keeps its size until restarted.
     */
    public void setArbitraryRes(boolean arbitraryRes) {
        L.i(TAG, "setArbitraryRes, oldArbitraryRes : " + this.arbitraryRes + ", newArbitraryRes : " + arbitraryRes);
        this.arbitraryRes = arbitraryRes;
    }

    /**
     * Unlike setArbitraryRes, a real change restarts a running capture so the new sizing rule
     * applies at once; passing the current value does nothing.
     */
    public void handleArbitraryResChanged(boolean arbitraryRes) {
        L.i(TAG, "handleArbitraryResChanged, oldArbitraryRes : " + this.arbitraryRes + ", newArbitraryRes : " + arbitraryRes);
        if (this.arbitraryRes == arbitraryRes) {
            return;
        }

        this.arbitraryRes = arbitraryRes;

        if (isRunning()) {
            pauseRecord();
            restartRecord();
        }
    }

    public boolean isRunning() {
        return isRunning;
    }

    /**
     * Needs a projection and no capture running, so a second call while running does nothing;
     * isRunning becomes true only after createVirtualDisplay returns.
     */
    public void startRecord() {
        L.i(TAG, "startRecord, isRunning : " + isRunning);
        if (mediaProjection == null || isRunning) {
            return;
        }

        createVirtualDisplay();
        isRunning = true;
    }

    public void stopRecord() {
        L.i(TAG, "stopRecord, isRunning : " + isRunning);
        // handler is null when onStartCommand returned at its null-intent check.
        if (handler != null) {
            handler.removeMessages(CALL_BACK_MSG_ID);
            handler.sendEmptyMessage(CALL_BACK_STOP_ID);
        }

        if (mediaProjection == null || !isRunning) {
            return;
        }

        // The display is released before the projection is stopped; because the static projection
        // is cleared, a new capture needs a new one from onStartCommand or setMediaProject.
        virtualDisplay.release();
        mediaProjection.stop();
        mediaProjection = null;
        isRunning = false;
        lastData = null;
        recordFrames = 0;
    }

    /**
     * Stops frames like stopRecord but keeps the projection and the image reader, so startRecord
     * can build a new display; createVirtualDisplay closes the old reader then.
     */
    private void pauseRecord() {
        L.i(TAG, "pauseRecord");
        if (handler != null) {
            handler.removeMessages(CALL_BACK_MSG_ID);
            handler.sendEmptyMessage(CALL_BACK_STOP_ID);
        }

        if (!isRunning) {
            return;
        }

        virtualDisplay.release();
        isRunning = false;
        lastData = null;
        recordFrames = 0;
    }

    /**
     * Queues startRecord on the handler instead of calling it; removing any pending restart first
     * leaves at most one in the queue.
     */
    private void restartRecord() {
        L.i(TAG, "restartRecord");
        if (handler != null) {
            handler.removeMessages(MSG_RESTART_RECORD);
            handler.sendEmptyMessage(MSG_RESTART_RECORD);
        }
    }

    /**
     * getRealMetrics gives the full display size including system bars. Example: a 1081 × 2340
     * portrait screen gives 1080 × 2340 with arbitraryRes, and 2340 × 1080 without it, since an
     * odd side loses one pixel.
     */
    private void computeScreenSize() {
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        if (this.arbitraryRes) {
            this.width = metrics.widthPixels;
            this.height = metrics.heightPixels;
        } else {
            this.width = Math.max(metrics.widthPixels, metrics.heightPixels);
            this.height = Math.min(metrics.widthPixels, metrics.heightPixels);
        }

        if (this.width % 2 != 0) {
            this.width = this.width - 1;
        }
        if (this.height % 2 != 0) {
            this.height = this.height - 1;
        }

        dpi = metrics.densityDpi;
        L.i(TAG, "computeCaptureSize, width : " + width + ", height : " + height);
    }

    ImageReader imageReader;

    /**
     * Needs a non-null mediaProjection and a handler, which startRecord and onStartCommand
     * provide.
     */
    private void createVirtualDisplay() {
        computeScreenSize();
        // A restart after pauseRecord makes a new reader, so the one before it is closed.
        if (imageReader != null) {
            imageReader.close();
        }
        // RGBA_8888 at the capture size with room for three images; outputImageReader closes each
        // copied image so slots free up.
        imageReader = ImageReader.newInstance(width, height,  PixelFormat.RGBA_8888, 3);
        mSurface = imageReader.getSurface();
        // Reset here, so the first two frames are dropped again after every restart.
        recordFrames = 0;
        // Posted on the handler, so copying runs on the same thread as the delivery loop.
        imageReader.setOnImageAvailableListener(reader -> outputImageReader(reader), handler);
        // AUTO_MIRROR makes the display show the default screen's content, drawn into the reader
        // surface at the computed size and density.
        virtualDisplay = mediaProjection.createVirtualDisplay("MainScreen", width, height, dpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mSurface, new VirtualDisplay.Callback() {
            @Override
            public void onPaused() {
                super.onPaused();
            }

            @Override
            public void onResumed() {
                super.onResumed();
            }

            @Override
            public void onStopped() {
                super.onStopped();
            }
        }, handler);
    }

    private void outputImageReader(ImageReader mImageReader) {
        try {
            // Takes the newest queued image and discards older ones, so a slow handler does not
            // fall behind the screen.
            Image image = mImageReader.acquireLatestImage();
            if (image == null) {
                return;
            }

            if (image.getPlanes() == null || image.getPlanes()[0].getBuffer() == null) {
                return;
            }

            // A newer frame is here, so the pending re-send of the old one is cancelled; the
            // message sent below starts the 100 ms loop again.
            handler.removeMessages(CALL_BACK_MSG_ID);

            Image.Plane[] planes = image.getPlanes();
            ByteBuffer buffer = planes[0].getBuffer();
            int pixelStride = planes[0].getPixelStride();
            int rowStride = planes[0].getRowStride();

            //这里丢掉前两帧对齐
            if (recordFrames++ <= 1) {
                image.close();
                L.i(TAG, "Discard the first two frame because of width & height & stride maybe not matched, width : " + this.width + ", height : " + this.height + ", rowStride : " + rowStride);
                return;
            }

            // Copies the whole buffer, padding included. Example: a 1080-pixel row at pixelStride
            // 4 holds 4320 bytes, but if rowStride were 4352 each row would carry 32 extra bytes,
            // so the receiver must step rows by rowStride.
            byte[] data = new byte[buffer.capacity()];
            buffer.get(data);
            lastData = data;

            // Closed right after the copy, so the reader slot is free while lastData is delivered.
            image.close();
            handler.sendMessage(handler.obtainMessage(CALL_BACK_MSG_ID, pixelStride, rowStride));
        } catch (Exception e) {
            L.i(TAG, e.getMessage());
        }
    }


    /**
     * Static, so it can be set before the service starts; setting null makes the delivery loop end
     * at its next turn.
     */
    public static void setReaderCallBack(ImageReaderCallBack callBack) {
        readerCallBack = callBack;
    }

    public static ImageReaderCallBack getReaderCallBack(){
        return readerCallBack;
    }

    /**
     * Null until onStartCommand or setMediaProject sets it, and null again after stopRecord.
     */
    public static MediaProjection getMediaProjection(){
        return mediaProjection;
    }
}
