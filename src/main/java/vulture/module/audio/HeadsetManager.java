package vulture.module.audio;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.log.L;
import android.media.AudioManager;

/**
 * Watches wired and Bluetooth headsets and switches the Bluetooth SCO link for call audio.
 */
public class HeadsetManager extends BroadcastReceiver {
    private static final int TYPE_WIRED = 0;
    private static final int TYPE_BLUETOOTH_HEADSET = 1;
    private static final int TYPE_A2DP = 2;

    private static HeadsetManager instance;
    private final Context context;
    private final AudioManager audioManager;
    private HeadsetStateListener listener;
    private boolean registered;
    private boolean bluetoothOn;

    private HeadsetManager(Context appContext) {
        context = appContext;
        audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Lazy creation, as AudioFocusManager: the first context wins.
     */
    public static HeadsetManager getInstance(Context context) {
        if (instance == null) {
            instance = new HeadsetManager(context.getApplicationContext());
        }
        return instance;
    }

    public void setListener(HeadsetStateListener listener) {
        this.listener = listener;
    }

    public void register() {
        if (registered) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(AudioManager.ACTION_HEADSET_PLUG);
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        context.registerReceiver(this, filter);
        registered = true;
    }

    public void unregister() {
        if (registered) {
            context.unregisterReceiver(this);
            registered = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int type;
        int state;
        if (AudioManager.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
            type = TYPE_WIRED;
            state = intent.getIntExtra("state", 0);
        } else if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())) {
            type = TYPE_BLUETOOTH_HEADSET;
            state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
        } else if (BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())) {
            type = TYPE_A2DP;
            state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
        } else {
            return;
        }
        L.i("HeadsetManager", "headset type " + type + " state " + state);
        if (listener != null) {
            listener.onStateChanged(type, state);
        }
    }

    public boolean isHeadsetConnected() {
        return isProfileConnected(BluetoothProfile.HEADSET);
    }

    public boolean isA2dpConnected() {
        return isProfileConnected(BluetoothProfile.A2DP);
    }

    public boolean isWiredHeadsetOn() {
        return audioManager.isWiredHeadsetOn();
    }

    /**
     * Starts or stops the Bluetooth SCO link that carries call audio to a headset.
     */
    public void setBluetoothOn(boolean on) {
        if (on == bluetoothOn) {
            return;
        }
        bluetoothOn = on;
        if (on) {
            audioManager.startBluetoothSco();
            audioManager.setBluetoothScoOn(true);
        } else {
            audioManager.setBluetoothScoOn(false);
            audioManager.stopBluetoothSco();
        }
    }

    private boolean isProfileConnected(int profile) {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            return adapter != null && adapter.getProfileConnectionState(profile) == BluetoothProfile.STATE_CONNECTED;
        } catch (SecurityException e) {
            // no Bluetooth permission: no headset can be used
            return false;
        }
    }

    public interface HeadsetStateListener {
        void onStateChanged(int type, int state);
    }
}
