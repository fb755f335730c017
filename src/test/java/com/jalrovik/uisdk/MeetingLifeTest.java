package com.jalrovik.uisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;

/**
 * The meeting's life from outside, through the app's own join: the waiting room, the engine's
 * events on the screen, signalling and network, and the phone's own state.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingLifeTest extends MeetingTestBase {

    @Test
    public void signallingMessageReachesTheEngine() throws Exception {
        join(1, 1);
        // Opening the socket gave the engine the local address of its connection.
        assertEquals(InetAddress.getLoopbackAddress(), await(() -> engine().getNetworkState() == null ? null
                : engine().getNetworkState().c));
        assertEquals("[0,3]", platform.getSignaling().getCapability());
        platform.getSignaling().send("{\"call\":\"offer\"}");
        assertTrue(await(() -> engine().getCallMessages().contains("{\"call\":\"offer\"}")));
    }

    @Test
    public void closedSignallingSocketTellsTheEngineTheNetworkIsGone() throws Exception {
        join(1, 1);
        await(() -> platform.getSignaling().clientCount() == 1 && engine().getNetworkState() != null
                && engine().getNetworkState().c != null);
        platform.getSignaling().closeAll();
        assertEquals(android.util.a.a, await(() -> android.util.a.a.equals(engine().getNetworkState())
                ? engine().getNetworkState() : null));
    }
}
