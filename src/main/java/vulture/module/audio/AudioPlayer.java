/*
 * Plays a call's mixed incoming audio as 16-bit mono PCM through one AudioTrack and one playback
 * thread. Each pass of the thread pulls a 20 ms people frame from NativeDataSourceManager, mixes
 * content and extra frames into it, hands the result to each set loopback id with a presentation
 * time, then writes it to the track. The setters only store volatile ids, keys and the mute flag,
 * which the thread reads on its next pass, so they can be called while playing. The order is
 * configure, then startPlay, then stopPlay; stopPlay releases the track, so configure must run
 * again.
 */
package vulture.module.audio;

import android.log.L;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.AsyncTask;
import android.os.Process;
import android.os.SystemClock;

import com.valvirex.module.call.data.AVSession;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import vulture.module.call.nativemedia.NativeDataSourceManager;

public class AudioPlayer {
    private AudioTrack audioTrack;
    private Thread playbackThread;
    /**
     * Guards the loop and keeps a second startPlay from launching another thread; stopPlay clears
     * it and joins.
     */
    private AtomicBoolean playing = new AtomicBoolean(false);
    /**
     * When true, the track and the loopbacks get the all-zero buffer instead of the mix; stopPlay
     * resets it to false.
     */
    private volatile boolean muted = false;
    /**
     * A null id turns off that stream or loopback on the loop's next pass.
     */
    private volatile String peopleSourceId = null;
    private volatile String contentSourceId = null;
    private volatile String loopbackSourceId = null;
    private volatile String extraLoopbackId = null;
    private volatile String extraSourceId = null;
    /**
     * -1 means no extra key; the loop mixes extra audio only for keys above 2.
     */
    private volatile int extraSourceKey = -1;
    private volatile String contentLoopbackId = null;


    public void configure(int streamType, int sampleRate) {
        L.i("AudioPlay", "AudioPlay config input: streamType=" + streamType + ", sampleRate=" + sampleRate);
        // The buffer is the platform minimum for mono 16-bit at this rate; the stream-mode track
        // is then fed in 20 ms writes.
        int minBufferSize = AudioTrack.getMinBufferSize(sampleRate,
                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // A failure leaves audioTrack as it was; after stopPlay that is null, so startPlay logs
        // and returns.
        try {
            audioTrack = new AudioTrack(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setLegacyStreamType(streamType)
                    .build(), new AudioFormat.Builder()
                    .setSampleRate(sampleRate)
                    .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                    .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                    .build(), minBufferSize, AudioTrack.MODE_STREAM, AudioManager.AUDIO_SESSION_ID_GENERATE);
            L.i("AudioPlay", "AudioPlay config success: minBufferSize = " + minBufferSize
                    + ", sampleRate = " + audioTrack.getSampleRate());
        } catch (Exception e) {
            L.w("AudioPlay", "AudioPlay construct: create audio tracker failed, message is " + e.getMessage());
        }
    }

    public void startPlay() {
        if (audioTrack == null) {
            L.w("AudioPlay", "startPlay: audioTracker is null");
            return;
        }
        L.i("AudioPlay", "startPlay: sampleRate: " + audioTrack.getSampleRate());
        // Only the caller that flips playing from false to true creates the thread.
        if (!playing.compareAndSet(false, true)) {
            L.w("AudioPlay", "startPlay: isAudioTracking value is not expected");
            return;
        }
        playbackThread = new Thread(new Runnable() {
            public void run() {
                // Urgent audio priority lets the loop be scheduled ahead of normal threads.
                Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
                L.i("AudioPlay", "startPlay: tracking thread enter, id: " + playbackThread.getId());
                try {
                    audioTrack.play();
                } catch (Exception e) {
                    L.w("AudioPlay", "startPlay: audioTracker play failed, message is " + e.getMessage());
                    return;
                }
                // 20 ms of 16-bit mono samples
                int byteSize = audioTrack.getSampleRate() * 2 * 20 / 1000;
                // Example: at 48000 Hz a frame is 48000 * 2 * 20 / 1000 = 1920 bytes. The muted
                // buffer is never written, so it stays all zeros.
                byte[] playBuffer = new byte[byteSize];
                byte[] contentAudioBuffer = new byte[byteSize];
                byte[] extraAudioBuffer = new byte[byteSize];
                byte[] mutedAudioBuffer = new byte[byteSize];
                // Bytes written to the track so far, compared with the playback head to find how
                // much audio is still queued.
                long totalCount = 0;
                while (playing.get()) {
                    if (peopleSourceId != null) {
                        // A failed pull sleeps 5 ms and plays silence, so the mixing below still
                        // starts from a defined buffer.
                        if (!NativeDataSourceManager.getAudioData(peopleSourceId,
                                AVSession.Audio.ID.PEOPLE,
                                playBuffer, byteSize, audioTrack.getSampleRate())) {
                            L.w("AudioPlay", "DataSourceManager.getAudioData failed, sourceId: "
                                    + peopleSourceId);
                            SystemClock.sleep(5);
                            Arrays.fill(playBuffer, (byte) 0); //set buffer with silence sound
                        } else {
                            // The dump task runs later on a pool thread, so it gets a copy of
                            // playBuffer before it is mixed or overwritten.
                            byte[] peopleAudio = playBuffer.clone();
                            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> dumpPeopleAudio(peopleAudio));
                        }
                    } else {
                        // With no people source the frame starts as silence, so content and extra
                        // audio still play alone.
                        Arrays.fill(playBuffer, (byte) 0);//reset buffer to zero sound
                    }

                    if (contentSourceId != null) {
                        // A failed content pull just skips the mix for this frame.
                        if (NativeDataSourceManager.getAudioData(contentSourceId,
                                AVSession.Audio.ID.CONTENT,
                                contentAudioBuffer, byteSize, audioTrack.getSampleRate())) {
                            NativeDataSourceManager.mixAudioBuffer(playBuffer, contentAudioBuffer, byteSize);
                        }
                    }

                    // Keys 0 to 2 and the -1 reset value are never mixed here.
                    if (extraSourceId != null && extraSourceKey > 2) {
                        if (NativeDataSourceManager.getAudioData(extraSourceId, extraSourceKey,
                                extraAudioBuffer, byteSize, audioTrack.getSampleRate())) {
                            // The copy is taken before mixing, so the dump holds the extra stream
                            // alone.
                            byte[] extraAudio = extraAudioBuffer.clone();
                            AsyncTask.THREAD_POOL_EXECUTOR.execute(() ->dumpExtraAudio(extraAudio));
                            NativeDataSourceManager.mixAudioBuffer(playBuffer, extraAudioBuffer, byteSize);
                        }
                    }

                    if (loopbackSourceId != null) {
                        // getPlaybackHeadPosition counts frames, and one mono 16-bit frame is 2
                        // bytes, so this gives the bytes written but not yet played.
                        long pendingBytes = totalCount - audioTrack.getPlaybackHeadPosition() * 2;
                        if (pendingBytes < 0) {
                            L.w("AudioPlay", "AudioPlay something wrong, sourceId: " + peopleSourceId
                                    + ", totalCount = " + totalCount + ", remainData = " + pendingBytes);
                            // If the head has passed totalCount, totalCount is raised to the head
                            // and the delay is taken as zero, so later frames measure from there.
                            totalCount -= pendingBytes;
                            pendingBytes = 0;
                        }
                        // Time is in 100 ns units: nanoTime / 100 plus the duration of the queued
                        // audio. Example: 3840 pending bytes at 48000 Hz give 3840 * 10^7 / 96000
                        // = 400000 units, 40 ms ahead.
                        long presentationTime = pendingBytes * 10000L * 1000L
                                / (audioTrack.getSampleRate() * 2) + System.nanoTime() / 100;
                        // When muted the loopback gets silence, matching what the track plays.
                        NativeDataSourceManager.putLoopbackData(loopbackSourceId,
                                muted ? mutedAudioBuffer : playBuffer,
                                byteSize, audioTrack.getSampleRate(), presentationTime);
                    }

                    if (contentLoopbackId != null) {
                        // The content and extra loopbacks use the same delay estimate, so a
                        // frame's timestamps share one basis.
                        long pendingBytes = totalCount - audioTrack.getPlaybackHeadPosition() * 2;
                        if (pendingBytes < 0) {
                            L.e("AudioPlay", "AudioPlay something wrong, sourceId: " + peopleSourceId
                                    + ", totalCount = " + totalCount + ", remainData = " + pendingBytes);
                            totalCount -= pendingBytes;
                            pendingBytes = 0;
                        }
                        long presentationTime = System.nanoTime() / 100 + pendingBytes * 10000L * 1000L
                                / (audioTrack.getSampleRate() * 2);
                        NativeDataSourceManager.putLoopbackData(contentLoopbackId,
                                muted ? mutedAudioBuffer : playBuffer,
                                byteSize, audioTrack.getSampleRate(), presentationTime);
                    }

                    if (extraLoopbackId != null) {
                        long pendingBytes = totalCount - audioTrack.getPlaybackHeadPosition() * 2;
                        if (pendingBytes < 0) {
                            L.e("AudioPlay", "AudioPlay something wrong, sourceId: " + extraSourceId
                                    + ", totalCount = " + totalCount + ", remainData = " + pendingBytes);
                            totalCount -= pendingBytes;
                            pendingBytes = 0;
                        }
                        long presentationTime = System.nanoTime() / 100 + pendingBytes * 10000L * 1000L
                                / (audioTrack.getSampleRate() * 2);
                        NativeDataSourceManager.putLoopbackData(extraLoopbackId,
                                muted ? mutedAudioBuffer : playBuffer,
                                byteSize, audioTrack.getSampleRate(), presentationTime);
                    }
                    // The dump gets the mix before muting, so it records audio even while output
                    // is muted.
                    AudioDumper.getInstance().writeMix(playBuffer);
                    // A blocking write of one frame paces the loop to the track's playback rate.
                    int result = audioTrack.write(muted ? mutedAudioBuffer : playBuffer, 0, byteSize);
                    // A short or failed write sleeps 5 ms; only non-negative results are added to
                    // totalCount, since negative ones are error codes.
                    if (result != byteSize) {
                        L.i("AudioPlay", "startPlay: Tracker Thread error with result=" + result);
                        SystemClock.sleep(5);
                    }
                    if (result >= 0) {
                        totalCount += result;
                    }
                }
                try {
                    // The track is stopped on this thread after the loop exits; stopPlay waits for
                    // this with join before it releases the track.
                    audioTrack.stop();
                } catch (Exception e) {
                    L.w("AudioPlay", "startPlay: audioTracker stop failed, message is " + e.getMessage());
                }
                L.i("AudioPlay", "startPlay: audio tracking thread exit");
            }

            private static void dumpPeopleAudio(byte[] playBuffer) {
                AudioDumper.getInstance().writeLeft(playBuffer);
            }

            private static void dumpExtraAudio(byte[] playBuffer) {
                AudioDumper.getInstance().writeRight(playBuffer);
            }
        }, "Audio Tracker");
        playbackThread.start();
    }

    public void stopPlay() {
        L.i("AudioPlay", "stopPlay: stop play");
        // muted is reset even when no track exists, so the next playback starts unmuted.
        muted = false;
        if (audioTrack == null) {
            L.i("AudioPlay", "stopPlay: stop play failed, audioTracker is null");
            return;
        }
        // Clearing playing ends the loop after its current frame; join waits for that, so the
        // thread is done with the track before release unless the join is interrupted.
        playing.set(false);
        if (playbackThread != null) {
            try {
                playbackThread.join();
            } catch (InterruptedException e) {
                L.w("AudioPlay", "stopPlay: audioTrackingThread join failed, message is " + e.getMessage());
            } finally {
                playbackThread = null;
            }
        }
        if (audioTrack != null) {
            try {
                audioTrack.release();
            } catch (Exception e) {
                L.w("AudioPlay", "startPlay: audioTracker release failed, message is " + e.getMessage());
            } finally {
                // Nulling the track makes a later startPlay return early until configure builds a
                // new one.
                audioTrack = null;
            }
        }
    }

    public void setMute(boolean flag) {
        L.i("AudioPlay", "setMute: change mute from " + muted + " to " + flag);
        // Takes effect on the loop's next frame.
        muted = flag;
    }

    public void setPeopleSourceId(String sourceId) {
        L.i("AudioPlay", "setPeopleSourceId: source id from " + peopleSourceId + " to " + sourceId);
        peopleSourceId = sourceId;
    }

    public void setContentSourceId(String sourceId) {
        L.i("AudioPlay", "setContentSourceId: source id from " + contentSourceId + " to " + sourceId);
        contentSourceId = sourceId;
    }

    public void setLoopbackSourceId(String sourceId) {
        L.i("AudioPlay", "setLoopbackSourceId: source id from " + loopbackSourceId + " to " + sourceId);
        loopbackSourceId = sourceId;
    }

    public void setExtraSourceId(String sourceId) {
        L.i("AudioPlay", "setExtraSourceId: source id from " + extraSourceId + " to " + sourceId);
        extraSourceId = sourceId;
    }

    public void setExtraSourceKey(int sourceKey) {
        L.i("AudioPlay", "setExtraSourceKey: source key from " + extraSourceKey + " to " + sourceKey);
        // Values of 2 or below make the loop skip extra mixing.
        extraSourceKey = sourceKey;
    }

    public void setExtraLoopbackId(String sourceId) {
        L.i("AudioPlay", "setExtraLoopbackId: source id from " + extraLoopbackId + " to " + sourceId);
        extraLoopbackId = sourceId;
    }

    public void setContentLoopbackId(String sourceId) {
        L.i("AudioPlay", "setContentLoopbackId: source id from " + contentLoopbackId + " to " + sourceId);
        contentLoopbackId = sourceId;
    }

}
