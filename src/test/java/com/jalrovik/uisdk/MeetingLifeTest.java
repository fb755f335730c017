/*
 * Joins meeting 1234 through MeetingTestBase, then either seeds the platform server before joining
 * or injects engine callbacks afterwards with engine().fromFarEnd and the engine's helpers. The
 * outcome is read from views, view models, NemoSDK and the engine's recorded state. Results that
 * arrive later are polled with await.
 */
package com.jalrovik.uisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.jalrovik.uisdk.reminder.RemiderDanmuView;
import com.jalrovik.uisdk.viewmodel.ConfMgmtViewModel;
import com.jalrovik.uisdk.viewmodel.MeetingViewModel;
import com.valvirex.sdk.otf.NemoSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;

import vulture.module.call.sdk.CallSdkJniListener;

/**
 * The meeting's life from outside, through the app's own join: the waiting room, the engine's
 * events on the screen, signalling and network, and the phone's own state.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingLifeTest extends MeetingTestBase {

    /**
     * ViewModelProvider on the activity returns the activity-scoped instance the screen itself
     * uses, so the test can read its state without holding a reference.
     */
    private static MeetingViewModel meeting(XyCallActivity activity) {
        return new ViewModelProvider(activity).get(MeetingViewModel.class);
    }

    private static String waitingReason(XyCallActivity activity) {
        TextView reason = activity.findViewById(R.id.tv_waiting_reason);
        // Null until the waiting-room view is in the hierarchy, so await keeps polling until the
        // view and its text exist.
        return reason == null ? null : reason.getText().toString();
    }

    @Test
    public void waitingRoomUntilTheHostAdmitsThenItsChoiceApplies() throws Exception {
        // The test expects reason SIG:721 to show str_waiting_room_reason_un_start, with the room
        // number 1234 on screen.
        platform.setWaitingRoom("1234", "SIG:721");
        XyCallActivity activity = join(1, 1);
        assertEquals(activity.getString(R.string.str_waiting_room_reason_un_start), await(() -> waitingReason(activity)));
        assertEquals("1234", ((TextView) activity.findViewById(R.id.tv_call_number)).getText().toString());
        assertTrue(meeting(activity).isMeetingWaitMode());

        // Muting the mic in the waiting room is held until admission, and the final wait checks
        // that it then takes effect.
        activity.findViewById(R.id.ib_waiting_room_mic).performClick();
        engine().admit();
        assertTrue(await(() -> activity.findViewById(R.id.tv_waiting_reason) == null));
        assertFalse(meeting(activity).isMeetingWaitMode());
        assertTrue(await(() -> NemoSDK.getInstance().isMicMuted()));
    }

    @Test
    public void unknownWaitingReasonWaitsForTheHostAndHangUpLeaves() throws Exception {
        // A reason the app does not recognise falls back to the generic wait-for-host text.
        platform.setWaitingRoom("1234", "SIG:999");
        XyCallActivity activity = join(1, 1);
        assertEquals(activity.getString(R.string.str_waiting_room_reason_wait), await(() -> waitingReason(activity)));

        activity.findViewById(R.id.drop_call).performClick();
        assertTrue(await(activity::isFinishing));
    }

    @Test
    public void reminderShowsWhoJoined() throws Exception {
        platform.setInOutReminder("1234");
        XyCallActivity activity = join(1, 1);
        RemiderDanmuView reminders = activity.findViewById(R.id.call_reminder_view);
        engine().remind("Bob", true);
        // One join reminder for Bob gives a danmu count of 1 and makes the view visible.
        assertTrue(await(() -> reminders.getDanmuCount() == 1));
        assertEquals(View.VISIBLE, reminders.getVisibility());
    }

    @Test
    public void reminderForAParticipantWithoutANameIsListed() throws Exception {
        platform.setInOutReminder("1234");
        XyCallActivity activity = join(1, 1);
        RemiderDanmuView reminders = activity.findViewById(R.id.call_reminder_view);
        ViewGroup rows = reminders.findViewById(R.id.danmuList);
        // A reminder with a null name must still add a row, not be dropped.
        engine().remind(null, true);
        assertTrue(await(() -> rows.getChildCount() == 1));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void captionIsDrawnOverTheVideo() throws Exception {
        XyCallActivity activity = join(1, 1);
        View danmaku = activity.findViewById(R.id.call_danmaku_view);
        // The caption's fontRGB of #FF0000 lets the test detect the drawn caption by counting pure
        // red pixels.
        engine().fromFarEnd(l -> l.onIMNotification(1, "caption", "{\"messageId\":\"m1\",\"name\":\"Bob\","
                + "\"content\":\"{\\\"content\\\":\\\"Hello all\\\",\\\"fontRGB\\\":\\\"#FF0000\\\",\\\"fontSize\\\":\\\"big\\\"}\"}"));
        assertTrue(await(() -> redPixels(danmaku) > 0));
    }

    private static int redPixels(View view) {
        // The size is clamped to at least 1x1 because createBitmap rejects zero sizes for a view
        // that is not laid out yet. Only pixels exactly equal to opaque red 0xFFFF0000 are
        // counted.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int red = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (bitmap.getPixel(x, y) == 0xFFFF0000) red++;
            }
        }
        return red;
    }

    @Test
    public void hostDisablesTheMicAndHandsOverTheChair() throws Exception {
        XyCallActivity activity = join(1, 1);
        ConfMgmtViewModel conf = new ViewModelProvider(activity).get(ConfMgmtViewModel.class);
        // Account u1 has number 9001 in MeetingTestBase, so a mute state naming 9002 disables the
        // mic without making the local user host.
        engine().fromFarEnd(l -> l.onConfMgmtStateChanged(new CallSdkJniListener.ConferenceMuteStateInput(1, "mute", true, "9002")));
        assertTrue(await(conf::getMuteIsDisable));
        assertFalse(conf.isMeetingHost());

        engine().fromFarEnd(l -> l.onConfMgmtStateChanged(new CallSdkJniListener.ConferenceMuteStateInput(1, "chair", true, "9001")));
        assertTrue(await(conf::isMeetingHost));
    }

    @Test
    public void kickOutClosesTheScreenWithItsReason() throws Exception {
        XyCallActivity activity = join(1, 1);
        // Kick-out reason 3 must show up as the format argument of call_kicked_out in the last
        // toast.
        engine().kickOut(1, 3);
        assertTrue(await(activity::isFinishing));
        assertEquals(activity.getString(R.string.call_kicked_out, 3), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signallingMessageReachesTheEngine() throws Exception {
        join(1, 1);
        // Opening the socket gave the engine the local address of its connection.
        assertEquals(InetAddress.getLoopbackAddress(), await(() -> engine().getNetworkState() == null ? null
                : engine().getNetworkState().localAddress));
        assertEquals("[0,3]", platform.getSignaling().getCapability());
        // A message pushed from the server side must reach the engine's list of call messages
        // unchanged.
        platform.getSignaling().send("{\"call\":\"offer\"}");
        assertTrue(await(() -> engine().getCallMessages().contains("{\"call\":\"offer\"}")));
    }

    @Test
    public void closedSignallingSocketTellsTheEngineTheNetworkIsGone() throws Exception {
        join(1, 1);
        // Waits for exactly one signalling client and a known local address first, so the
        // DISCONNECTED state seen afterwards follows the close rather than coming before the
        // connection.
        await(() -> platform.getSignaling().clientCount() == 1 && engine().getNetworkState() != null
                && engine().getNetworkState().localAddress != null);
        platform.getSignaling().closeAll();
        assertEquals(android.util.NetworkState.DISCONNECTED, await(() -> android.util.NetworkState.DISCONNECTED.equals(engine().getNetworkState())
                ? engine().getNetworkState() : null));
    }

    @Test
    public void phoneCallMutesTheMeetingUntilItEnds() throws Exception {
        XyCallActivity activity = join(1, 1);
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Ringing counts as a system call, which is marked at once; the mic mute follows later, so
        // it is awaited. Returning to idle clears both.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(meeting(activity).isInSystemCalling());
        assertTrue(await(() -> NemoSDK.getInstance().isMicMuted()));

        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(meeting(activity).isInSystemCalling());
        assertTrue(await(() -> !NemoSDK.getInstance().isMicMuted()));
    }
}
