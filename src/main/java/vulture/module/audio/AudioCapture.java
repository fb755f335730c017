/*
 * Captures mono 16-bit microphone PCM through the platform AudioRecord and feeds each frame to
 * native sources, a debug dumper and a listener. setConfig must run first: it builds the recorder
 * and fixes bufferSize at 20 ms of audio, and can attach the platform echo canceller. startCapture
 * starts one high-priority reader thread, which loops while the shared recording flag is set.
 * stopCapture clears that flag, joins the thread, releases the recorder and canceller, and leaves
 * the object needing setConfig again before another start. Read failures and a missing recorder
 * are reported through an app broadcast.
 */
package vulture.module.audio;

import android.content.Context;
import android.content.Intent;
import android.log.L;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.audiofx.AcousticEchoCanceler;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.utils.BaseUtils;

import com.valvirex.sdk.otf.AudioDataListener;

import java.util.concurrent.atomic.AtomicBoolean;

import vulture.module.call.nativemedia.NativeDataSourceManager;

public class AudioCapture {

    private static final String TAG = "AudioCapture";

    private Context context;

    private AudioRecord audioRecord;
    private Thread recordingThread;

    /**
     * Set by compareAndSet in startCapture so a second start cannot spawn a second reader thread;
     * cleared by stopCapture to end the loop.
     */
    private AtomicBoolean recording = new AtomicBoolean(false);

    /**
     * Counts frames pushed while a source id is set, only for log pacing: every 50th frame below
     * 1000, then every 200th.
     */
    private int frameCount;
    /**
     * When true and muted, the default source gets the zero frame instead of microphone data.
     */
    private boolean usingEmbedAEC;
    /**
     * Bytes per read and per pushed frame, set in createAudioRecord; for 16000 Hz it is 16000 * 2
     * * 20 / 1000 = 640.
     */
    private int bufferSize;
    /**
     * Volatile because the setters run on other threads while the reader thread checks these
     * values on every frame.
     */
    private volatile boolean mute = false;
    private volatile String sourceId;
    private int sampleRate;
    private boolean extraSourceEnabled = false;
    private volatile boolean enabled = true;

    private AudioDataListener micDataListener;

    /**
     * -1 means no native source; the reader thread skips a key that is still -1.
     */
    private int defaultSourceKey = -1;
    private int extraSourceKey = -1;

    private AcousticEchoCanceler echoCanceler;

    public AudioCapture(Context context) {
        this.context = context;
    }

    /**
     * Builds the recorder and, if asked, the echo canceller on its audio session. Does not throw:
     * a failed recorder leaves audioRecord null, which isInitialized and startCapture then detect,
     * and an echo canceller failure is only logged.
     */
    public void setConfig(int audioSource, int sampleRate, boolean usingEmbedAEC) {
        this.usingEmbedAEC = usingEmbedAEC;
        this.sampleRate = sampleRate;
        L.i(TAG, "AudioCapture setConfig: audioSource=" + audioSource + ", sampleRate=" + sampleRate + ", usingEmbedAEC=" + usingEmbedAEC);
        audioRecord = createAudioRecord(audioSource, sampleRate);
        if (audioRecord == null) {
            L.i(TAG, "AudioCapture getAudioRecord failed");
            return;
        }
        if (usingEmbedAEC) {
            try {
                initAEC(audioRecord.getAudioSessionId());
            } catch (Exception e) {
                L.i(TAG, "init AEC fail: " + e.getMessage());
            }
        }

    }

    public boolean isInitialized() {
        return audioRecord != null;
    }

    public void setMute(boolean mute) {
        L.i(TAG, "AudioCapture.setMute from " + this.mute + " to " + mute);
        this.mute = mute;
    }

    /**
     * With no recorder it broadcasts and returns at once; otherwise recording and the per-frame
     * pushes happen on the new "Audio Recorder" thread, not on the caller's.
     */
    public void startCapture() {
        if (audioRecord == null) {
            sendAudioBroadcast();
            L.w(TAG, "AudioCapture.startCapture failed: recorder is null");
            return;
        }
        L.i(TAG, "AudioCapture.startCapture: sourceId: " + sourceId + ", state: " + audioRecord.getState()
                + ", sampleRate: " + audioRecord.getSampleRate()
                + ", audioSource: " + audioRecord.getAudioSource());
        if (recording.compareAndSet(false, true)) {
            recordingThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    L.i(TAG, "AudioCapture.startCapture: Recorder Thread Enter, id: " + recordingThread.getId());
                    // Raises the reader to the urgent-audio priority so reads keep pace with the
                    // 20 ms frame size.
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
                    try {
                        // A throwing start ends the thread at once, but the recording flag stays
                        // true, so a later startCapture only logs until stopCapture clears it.
                        audioRecord.startRecording();
                    } catch (Exception e) {
                        L.w(TAG, "AudioCapture.startCapture: startRecording failed, message is " + e.getMessage());
                        setEnabled(false);
                        sendAudioBroadcast();
                        return;
                    }
                    L.i(TAG, "AudioCapture.startCapture: recoder is started");
                    // frame is reused for every read; dumpMic and dispatchMicData run later on a
                    // pool thread, so they get a copy of it.
                    byte[] frame = new byte[bufferSize];
                    // stays zero-filled; sent instead of the captured frame while muted with embedded AEC
                    byte[] mutedFrame = new byte[bufferSize];
                    L.i("AUDIO_SEND","mSourceId: "+ sourceId + " data.length: " + ((mute && usingEmbedAEC) ? mutedFrame.length : frame.length )+" sampleRate: " + bufferSize);
                    while (recording.get()) {
                        int ret = audioRecord.read(frame, 0, bufferSize);
                        // Any result of zero or below marks the capture disabled and broadcasts; a
                        // later positive read re-enables it.
                        checkReadResult(ret);
                        // A failed read skips the frame with a short back-off instead of ending
                        // the loop or sending the stale buffer.
                        if (ret <= 0) {
                            L.i(TAG, "AudioCapture.startCapture: Recording Thread read data error, ret=" + ret);
                            SystemClock.sleep(5);
                            continue;
                        }
                        // The clone is taken before either pool task is queued, so the next read
                        // into frame cannot change what those tasks see.
                        byte[] copy = frame.clone();
                        // Native pushes and the mic dump happen only once a non-empty source id is
                        // set; the listener dispatch below runs either way.
                        if (BaseUtils.isNotEmpty(sourceId)) {
                            if (defaultSourceKey != -1) {
                                // The timestamp is System.nanoTime divided by 100, i.e. in 100 ns
                                // units; the length passed is bufferSize, not the read count ret.
                                NativeDataSourceManager.putAudioData2(sourceId, defaultSourceKey, (mute && usingEmbedAEC) ? mutedFrame : frame, bufferSize,
                                        audioRecord.getSampleRate(), System.nanoTime() / 100);
                            }
                            // The extra source is fed only while it is enabled and the mic is
                            // unmuted, so muting drops it entirely rather than sending silence.
                            if (extraSourceKey != -1 && extraSourceEnabled && !mute) {
                                NativeDataSourceManager.putAudioData2(sourceId, extraSourceKey,(mute && usingEmbedAEC) ? mutedFrame : frame, bufferSize,
                                        audioRecord.getSampleRate(), System.nanoTime() / 100);
                            }

                            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> dumpMic(copy));
                            if (frameCount % 50 == 0 && frameCount < 1000) {
                                L.i("putAudioData, frameCount : " + frameCount + ", frame.length : " + ret
                                        + ", defaultSourceKey : " + defaultSourceKey + ", extraSourceKey : " + extraSourceKey + ",mMicMuted: " + mute);
                            } else if (frameCount % 200 == 0) {
                                L.i("putAudioData, frameCount : " + frameCount + ", frame.length : " + ret
                                        + ", defaultSourceKey : " + defaultSourceKey + ", extraSourceKey : " + extraSourceKey + ",mMicMuted: " + mute);
                            }
                            frameCount++;
                        }

                        // The listener is called from the pool, so calls can run after stopCapture
                        // returns and are not ordered with the reader thread.
                        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> dispatchMicData(copy));
                    }
                    // Runs after the loop ends, so the recorder is stopped on this thread before
                    // stopCapture, which joins it, goes on to release it.
                    try {
                        audioRecord.stop();
                    } catch (Exception e) {
                        L.w(TAG, "AudioCapture.startCapture: stop recoder failed");
                    }
                    L.i(TAG, "AudioCapture.startCapture: Recorder Thread Exit");
                }

                private static void dumpMic(byte[] frame) {
                    AudioDumper.getInstance().writeMic(frame);
                }

                // Reads micDataListener at run time, so a listener set or cleared mid-capture
                // applies to frames already queued.
                private void dispatchMicData(byte[] frame) {
                    if (micDataListener != null) {
                        micDataListener.onMicDataReady(frame, bufferSize, 0, sampleRate, 1, 16);
                    }
                }
            }, "Audio Recorder");
            recordingThread.start();
        } else {
            L.w(TAG, "AudioCapture.startCapture: isRecording value is not expected");
        }
    }

    /**
     * Any read result of zero or below disables and broadcasts; the boolean it returns is not used
     * by the loop, which checks ret itself.
     */
    private boolean checkReadResult(int ret) {
        boolean enabled = ret > 0;
        setEnabled(enabled);
        if (!enabled) {
            sendAudioBroadcast();
        }
        return enabled;
    }

    /**
     * An implicit broadcast with no extras; receivers learn only that capture failed, not why.
     */
    private void sendAudioBroadcast() {
        Intent intent = new Intent("com.dragoon.android.broadcast.audio");
        context.sendBroadcast(intent);
    }

    /**
     * Safe to call when nothing was started: with no recorder it logs and returns, and with no
     * thread it goes straight to release.
     */
    public void stopCapture() {
        L.i(TAG, "AudioCapture.stopCapture enter");
        // Mute is cleared before the null check, so every stop resets it, even one that finds no
        // recorder.
        mute = false;
        if (audioRecord == null) {
            L.w(TAG, "AudioCapture.stopCapture failed: recorder is null");
            return;
        }
        // Must precede join: the loop checks this flag before each read, so the thread exits after
        // at most one more read.
        recording.set(false);
        if (recordingThread != null) {
            try {
                recordingThread.join();
            } catch (InterruptedException e) {
                L.w(TAG, "AudioCapture.stopCapture: recordingThread join failed, message is " + e.getMessage());
            } finally {
                recordingThread = null;
            }
        }
        // Released only after the thread has stopped and called stop, so no read can touch a
        // released recorder.
        if (audioRecord != null) {
            try {
                audioRecord.release();
            } catch (Exception e) {
                L.w(TAG, "AudioCapture.startCapture: release recoder failed, message is " + e.getMessage());
            } finally {
                audioRecord = null;
            }
        }
        try {
            releaseAEC();
        } catch (Exception e) {
            L.i(TAG, "release AEC fail: " + e.getMessage());
        }
        L.i(TAG, "AudioCapture.stopCapture exit");
    }

    /**
     * Also writes the audioRecord field and bufferSize as side effects; on any failure the field
     * ends up null or keeps its old value and null is returned.
     */
    private AudioRecord createAudioRecord(int audioSource, int sampleRate) {
        try {
            int minBufferSize = AudioRecord.getMinBufferSize(sampleRate,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            if (minBufferSize == AudioRecord.ERROR_BAD_VALUE) {
                L.w(TAG, "AudioRecord.getAudioRecord: getMinBufferSize failed, audioSource=" + audioSource + ", sampleRate = " + sampleRate);
                return null;
            }
            // 20 ms of 16-bit mono PCM
            bufferSize = sampleRate * 2 * 20 / 1000;
            // Sizes the platform buffer above one 20 ms frame; e.g. with a 640-byte frame, a
            // minimum of 320 gives 960, and a minimum of 1280 gives 2560.
            if (minBufferSize < bufferSize) {
                minBufferSize = bufferSize + minBufferSize;
            } else {
                minBufferSize = minBufferSize * 2;
            }
            audioRecord = new AudioRecord(audioSource, sampleRate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, minBufferSize);
            // A constructor that returns without throwing can still leave the recorder
            // uninitialized, so its state is checked and it is released before null is returned.
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                L.w(TAG, "AudioRecord.getAudioRecord: try audioSource (" + audioSource
                        + "),  sampleRate (" + sampleRate + ") failed. current state: " + audioRecord.getState());
                audioRecord.release();
                audioRecord = null;
                return null;
            }
            L.i(TAG, "AudioCapture.getAudioRecord successful, sampleRate = " + sampleRate + ", audioSource = "
                    + audioSource + ", bufferSize = " + minBufferSize);
            return audioRecord;
        } catch (Exception e) {
            L.w(TAG, "AudioCapture.getAudioRecord failed, sampleRate = " + sampleRate + ", audioSource = "
                    + audioSource + ", error: " + e.getMessage());
            return null;
        }
    }

    /**
     * Returns whether the canceller ended up enabled; false for a negative session id, a device
     * without the effect, or a failed create, and setConfig ignores the result.
     */
    private boolean initAEC(int audioSessionId) {
        if (audioSessionId < 0) {
            L.w(TAG, "AudioCapture.initAEC: bad audioSession " + audioSessionId);
            return false;
        } else {
            if (!AcousticEchoCanceler.isAvailable()) {
                L.w(TAG, "AudioCapture.initAEC: AcousticEchoCanceler.isAvailable() false");
                return false;
            } else {
                try {
                    echoCanceler = AcousticEchoCanceler.create(audioSessionId);
                    if (echoCanceler == null) {
                        L.w(TAG, "AudioCapture.initAEC: canceler create fail");
                        return false;
                    }
                } catch (Exception e) {
                    L.w(TAG, "AudioCapture.initAEC: create aec exception, " + e.getMessage());
                    return false;
                }

                echoCanceler.setEnabled(true);
                L.i(TAG, "AudioCapture.initAEC: canceler Enabled = " + echoCanceler.getEnabled());
                return echoCanceler.getEnabled();
            }
        }
    }

    /**
     * Returns false when no canceller exists, so stopCapture can call it even when AEC was never
     * set up.
     */
    private boolean releaseAEC() {
        if (echoCanceler == null) {
            return false;
        }
        L.i(TAG, "AudioCapture.releaseAEC");
        echoCanceler.setEnabled(false);
        echoCanceler.release();
        echoCanceler = null;
        return true;
    }

    /**
     * Written by checkReadResult on every read and on start failure; no code here reads the flag.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public void setDefaultSourceKey(int key) {
        L.i("setDefaultSessionId: source key from " + defaultSourceKey + " to " + key);
        defaultSourceKey = key;
    }

    public void setExtraSourceKey(int key) {
        L.i("setExtraSourceKey: source key from " + extraSourceKey + " to " + key);
        extraSourceKey = key;
    }

    public void setMicDataListener(AudioDataListener micDataListener) {
        this.micDataListener = micDataListener;
    }
}
