/*
 * Drives a call's audio: it starts and stops mic capture and the playback thread as the call
 * connects and disconnects, and sends each datasource key's source id to the mic capture, the
 * content capture or the player. The headset and focus managers call back into this object. Every
 * routing change funnels into resumeAudioState, which reads callConnected, speakerOff and the
 * headset state to choose the wired headset, Bluetooth or the speaker. Output mute lives in
 * muteOutput and is mirrored to the player, and focus loss saves and restores it. A disconnect
 * with no earlier connect is ignored.
 */
package vulture.module.audio;

import android.content.Context;
import android.log.L;
import android.media.AudioManager;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.util.Log;

import com.valvirex.module.call.data.AVSession;
import com.valvirex.sdk.otf.AudioDataListener;
import com.valvirex.sdk.otf.NemoSDK;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class AudioHandler implements AudioFocusManager.FocusChangeListener,
        HeadsetManager.HeadsetStateListener {
    private Context context;
    private AudioCapture audioCapture;
    private AudioPlayer audioPlayer;
    private ContentAudioCapture contentCapture;
    /**
     * Set on connect and cleared on disconnect; resumeAudioState reads it to choose between
     * MODE_IN_COMMUNICATION and MODE_NORMAL and to decide whether Bluetooth is enabled.
     */
    private boolean callConnected = false;
    private AudioManager audioManager;
    private boolean micMute = false;
    private boolean muteOutput = false;
    /**
     * Output mute as it was at the first focus loss, so a later focus gain unmutes only when the
     * output was not already muted.
     */
    private boolean mutedBeforeFocusLoss = false;

    /**
     * True between a focus loss and the next gain, so the mute state is recorded only once per
     * loss; disconnect also sets it.
     */
    private boolean focusLoss = false;
    /**
     * Inverse of the chosen speaker state; resumeAudioState uses it only when neither a wired nor
     * a Bluetooth headset is present.
     */
    private boolean speakerOff = false;

    private HeadsetManager headsetManager;
    private AudioFocusManager focusManager;
    private AudioSourceConfig audioConfig;

    /**
     * Set once a non-null MediaProjection has been handed to the content capture;
     * handleContentAudioStop calls stop only when this and contentRunning are both true, so stop
     * is skipped if no projection was ever passed in.
     */
    private final AtomicBoolean projectionReady = new AtomicBoolean(false);
    private final AtomicBoolean contentRunning = new AtomicBoolean(false);

    public AudioHandler(Context context, AudioSourceConfig config) {
        super();
        this.context = context;
        this.audioConfig = config;
        // The dumper is initialised with the context before it is enabled from the config flag.
        AudioDumper.getInstance().init(this.context);
        AudioDumper.getInstance().setEnabled(config.isAudioDumpEnabled());
        // Capture and player are only created here; capture is configured and started on call
        // connect or in restartCapture, and the player is configured on connect.
        audioCapture = new AudioCapture(context);
        audioPlayer = new AudioPlayer();

        contentCapture = new ContentAudioCapture(context);
        audioManager = (AudioManager) this.context
                .getSystemService(Context.AUDIO_SERVICE);
        L.i("AudioHandler", "AudioHandler Constructor: manufacture = " + Build.MANUFACTURER + ", model = " + Build.MODEL
                + ", version = " + Build.VERSION.RELEASE);
        // Both managers get this object as their listener, but headset registration and the focus
        // request wait until the call connects.
        headsetManager = HeadsetManager.getInstance(context);
        headsetManager.setListener(this);

        focusManager = AudioFocusManager.getInstance(context);
        focusManager.setListener(this);
    }

    public boolean isMicMute() {
        return micMute;
    }

    public void close() {
        L.i("AudioHandler", "AudioHandler close");
        // Returns the system audio mode to normal and stops capture and playback; stopPlay joins
        // the playback thread and releases its track.
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioCapture.stopCapture();
        audioPlayer.stopPlay();
        headsetManager.unregister();
        // speakerOff is re-derived from the SDK default, so a later resumeAudioState with no
        // headset turns the speaker on exactly when that default is speaker-on.
        speakerOff = !NemoSDK.getInstance().isSpeakerOnModeDefault();

        Log.i("AudioHandler","isSpeakerOnModeDefault=="+!NemoSDK.getInstance().isSpeakerOnModeDefault());
    }

    public void restartCapture() {
        // Only a capture that is not initialised is restarted, so a running capture keeps its
        // state; the third argument enables embedded AEC unless the config disables it.
        if (!audioCapture.isInitialized()) {
            L.i("AudioHandler", "ui request audio, start audio capture again");
            audioCapture.setConfig(audioConfig.getAudioSource(), audioConfig.getCaptureSampleRate(), !audioConfig.isEmbeddedAecDisabled());
            audioCapture.startCapture();
        }
    }

    public void stopCapture() {
        audioCapture.stopCapture();
    }

    public void onCallStateChanged(String state) {
        // callConnected is set before resumeAudioState so routing uses MODE_IN_COMMUNICATION and
        // may enable Bluetooth for the call.
        if ("CALL_STATE_CONNECTED".equals(state)) {
            callConnected = true;
            resumeAudioState();
            // Capture is stopped before reconfiguring, so a second connect event restarts it with
            // the current config.
            audioCapture.stopCapture();
            audioCapture.setConfig(audioConfig.getAudioSource(), audioConfig.getCaptureSampleRate(), !audioConfig.isEmbeddedAecDisabled());
            audioCapture.startCapture();
            // Communication mode is set again after capture starts, then headset events are
            // registered and focus is requested; focusLoss is cleared so the next loss callback
            // records the mute state.
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            headsetManager.register();
            focusManager.requestFocus();
            focusLoss = false;
            // The player is stopped first because configure replaces the track field; without it
            // playing stays true, startPlay would start no thread, and the old thread would keep
            // reading the replaced track.
            audioPlayer.stopPlay();
            audioPlayer.configure(AudioManager.STREAM_VOICE_CALL, audioConfig.getOutputSampleRate());
            audioPlayer.startPlay();
        } else if ("CALL_STATE_DISCONNECTED".equals(state) &&
                callConnected) {
            // Source ids are cleared before stopping, so the loop's last passes pull no remote
            // audio and feed no loopback; the capture source id becomes empty.
            audioPlayer.setLoopbackSourceId(null);
            audioPlayer.setContentSourceId(null);
            audioPlayer.setPeopleSourceId((String) null);
            audioPlayer.stopPlay();
            audioCapture.setSourceId("");
            audioCapture.stopCapture();
            audioManager.setMode(AudioManager.MODE_NORMAL);
            headsetManager.unregister();
            focusManager.releaseFocus();
            focusLoss = true;
            // The player's own mute is reset by stopPlay, so clearing muteOutput keeps the two in
            // step; callConnected is cleared before resumeAudioState so routing returns to
            // MODE_NORMAL with Bluetooth off.
            muteOutput = false;
            speakerOff = false;
            micMute = false;
            callConnected = false;
            resumeAudioState();
        }
    }

    // source key 0: people audio, 2: content audio, others: extra audio
    public void handleAudioStreamRequested(Map<String, String> properties) {
        // Integer.parseInt throws NumberFormatException if datasourceKey is missing or not a
        // number, before any state changes.
        String sourceId = properties.get("sourceId");
        int sourceKey = Integer.parseInt(properties.get("datasourceKey"));
        L.i("AudioHandler", "handleAudioStreamRequested sourceId=" + sourceId + " sourceKey: " + sourceKey);
        // People audio goes to mic capture and its loopback, and content to content capture and
        // its loopback; any other key is given to both captures and to the player's extra and
        // content loopbacks.
        if (sourceKey == AVSession.Audio.ID.PEOPLE) {
            audioCapture.setSourceId(sourceId);
            audioCapture.setDefaultSourceKey(sourceKey);
            audioPlayer.setLoopbackSourceId(sourceId);
        } else if (sourceKey == AVSession.Audio.ID.CONTENT) {
            contentCapture.setSourceId(sourceId);
            contentCapture.setDefaultSourceKey(sourceKey);
            audioPlayer.setContentLoopbackId(sourceId);
        } else {
            audioCapture.setSourceId(sourceId);
            audioCapture.setExtraSourceKey(sourceKey);
            contentCapture.setSourceId(sourceId);
            contentCapture.setExtraSourceKey(sourceKey);
            audioPlayer.setExtraLoopbackId(sourceId);
            audioPlayer.setContentLoopbackId(sourceId);
        }
    }

    /**
     * Clears the targets a request set, using -1 as the no-key value; for other keys only the keys
     * and the extra loopback are cleared, and the source ids stay as they were.
     */
    public void handleAudioStreamReleased(Map<String, String> properties) {
        int sourceKey = Integer.parseInt(properties.get("datasourceKey"));
        L.i("AudioHandler", "handleAudioStreamReleased sourceKey: " + sourceKey);
        if (sourceKey == AVSession.Audio.ID.PEOPLE) {
            audioCapture.setSourceId((String) null);
            audioCapture.setDefaultSourceKey(-1);
            audioPlayer.setLoopbackSourceId(null);
        } else if (sourceKey == AVSession.Audio.ID.CONTENT) {
            contentCapture.setSourceId((String) null);
            contentCapture.setDefaultSourceKey(-1);
            audioPlayer.setContentLoopbackId(null);
        } else {
            audioCapture.setExtraSourceKey(-1);
            contentCapture.setExtraSourceKey(-1);
            audioPlayer.setExtraLoopbackId(null);
        }
    }

    public void handleAudioStreamReceived(Map<String, String> properties) {
        String sourceId = properties.get("sourceId");
        int sourceKey = Integer.parseInt(properties.get("datasourceKey"));
        L.i("AudioHandler", "AudioHandler handleAudioStreamReceived sourceId = " + sourceId + ", sourceKey = " + sourceKey);
        // Received ids select which remote streams the playback loop pulls; an extra stream needs
        // both id and key, and the player mixes it only when the key is above 2.
        if (sourceKey == AVSession.Audio.ID.PEOPLE) {
            audioPlayer.setPeopleSourceId(sourceId);
        } else if (sourceKey == AVSession.Audio.ID.CONTENT) {
            audioPlayer.setContentSourceId(sourceId);
        } else {
            audioPlayer.setExtraSourceId(sourceId);
            audioPlayer.setExtraSourceKey(sourceKey);
        }
    }

    public void handleAudioStreamRemoved(Map<String, String> properties) {
        int sourceKey = Integer.parseInt(properties.get("datasourceKey"));
        L.i("AudioHandler", "handleAudioStreamRemoved sourceKey: " + sourceKey);
        if (sourceKey == AVSession.Audio.ID.PEOPLE) {
            audioPlayer.setPeopleSourceId((String) null);
        } else if (sourceKey == AVSession.Audio.ID.CONTENT) {
            audioPlayer.setContentSourceId((String) null);
        } else {
            audioPlayer.setExtraSourceId((String) null);
            audioPlayer.setExtraSourceKey(-1);
        }

        // Routing is re-applied after each removal, whatever the key.
        resumeAudioState();
    }

    public void setMuteOutput(boolean flag) {
        // Toggles only on a change, so muteOutput and the player mute stay equal.
        if (flag != muteOutput) {
            toggleMuteOutput();
        }
    }

    public void setMicMute(boolean mute) {
        micMute = mute;
        audioCapture.setMute(mute);
    }

    public boolean toggleMuteOutput() {
        // Flips muteOutput and pushes the new value to the player, whose loop then writes silence
        // while muted; returns the new state.
        muteOutput = !muteOutput;
        Log.i("AudioHandler", "print switchSpeakerMute-->mMuteOutput=" + muteOutput);
        audioPlayer.setMute(muteOutput);
        return muteOutput;
    }

    public boolean getMuteOutput() {
        return muteOutput;
    }

    /**
     * speakerOff keeps the opposite, so later routing passes honour the choice.
     */
    public void setSpeakerOn(boolean speakerOn) {
        L.i("AudioHandler", "setSpeakerOn flag:" +speakerOn + ",  mMuteOutput:" +muteOutput);
        speakerOff = !speakerOn;
        // The speaker is switched at once, but resumeAudioState then decides: with a wired or
        // Bluetooth headset it turns the speaker off again.
        if (audioManager.isSpeakerphoneOn() != speakerOn) {
            audioManager.setSpeakerphoneOn(speakerOn);
        }
        resumeAudioState();
    }

    /**
     * Precedence is wired headset first, then a Bluetooth headset or A2DP, then the speaker or
     * earpiece; synchronized keeps concurrent callers from interleaving their routing steps.
     */
    public synchronized void resumeAudioState() {
        L.i("AudioHandler", "resumeAudioState: bluetooth: " + headsetManager.isHeadsetConnected()
                + ", a2dp: " + headsetManager.isA2dpConnected() + ", wired headset: " + headsetManager.isWiredHeadsetOn());
        // A wired headset turns Bluetooth and the speaker off and leaves the mode as it was.
        if (headsetManager.isWiredHeadsetOn()) {
            //disable bluetooth
            headsetManager.setBluetoothOn(false);
            audioManager.setSpeakerphoneOn(false);
        } else if (headsetManager.isHeadsetConnected() || headsetManager.isA2dpConnected()) {
            // Bluetooth is enabled only during a call; outside a call it is off and the mode is
            // normal.
            headsetManager.setBluetoothOn(callConnected);
            audioManager.setMode(callConnected ? AudioManager.MODE_IN_COMMUNICATION : AudioManager.MODE_NORMAL);
            //disable speaker
            audioManager.setSpeakerphoneOn(false);
        } else {
            headsetManager.setBluetoothOn(false);
            if (callConnected) {
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            } else {
                audioManager.setMode(AudioManager.MODE_NORMAL);
            }
            L.i("AudioHandler", "resumeAudioState: before setSpeakerphoneOn, speakerOn: " + audioManager.isSpeakerphoneOn());
            // Example: after setSpeakerOn(false) speakerOff is true, so with no headset the
            // speaker stays off; after a disconnect speakerOff is false and the speaker comes back
            // on.
            audioManager.setSpeakerphoneOn(!speakerOff);
        }
        L.i("AudioHandler", "resumeAudioState: after setSpeakerphoneOn, speakerOn: " + audioManager.isSpeakerphoneOn());
    }

    @Override
    public void onStateChanged(int type, int state) {
        L.i("AudioHandler", "onHeadsetStateChanged type: " + type + ", state: " + state);
        // Any headset change reruns routing; type and state are only logged.
        resumeAudioState();
    }

    @Override
    public void onFocusChange(int focusChange) {
        L.i("AudioHandler", "onAudioFocusStateChanged focusChange: " + focusChange);
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            L.i("AudioHandler", "onAudioFocusChange: loss transient!");
            // The mute state is recorded only at the first loss, so a second loss before a gain
            // cannot overwrite it with the later state; output stays muted until the gain.
            if (!focusLoss) {
                focusLoss = true;
                mutedBeforeFocusLoss = getMuteOutput();
                setMuteOutput(true);
            }
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            // Ducking is ignored, so output stays audible.
            L.i("AudioHandler", "onAudioFocusChange: loss transient can duck! do nothing");
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            L.i("AudioHandler", "onAudioFocusChange: gain focus!");
            // A gain with no recorded loss does nothing. Example: output muted beforehand, the
            // loss saves true and the gain leaves it muted; output unmuted beforehand, the loss
            // mutes and the gain unmutes, then routing is re-applied.
            if (focusLoss) {
                focusLoss = false;
                if (!mutedBeforeFocusLoss) {
                    setMuteOutput(false);
                }
                resumeAudioState();
            }
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            L.i("AudioHandler", "onAudioFocusChange: loss focus!");
            // A permanent loss is handled like a transient one: mute once and wait for a gain.
            if (!focusLoss) {
                focusLoss = true;
                mutedBeforeFocusLoss = getMuteOutput();
                setMuteOutput(true);
            }
        }
        L.i("AudioHandler", "onAudioFocusChange: done! mFocusLoss is " + focusLoss);
    }

    public void handleContentAudioStart(MediaProjection projection) {
        L.i("AudioHandler", "handleContentAudioStart");
        // contentRunning is set even without a projection; capture starts only when one is given.
        contentRunning.set(true);
        if (projection != null) {
            projectionReady.set(true);
            contentCapture.start(projection);
        }
    }

    public void handleContentAudioStop() {
        L.i("AudioHandler", "handleContentAudioStop");
        // Stop reaches the content capture only if a projection was passed to some earlier start.
        if (contentRunning.get() && projectionReady.get()) {
            contentCapture.stop();
        }
        contentRunning.set(false);
    }

    public void setAudioDataListener(AudioDataListener audioDataListener) {
        // The listener goes to the mic capture only; the content capture does not get it.
        audioCapture.setMicDataListener(audioDataListener);
    }
}
