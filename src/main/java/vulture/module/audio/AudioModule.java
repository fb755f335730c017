/*
 * Wraps one AudioHandler, built in the constructor with the given context and config, and forwards
 * each call to it. setSpeakerMute adds a change check, switchSpeakerOnMode adds logging, and
 * release drops the handler after closing it.
 */
package vulture.module.audio;

import android.content.Context;
import android.log.L;
import android.media.projection.MediaProjection;

import com.valvirex.sdk.otf.AudioDataListener;

import java.util.Map;

/**
 * Thin facade over one AudioHandler created with the same config. After release every method
 * fails, since the handler is nulled.
 */
public class AudioModule {
    private AudioHandler audioHandler;
    private Context context;

    private final AudioSourceConfig audioConfig;

    public AudioModule(Context context, AudioSourceConfig config) {
        this.context = context;
        this.audioConfig = config;
        audioHandler = new AudioHandler(this.context, config);
    }

    public boolean isMicMute() {
        return audioHandler.isMicMute();
    }

    /**
     * Mutes (true) or unmutes the output, toggling the player mute only on a change.
     */
    public void setSpeakerMute(boolean flag) {
        // Same check as AudioHandler.setMuteOutput, done here so the log line appears only when
        // the state changes.
        if (flag != audioHandler.getMuteOutput()) {
            L.i("AudioModule", "print setSpeakerMute:" + flag);
            audioHandler.toggleMuteOutput();
        }
    }

    public void setMicMute(boolean mute) {
        audioHandler.setMicMute(mute);
    }

    /**
     * true selects the speaker, but the handler's routing still turns it off when a wired or
     * Bluetooth headset is present.
     */
    public void switchSpeakerOnMode(boolean flag) {
        L.i("AudioModule", "switchSpeakerOnMode flag: " + flag);
        audioHandler.setSpeakerOn(flag);
    }

    public void onCallStateChanged(String state) {
        audioHandler.onCallStateChanged(state);
    }

    public void close() {
        // close keeps the handler, so a later connect event registers the headset manager and
        // restarts capture and playback.
        audioHandler.close();
    }

    public void restartCapture() {
        audioHandler.restartCapture();
    }

    public void stopCapture() {
        audioHandler.stopCapture();
    }

    public void handleAudioStreamRequested(Map<String, String> properties) {
        audioHandler.handleAudioStreamRequested(properties);
    }

    public void handleAudioStreamReleased(Map<String, String> properties) {
        audioHandler.handleAudioStreamReleased(properties);
    }

    public void handleAudioStreamReceived(Map<String, String> properties) {
        audioHandler.handleAudioStreamReceived(properties);
    }

    public void handleAudioStreamRemoved(Map<String, String> properties) {
        audioHandler.handleAudioStreamRemoved(properties);
    }

    public void handleContentAudioStart(MediaProjection projection) {
        audioHandler.handleContentAudioStart(projection);
    }

    public void handleContentAudioStop() {
        audioHandler.handleContentAudioStop();
    }

    public void setAudioDataListener(AudioDataListener audioDataListener) {
        audioHandler.setAudioDataListener(audioDataListener);
    }

    public void release() {
        // The handler is closed before the reference is dropped, so capture, playback and headset
        // registration stop first; a second release throws NullPointerException.
        audioHandler.close();
        audioHandler = null;
        context = null;
    }
}
