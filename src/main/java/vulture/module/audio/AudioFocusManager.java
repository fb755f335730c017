/*
 * Requests and abandons transient voice-call audio focus for the app through one shared instance
 * and passes focus changes to a single optional listener. The focused flag stops repeated requests
 * or releases, and a media-button receiver is registered with each request and unregistered with
 * each release.
 */
package vulture.module.audio;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.log.L;
import android.media.AudioManager;

/**
 * @description 音频焦点管理 支持焦点申请
 */
public class AudioFocusManager {

    /**
     * Replaced by setListener; the platform callback reads it on each focus change, so null means
     * changes are only logged.
     */
    private FocusChangeListener listener = null;
    private ComponentName mediaButtonReceiver = null;
    private AudioManager audioManager = null;
    private boolean focused = false;
    /**
     * Made on the first getInstance call; later calls return it and ignore their context argument.
     */
    private static AudioFocusManager instance;
    private AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            L.i("AudioFocusManager", "audio focus changed to " + focusChange);
            if (listener != null) {
                listener.onFocusChange(focusChange);
            }
        }
    };

    private AudioFocusManager(Context appContext) {
        audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        mediaButtonReceiver = new ComponentName(appContext.getPackageName(), BroadcastReceiver.class.getName());
    }

    public static AudioFocusManager getInstance(Context context) {
        if (instance == null) {
            instance = new AudioFocusManager(context);
        }
        return instance;
    }

    public void setListener(FocusChangeListener focusChangeListener) {
        this.listener = focusChangeListener;
    }

    public void requestFocus() {
        if (focused) {
            L.w("AudioFocusManager", "requestFocus, current state is focused");
            return;
        }
        audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);
        // Transient gain on the voice-call stream; focused becomes true only when the request is
        // granted.
        int ret = audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        if (ret == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            L.i("AudioFocusManager", "requestFocus, request focus success");
            focused = true;
        } else {
            L.i("AudioFocusManager", "requestFocus, request focus failed");
        }
    }

    public void releaseFocus() {
        if (!focused) {
            L.w("AudioFocusManager", "releaseFocus, current state isn't focused");
            return;
        }
        // The receiver is unregistered before the abandon result is known, and focused stays true
        // if abandoning is not granted.
        audioManager.unregisterMediaButtonEventReceiver(mediaButtonReceiver);
        int ret = audioManager.abandonAudioFocus(focusListener);
        if (ret == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            L.i("AudioFocusManager", "releaseFocus, request focus success");
            focused = false;
        } else {
            L.i("AudioFocusManager", "releaseFocus, request focus failed");
        }
    }

    public interface FocusChangeListener {
        /**
         * 监听焦点变化
         *
         * @param focusChange 音频焦点变化值
         */
        void onFocusChange(int focusChange);
    }
}
