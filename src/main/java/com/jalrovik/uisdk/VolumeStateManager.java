/*
 * Listens for the system volume-change broadcast and reports the changed stream type and its
 * current level to a single registered callback. initVolumeListener caches the AudioManager and
 * registers the receiver, and unInitVolumeListener unregisters it. setVolumeStateCallback can be
 * called before or after registration, because the receiver reads the callback field on each
 * broadcast. Nothing is reported until both the AudioManager and a callback are set.
 */
package com.jalrovik.uisdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import java.util.logging.Logger;

public class VolumeStateManager {

    private final String TAG = "VolumeStateManager";
    private final Logger logger = Logger.getLogger(TAG);

    private static final String VOLUME_CHANGE_ACTION = "android.media.VOLUME_CHANGED_ACTION";
    private static final String EXTRA_VOLUME_STREAM_TYPE = "android.media.EXTRA_VOLUME_STREAM_TYPE";
    private VolumeStateCallback callback;
    private AudioManager audioManager;

    /**
     * Only the stream type comes from the intent. The level is read fresh from AudioManager, so
     * the callback gets the value after the change.
     */
    private final BroadcastReceiver mVolumeBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && VOLUME_CHANGE_ACTION.equals(intent.getAction())) {
                int type = intent.getIntExtra(EXTRA_VOLUME_STREAM_TYPE, -1);
                // -1 is the default when the extra is absent, so broadcasts without a stream type
                // are dropped.
                if (type != -1 && audioManager != null && callback != null) {
                    int volume = audioManager.getStreamVolume(type);
                    logger.info("volume changed. streamType: " + type + ", volume: " +
                            volume);
                    callback.onVolumeChange(type, volume);
                }
            }
        }
    };

    public void initVolumeListener(Context context) {
        try {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            IntentFilter filter = new IntentFilter();
            filter.addAction(VOLUME_CHANGE_ACTION);
            context.registerReceiver(mVolumeBroadcastReceiver, filter);
        } catch (Exception e) {
            logger.info("initSysCallListener error : " + e.getMessage());
        }
    }

    public void unInitVolumeListener(Context context) {
        try {
            // Unregistering a receiver that was never registered throws, and this catch turns that
            // into a log line.
            context.unregisterReceiver(mVolumeBroadcastReceiver);
        } catch (Exception e) {
            logger.info("unInitSysCallListener error : " + e.getMessage());
        }
    }

    public void setVolumeStateCallback(VolumeStateCallback callback) {
        this.callback = callback;
    }

    public interface VolumeStateCallback {
        void onVolumeChange(int streamType, int volume);
    }
}
