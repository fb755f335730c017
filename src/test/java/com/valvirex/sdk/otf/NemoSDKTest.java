/*
 * Drives the NemoSDK singleton through init, external-account login, making a call and hanging up.
 * The other side is a PlatformServer stub set up with auth "auth-1", account u1 with call number
 * 9001, and meeting 1234 with password pw. Every SDK callback and listener event becomes a short
 * string on one queue, and each helper starts an action and then waits for the first string with
 * its prefix. The singleton outlives each test, so setUp installs a fresh listener, and tearDown
 * drains the engine before the stub stops.
 */
package com.valvirex.sdk.otf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.log.LogLevel;

import com.valvirex.stub.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import vulture.module.call.sdk.CallSdkImpl;

/** NemoSDK as MainActivity (initSDK, loginXY) and the meeting screen call it. */
@RunWith(RobolectricTestRunner.class)
public class NemoSDKTest {
    private final NemoSDK sdk = NemoSDK.getInstance();
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private PlatformServer platform;

    @Before
    public void setUp() throws Exception {
        // Each test gets a new stub, and u1 is the only account on it, which loginRefused relies
        // on.
        platform = new PlatformServer(0).addAuth("auth-1").addAccount("u1", "9001").addMeeting("1234", "pw").start();
        sdk.setNemoSDKListener(new SimpleNemoSDkListener() {
            @Override
            public void onCallStateChange(CallState state, String reason) {
                // A state and its reason are joined by a colon; for example, DISCONNECTED with
                // reason STATE:200 gives "DISCONNECTED:STATE:200".
                events.add(state + ":" + reason);
            }

            @Override
            public void onNetworkIndicatorLevel(int level) {
                events.add("level:" + level);
            }
        });
    }

    @After
    public void tearDown() throws InterruptedException {
        // Lets the engine thread finish this test's work (e.g. closing audio after a call) first.
        if (CallSdkImpl.getInstance() != null) {
            // Waits for exactly "level:-1", so a level event left over from the test itself, such
            // as "level:3", is skipped.
            CallSdkImpl.getInstance().fromFarEnd(l -> l.onNetworkIndicatorLevel(-1));
            await("level:-1");
        }
        platform.stop();
    }

    private String next() throws InterruptedException {
        String e = events.poll(10, TimeUnit.SECONDS);
        // Gives the string "timeout" after ten quiet seconds, so callers compare against a value
        // instead of handling null.
        return e == null ? "timeout" : e;
    }

    /** The next event that starts with one of the prefixes; others (e.g. CONNECTING) are skipped. */
    private String await(String... prefixes) throws InterruptedException {
        // Stops at the first timeout, so an action whose event never comes ends in "timeout";
        // events that match no prefix are taken off the queue and lost.
        for (String e = next(); !e.equals("timeout"); e = next()) {
            for (String p : prefixes) {
                if (e.startsWith(p)) return e;
            }
        }
        return "timeout";
    }

    private String init(String auth, String address) throws InterruptedException {
        Settings settings = new Settings(auth);
        settings.setPrivateCloudAddress(address);
        settings.setUiNeedSpeakers(true);
        settings.setVideoMaxResolutionTx("640_360");
        settings.setDefaultCameraId(0);
        settings.setLogLevel(LogLevel.LogLevel_Info);
        sdk.init(RuntimeEnvironment.getApplication(), settings, new NemoSDKInitCallBack() {
            public void nemoSdkInitSuccess() {
                events.add("init");
            }

            public void nemoSdkInitFail(String code, String msg) {
                events.add("initFail:" + msg);
            }
        });
        // Both outcomes start with "init", so this returns whichever of "init" and "initFail:msg"
        // comes first.
        return await("init");
    }

    private String login(String userId, String auth) throws InterruptedException {
        sdk.loginExternalAccount("Ann", userId, auth, new ConnectNemoCallback() {
            public void onFailed(String reason) {
                events.add("loginFail:" + reason);
            }

            public void onSuccess(LoginResponseData data, boolean detecting) {
                // The call number comes from the stub's account, 9001 for u1.
                events.add("login:" + data.getCallNumber());
            }

            public void onNetworkTopologyDetectionFinished(LoginResponseData data) {
            }
        });
        // The prefix "login" matches both "login:" and "loginFail:".
        return await("login");
    }

    private String call(String number, String password) throws InterruptedException {
        sdk.makeCall(number, password, new MakeCallResponse() {
            public void onCallSuccess() {
                events.add("joined");
            }

            public void onCallFail(String code, String msg) {
                events.add("callFail:" + code);
            }
        });
        // Either outcome ends the wait; a failure reads "callFail:" followed by its code.
        return await("joined", "callFail");
    }

    @Test
    public void initKeepsSettings() throws Exception {
        assertEquals("init", init("auth-1", platform.getAddress()));
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("_config", 0);
        // init has stored the settings in the "_config" shared preferences.
        assertEquals("640_360", prefs.getString("videoMaxResolutionTx", null));
        assertTrue(prefs.getBoolean("uiNeedSpeakers", false));
        assertEquals(0, NemoSDK.defaultCameraId());
    }

    @Test
    public void initFailsWithoutAuth() throws Exception {
        // An empty auth makes init fail with the message "auth is empty".
        assertEquals("initFail:auth is empty", init("", platform.getAddress()));
    }

    @Test
    public void loginKeepsAccount() throws Exception {
        init("auth-1", platform.getAddress());
        assertEquals("login:9001", login("u1", "auth-1"));
        assertEquals("9001", RuntimeEnvironment.getApplication().getSharedPreferences("_config", 0).getString("callNumber", ""));
    }

    @Test
    public void loginRefused() throws Exception {
        init("auth-1", platform.getAddress());
        // u2 has no account on the stub, so the login fails with a reason starting with 404.
        assertTrue(login("u2", "auth-1").startsWith("loginFail:404"));
        platform.stop();
        // With the stub stopped, the same kind of request fails as a network error.
        assertTrue(login("u1", "auth-1").startsWith("loginFail:network error"));
    }

    @Test
    public void makeCallAndHangup() throws Exception {
        init("auth-1", platform.getAddress());
        login("u1", "auth-1");
        assertEquals("joined", call("1234", "pw"));
        sdk.hangup();
        // Events before DISCONNECTED, such as other call states, are skipped by await.
        assertEquals("DISCONNECTED:STATE:200", await("DISCONNECTED"));
    }

    @Test
    public void makeCallFails() throws Exception {
        init("auth-1", platform.getAddress());
        // Without a login, makeCall fails with the code NOT_LOGGED_IN.
        assertEquals("callFail:NOT_LOGGED_IN", call("1234", "pw"));
    }

    @Test
    public void engineEventsReachListener() throws Exception {
        init("auth-1", platform.getAddress());
        // An engine-side event with level 3 must reach the listener installed in setUp.
        CallSdkImpl.getInstance().fromFarEnd(l -> l.onNetworkIndicatorLevel(3));
        assertEquals("level:3", await("level"));
    }
}
