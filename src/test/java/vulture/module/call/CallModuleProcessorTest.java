/*
 * Checks the call and audio pieces directly, below the NemoSDK layer. It covers
 * CallModuleProcessor's session bookkeeping on drop-all and call replace, CallModule leaving the
 * shared SDKObserver on release, AudioHandler's audio mode with a Bluetooth headset, and
 * AudioCapture when mic reads fail. The SDKObserver instance outlives each test, so a listener
 * added here is removed again in a finally block. Robolectric shadows stand in for Bluetooth,
 * AudioManager and AudioRecord, and the static AudioRecord source is cleared after use.
 */
package vulture.module.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Message;

import com.valvirex.module.call.data.SDKLayoutInfo;
import com.valvirex.module.call.model.CallReplaceEvent;
import com.valvirex.sdk.event.AbsObserver;
import com.valvirex.sdk.event.SDKObserver;
import com.valvirex.sdk.module.CallModule;
import com.valvirex.sdk.module.config.SoftConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import vulture.module.audio.AudioCapture;
import vulture.module.audio.AudioHandler;
import vulture.module.call.sdk.CallSdkImpl;

@RunWith(RobolectricTestRunner.class)
public class CallModuleProcessorTest {

    /** Calls never set up (no remote) are removed locally, each of them, and the rest still ended. */
    @Test
    public void dropAllCallsRemovesEveryLocalSession() {
        CallModuleProcessor cmp = new CallModuleProcessor(RuntimeEnvironment.getApplication(),
                new SoftConfig(RuntimeEnvironment.getApplication(), "test"), null);
        // startCall returns the index that getSession looks a session up by; the first two calls
        // have an empty number.
        int first = cmp.startCall("", "", "{}", false, false, false, null);
        int second = cmp.startCall("", "", "{}", false, false, false, null);
        int third = cmp.startCall("9001", "", "{}", false, false, false, null);
        // The session with number 9001 is still found afterwards, so dropAllCalls does not empty
        // the session map wholesale.
        cmp.dropAllCalls("STATE:200", false);
        assertNull(cmp.getSession(first));
        assertNull(cmp.getSession(second));
        assertNotNull(cmp.getSession(third));
    }

    /** After a call replace, the restore of video mode (3083) names the call's new index. */
    @Test
    public void restoreVideoModeNamesReplacedCall() throws Exception {
        CallModuleProcessor cmp = new CallModuleProcessor(RuntimeEnvironment.getApplication(),
                new SoftConfig(RuntimeEnvironment.getApplication(), "test"), null);
        int old = cmp.startCall("9001", "", "{}", false, false, false, null);
        // Moves the call from index old to old + 10, and from then on its session is found under
        // the new index.
        cmp.onCallReplace(new CallReplaceEvent(old, old + 10, "9001"));
        // The mode is set on the session under the new index, which is where the restore has to
        // read it.
        cmp.getSession(old + 10).setCallMode(3);
        BlockingQueue<Integer> restored = new LinkedBlockingQueue<>();
        // Collects arg1 of each 3083 event, which carries the call index the restore names.
        AbsObserver.EventListener listener = m -> {
            if (m.what == 3083) restored.add(m.arg1);
        };
        SDKObserver.getInstance().addListener(listener);
        try {
            // Going from an observing layout back to a normal one is what triggers the restore.
            cmp.onLayoutChanged(false, false, false, 0, layout("kLayoutStateObserving"));
            cmp.onLayoutChanged(false, false, false, 0, layout("kLayoutStateNormal"));
            // Expects old + 10, for example 11 when old is 1, and not the index the call had
            // before the replace.
            assertEquals(Integer.valueOf(old + 10), restored.poll(5, TimeUnit.SECONDS));
        } finally {
            // Removes the listener even when the test fails, since the SDKObserver instance
            // outlives this test.
            SDKObserver.getInstance().removeListener(listener);
            cmp.release();
        }
    }

    private static ArrayList<SDKLayoutInfo> layout(String state) {
        SDKLayoutInfo info = new SDKLayoutInfo();
        info.setLayoutVideoState(state);
        // Wraps the immutable singletonList in an ArrayList, which is the type onLayoutChanged
        // takes.
        return new ArrayList<>(Collections.singletonList(info));
    }

    /** A released CallModule no longer hands the observer's signalling to its engine. */
    @Test
    public void releasedCallModuleHearsNoSignalling() throws Exception {
        CallModule module = new CallModule(RuntimeEnvironment.getApplication(),
                new SoftConfig(RuntimeEnvironment.getApplication(), "test"));
        // The engine is taken before release so its message record can still be read afterwards.
        CallSdkImpl engine = CallSdkImpl.getInstance();
        module.release();
        Message msg = Message.obtain();
        msg.what = 2005;
        msg.obj = "after release";
        SDKObserver.getInstance().postEvent(msg);
        CountDownLatch done = new CountDownLatch(1);
        // Runs on the observer's handler after the posted event, so the check below comes after
        // 2005 has been handled.
        SDKObserver.getInstance().getHandler().post(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertFalse(engine.getCallMessages().contains("after release"));
    }

    /** With a Bluetooth headset, a headset event during a call keeps the call's audio mode. */
    @Test
    public void headsetEventInCallKeepsCallMode() {
        Application app = RuntimeEnvironment.getApplication();
        // Reading Bluetooth profile state needs BLUETOOTH_CONNECT, so it is granted first.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // The shadow adapter reports a connected headset to whatever AudioHandler queries.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_CONNECTED);
        AudioHandler handler = new AudioHandler(app, new SoftConfig(app, "test"));
        // The call is connected before the headset event arrives, so the mode check covers the
        // in-call case.
        handler.onCallStateChanged("CALL_STATE_CONNECTED");
        handler.onStateChanged(1, BluetoothProfile.STATE_CONNECTED);
        try {
            assertEquals(AudioManager.MODE_IN_COMMUNICATION, app.getSystemService(AudioManager.class).getMode());
        } finally {
            // Closed in finally, so the handler does not carry over into other tests.
            handler.close();
        }
    }

    /** A mic read that fails (a dead recorder) sends no audio to the listener. */
    @Test
    public void failedMicReadSendsNoAudio() throws Exception {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Every read returns ERROR_DEAD_OBJECT, a negative result, so no read yields audio
                // data.
                return AudioRecord.ERROR_DEAD_OBJECT;
            }
        });
        AtomicInteger frames = new AtomicInteger();
        AudioCapture capture = new AudioCapture(RuntimeEnvironment.getApplication());
        capture.setMicDataListener((data, length, offset, sampleRate, channels, bits) -> frames.incrementAndGet());
        capture.setConfig(MediaRecorder.AudioSource.MIC, 16000, false);
        capture.startCapture();
        // Gives capture 200 ms to attempt reads, then 100 ms to stop before the frames are
        // counted.
        Thread.sleep(200);
        capture.stopCapture();
        Thread.sleep(100);
        // The source is static shadow state, cleared so that later tests read normally.
        ShadowAudioRecord.clearSource();
        assertEquals(0, frames.get());
    }
}
