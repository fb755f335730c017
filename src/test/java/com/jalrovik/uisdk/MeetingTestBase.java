/*
 * Sets up and tears down a joined meeting for each test. Before a test it starts a live settings
 * server and a platform server seeded with auth-1, account u1 numbered 9001 and meeting 1234,
 * points the app at them through system properties, grants permissions and adds a front camera.
 * join opens MainActivity, calls joinXYMeeting on a separate thread and builds XyCallActivity from
 * the intent the app started. After a test, endCall destroys the screen, hangs up, waits for the
 * engine thread to finish, then stops both servers.
 */
package com.jalrovik.uisdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;

import com.midarix.ysfy.MainActivity;
import com.midarix.ysfy.PreferencesUtils;
import com.midarix.ysfy.stub.LiveServer;
import com.valvirex.sdk.otf.NemoSDK;
import com.valvirex.sdk.otf.SimpleNemoSDkListener;
import com.valvirex.stub.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import vulture.module.call.sdk.CallSdkImpl;

/**
 * Joins a meeting as the app does (MainActivity's page asks joinXYMeeting; the app starts
 * XyCallActivity with its extras) with the stand-in servers, and ends the call after each test.
 */
public abstract class MeetingTestBase {
    /**
     * Robolectric's application; permissions, preferences and the cache directory all go through
     * it.
     */
    protected final Application app = RuntimeEnvironment.getApplication();
    protected LiveServer live;
    protected PlatformServer platform;
    /**
     * Set by join and torn down in endCall; it stays null for tests that never join.
     */
    protected ActivityController<XyCallActivity> controller;

    @Before
    public void startServers() throws Exception {
        live = new LiveServer().pointSettings();
        platform = new PlatformServer(0).addAuth("auth-1").addAccount("u1", "9001").addMeeting("1234", "pw").start();
        System.setProperty("ysfy.xy_ip", platform.getAddress());
        System.setProperty("ysfy.qyAuth", "auth-1");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Registers camera id 1 as front-facing, so the call finds a camera to open.
        ShadowCamera.addCameraInfo(1, front);
    }

    @After
    public void endCall() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // Skipped when no engine instance exists. A test that never joined can still find one left
        // from an earlier test, which is why controller is checked separately.
        if (CallSdkImpl.getInstance() != null) {
            if (controller != null) controller.pause().stop().destroy();
            // Counts down on any network indicator level, including the -1 sent below.
            NemoSDK.getInstance().setNemoSDKListener(new SimpleNemoSDkListener() {
                @Override
                public void onNetworkIndicatorLevel(int level) {
                    done.countDown();
                }
            });
            NemoSDK.getInstance().hangup();
            // The engine thread finishes this test's work (e.g. closing audio) first.
            CallSdkImpl.getInstance().fromFarEnd(l -> l.onNetworkIndicatorLevel(-1));
            // The result is ignored: on a timeout, teardown simply goes on to stop the servers.
            done.await(10, TimeUnit.SECONDS);
        }
        live.stop();
        platform.stop();
    }

    /** Runs the main looper until value gives non-null (or true), for at most 10 s. */
    protected static <T> T await(Supplier<T> value) throws InterruptedException {
        // 200 tries with a 50 ms sleep each give the 10 s limit. Every try first runs pending
        // main-looper tasks, so posted UI work and LiveData updates are seen.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T v = value.get();
            // Boolean false counts as not ready, so a boolean supplier works as a condition. After
            // the last try the raw value is returned, possibly null or false, without failing.
            if (v != null && !Boolean.FALSE.equals(v)) return v;
            Thread.sleep(50);
        }
        return value.get();
    }

    /** The meeting screen the app opens after joining meeting 1234 with the given openVideo/openAudio. */
    protected XyCallActivity join(int openVideo, int openAudio) throws Exception {
        // Points the city preference at the live server before MainActivity reads it.
        PreferencesUtils.putString(app, "city", live.baseUrl() + "hst/");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // joinXYMeeting runs off the main thread, on a thread named JavaBridge. Joining that
        // thread waits for the call to return before the started intent is polled.
        Thread bridge = new Thread(() -> main.joinXYMeeting("{\"userName\":\"Ann\",\"userId\":\"u1\",\"confId\":\"1234\","
                + "\"confPWD\":\"pw\",\"openVideo\":" + openVideo + ",\"openAudio\":" + openAudio + "}"), "JavaBridge");
        bridge.start();
        bridge.join();
        Intent call = await(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(XyCallActivity.class.getName(), call.getComponent().getClassName());
        // The intent carries the extras the app built from openVideo and openAudio; setup takes
        // the activity through create, start and resume.
        controller = Robolectric.buildActivity(XyCallActivity.class, call).setup();
        // Idles again, so work posted during setup runs before the test uses the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    protected static CallSdkImpl engine() {
        return CallSdkImpl.getInstance();
    }
}
