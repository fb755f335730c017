/*
 * Covers the call screen's own controls after join: layout cells, toolbar menus, camera and mic,
 * recording, audio-only mode, keypad, picture-in-picture, far-end camera control, host mute and
 * the raised hand, leaving, and dialog tags. twoRemotes feeds a two-cell layout from the engine
 * stub, and menu and meeting fetch the activity's view models. tapMore and itemTitled open the
 * More menu and tap a row by title. Most tests act through views and then wait on a view model
 * flag or on what the engine stub recorded. Three tests use a plain host activity instead, to
 * check dialogs and the share menu outside the call screen.
 */
package com.jalrovik.uisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrovik.uisdk.bean.HandUpState;
import com.jalrovik.uisdk.dialog.DoubleButtonDialog;
import com.jalrovik.uisdk.dialog.RecordLeaveDialog;
import com.jalrovik.uisdk.menu.CallShareDialog;
import com.jalrovik.uisdk.preference.MeetingKitSp;
import com.jalrovik.uisdk.utils.XYPermissionUtils;
import com.jalrovik.uisdk.view.VideoCell;
import com.jalrovik.uisdk.view.picture.PictureCellView;
import com.jalrovik.uisdk.viewmodel.MeetingViewModel;
import com.jalrovik.uisdk.viewmodel.MenuBarViewModel;
import com.valvirex.module.call.data.SDKLayoutInfo;
import com.valvirex.sdk.otf.NemoSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import vulture.module.call.sdk.CallSdkJniListener;

@RunWith(RobolectricTestRunner.class)
public class XyCallActivityTest extends MeetingTestBase {

    /**
     * Every cell gets a fixed 1280×720 video size, and only the id, participant id and
     * camera-control flag differ.
     */
    private static SDKLayoutInfo cell(String id, int participantId, boolean fecc) {
        SDKLayoutInfo info = new SDKLayoutInfo();
        info.setRemoteID(id);
        info.setParticipantId(participantId);
        info.setFeccSupported(fecc);
        info.setVideoWidth(1280);
        info.setVideoHeight(720);
        return info;
    }

    /** The far side's layout: Bob (active speaker, camera under far-end control) and Cy. */
    private static void twoRemotes() {
        ArrayList<SDKLayoutInfo> layout = new ArrayList<>();
        layout.add(cell("bob", 11, true));
        layout.add(cell("cy", 12, false));
        // The first cell is the active speaker, and 11 passed with the layout is its participant
        // id.
        layout.get(0).setActiveSpeaker(true);
        engine().fromFarEnd(l -> l.onLayoutChanged(true, false, true, 11, layout));
    }

    private static MenuBarViewModel menu(XyCallActivity activity) {
        // ViewModelProvider returns the same activity-scoped instance on each call, so the helper
        // can be called freely.
        return new ViewModelProvider(activity).get(MenuBarViewModel.class);
    }

    private static MeetingViewModel meeting(XyCallActivity activity) {
        return new ViewModelProvider(activity).get(MeetingViewModel.class);
    }

    /** Opens the More menu from the toolbar and taps the item titled title. */
    private static void tapMore(XyCallActivity activity, int title) throws InterruptedException {
        activity.findViewById(R.id.call_more_tv).performClick();
        // A platform DialogFragment, looked up in getFragmentManager.
        DialogFragment dialog = await(() -> (DialogFragment) activity.getFragmentManager().findFragmentByTag("CallMoreDialog"));
        // Returns null until the dialog exists and its list has been inflated.
        RecyclerView items = await(() -> dialog.getDialog() == null ? null
                : (RecyclerView) dialog.getDialog().findViewById(R.id.rv_call_menu));
        View item = await(() -> itemTitled(items, activity.getString(title)));
        item.performClick();
        // Waiting until the dialog is gone keeps a following tapMore from finding the old, closing
        // one.
        await(() -> activity.getFragmentManager().findFragmentByTag("CallMoreDialog") == null);
    }

    private static View itemTitled(ViewGroup items, String title) {
        for (int i = 0; i < items.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            // findViewsWithText matches any view whose text contains the title, ignoring case, so
            // a title that is part of another row's title can match that row first.
            items.getChildAt(i).findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) return items.getChildAt(i);
        }
        return null;
    }

    /** A tap (down and up, no drag) on the floating mic. */
    private static void tapFloatMic(XyCallActivity activity) {
        View mic = activity.findViewById(R.id.audio_layout_port);
        long now = SystemClock.uptimeMillis();
        mic.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Down and up at the same point 50 ms apart, so the view treats it as a tap, not a drag.
        mic.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void layoutShowsCellsAndTapMakesSmallCellFull() throws Exception {
        XyCallActivity activity = join(1, 1);
        twoRemotes();
        LinearLayout small = activity.findViewById(R.id.call_small_cells);
        // One of the two cells is full, so one small cell is expected.
        await(() -> small.getChildCount() == 1);
        assertEquals("bob", meeting(activity).getFullVideoCell().getLayoutInfo().getRemoteID());

        small.getChildAt(0).performClick();
        // Tapping the small cell swaps the two: its id becomes the full cell's and the former full
        // cell moves into the small strip.
        assertEquals("cy", meeting(activity).getFullVideoCell().getLayoutInfo().getRemoteID());
        assertEquals("bob", ((VideoCell) small.getChildAt(0)).getLayoutInfo().getRemoteID());
        // The engine must then be forced to participant 12, the new full cell's id.
        assertEquals(Integer.valueOf(12), await(() -> engine().getForceTarget() == 12 ? 12 : null));
    }

    @Test
    public void toolbarOpensMenusAndCancelClearsTheirFlags() throws Exception {
        XyCallActivity activity = join(1, 1);
        activity.findViewById(R.id.call_share_tv).performClick();
        DialogFragment share = await(() -> (DialogFragment) activity.getFragmentManager().findFragmentByTag("CallShareDialog"));
        assertTrue(menu(activity).isCallShareDialogShowing());

        // Cancelling the dialog, not just dismissing it, must clear the showing flag.
        share.onCancel(share.getDialog());
        assertFalse(menu(activity).isCallShareDialogShowing());
    }

    @Test
    public void cameraButtonShowsTheSdkMuteResult() throws Exception {
        XyCallActivity activity = join(1, 1);
        View camera = activity.findViewById(R.id.call_camera_tv);
        camera.performClick();
        // The camera button's activated state follows the SDK's mute result, so each click is
        // awaited rather than checked at once.
        assertTrue(await(camera::isActivated));
        camera.performClick();
        assertTrue(await(() -> !camera.isActivated()));
    }

    @Test
    public void recordStartsAndStopsFromTheEnginesAnswer() throws Exception {
        XyCallActivity activity = join(1, 1);
        tapMore(activity, R.string.button_text_record);
        // The menu flag and the engine stub must both report recording after the More item.
        assertTrue(await(() -> menu(activity).isRecording()));
        assertTrue(engine().isRecording());

        tapMore(activity, R.string.button_text_stop);
        assertTrue(await(() -> !menu(activity).isRecording()));
        assertFalse(engine().isRecording());
    }

    @Test
    public void audioOnlyFollowsTheCallMode() throws Exception {
        XyCallActivity activity = join(1, 1);
        tapMore(activity, R.string.button_audio_only_mute);
        assertTrue(await(() -> menu(activity).isAudioOnlyMode()));
        // The SDK itself must report an audio-only call, not just the menu flag.
        assertTrue(NemoSDK.getInstance().isAudioOnlyCall());

        tapMore(activity, R.string.button_audio_stop_only_mute);
        assertTrue(await(() -> !menu(activity).isAudioOnlyMode()));
    }

    @Test
    public void keypadDigitsReachTheEngineAsDtmf() throws Exception {
        XyCallActivity activity = join(1, 1);
        tapMore(activity, R.string.call_dtmf_keyboard);
        AlertDialog keypad = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        View decor = keypad.getWindow().getDecorView();
        for (String key : new String[]{"1", "2", "#"}) {
            ArrayList<View> found = new ArrayList<>();
            // The keys are found by text, and the first match is clicked.
            decor.findViewsWithText(found, key, View.FIND_VIEWS_WITH_TEXT);
            found.get(0).performClick();
        }
        // The digits must arrive in the order they were tapped, joined into one string.
        assertEquals("12#", await(() -> "12#".equals(engine().getDtmf()) ? "12#" : null));
    }

    @Test
    public void pictureInPictureShowsTheFullCellAndLeavingRestores() throws Exception {
        XyCallActivity activity = join(1, 1);
        twoRemotes();
        await(() -> meeting(activity).getFullVideoCell());
        tapMore(activity, R.string.button_open_pip);
        // Robolectric reports the mode as entered right after the request, but the screen reacts
        // only to the change callback below.
        assertTrue(activity.isInPictureInPictureMode());
        // The system reports the mode change.
        activity.onPictureInPictureModeChanged(true, activity.getResources().getConfiguration());
        PictureCellView picture = activity.findViewById(R.id.call_picture_cell);
        VideoCell shown = picture.findViewById(R.id.picture_cell_vc);
        assertEquals(View.VISIBLE, picture.getVisibility());
        // The picture view shows the full cell, and the toolbar is hidden while in the mode.
        assertEquals("bob", shown.getLayoutInfo().getRemoteID());
        assertEquals(View.GONE, activity.findViewById(R.id.call_toolbar).getVisibility());
        assertTrue(meeting(activity).isInPictureInPictureMode());

        // Leaving the mode hides the picture view, shows the toolbar again and clears the
        // pip-opening flag.
        activity.onPictureInPictureModeChanged(false, activity.getResources().getConfiguration());
        assertEquals(View.GONE, picture.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.call_toolbar).getVisibility());
        assertFalse(menu(activity).isPipOpening());
    }

    @Test
    public void feccSendsCommandsForTheFullCellsParticipant() throws Exception {
        XyCallActivity activity = join(1, 1);
        twoRemotes();
        await(() -> meeting(activity).getFullVideoCell());
        tapMore(activity, R.string.str_call_more_fecc_open);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.call_fecc_bar).getVisibility());

        activity.findViewById(R.id.call_fecc_left).performClick();
        // The engine records each command as participant id and command, here 11 for the full cell
        // with camera control.
        assertEquals("11:FECC_TURN_LEFT", await(engine()::getFeccCommand));
        tapMore(activity, R.string.str_call_more_fecc_close);
        // Closing from More hides the control bar again.
        assertEquals(View.GONE, activity.findViewById(R.id.call_fecc_bar).getVisibility());
    }

    @Test
    public void feccItemOnlyForAControllableFullCell() throws Exception {
        XyCallActivity activity = join(1, 1);
        twoRemotes();
        LinearLayout small = activity.findViewById(R.id.call_small_cells);
        await(() -> small.getChildCount() == 1);
        // Control stays enabled while the full cell supports it.
        assertFalse(menu(activity).feccDisable());

        small.getChildAt(0).performClick();
        // After the swap the full cell is the second one, built without camera control, so control
        // is disabled.
        assertTrue(menu(activity).feccDisable());
    }

    @Test
    public void floatMicMutesAndUnmutesFromTheSdkResult() throws Exception {
        XyCallActivity activity = join(1, 1);
        tapFloatMic(activity);
        // Both the menu state and the SDK must show the mic muted, and the toolbar mic reflects it
        // as activated.
        assertTrue(await(() -> menu(activity).getMuteAudioState()));
        assertTrue(NemoSDK.getInstance().isMicMuted());
        assertTrue(activity.findViewById(R.id.call_mic_tv).isActivated());

        tapFloatMic(activity);
        assertTrue(await(() -> !menu(activity).getMuteAudioState()));
        assertFalse(NemoSDK.getInstance().isMicMuted());
    }

    @Test
    public void hostDisabledMicRaisesAndLowersTheHand() throws Exception {
        XyCallActivity activity = join(1, 1);
        assertFalse(activity.findViewById(R.id.call_mic_tv).isActivated());
        // The host disables the mic: the toolbar mic must turn activated and the mute must be
        // marked as disabled before the tap.
        engine().fromFarEnd(l -> l.onConfMgmtStateChanged(new CallSdkJniListener.ConferenceMuteStateInput(1, "mute", true, "")));
        assertTrue(await(() -> activity.findViewById(R.id.call_mic_tv).isActivated()
                && new ViewModelProvider(activity).get(com.jalrovik.uisdk.viewmodel.ConfMgmtViewModel.class).getMuteIsDisable()));
        assertTrue(engine().isAudioMuted());

        // With the mic disabled, a tap raises the hand instead of unmuting. A toast is shown, the
        // engine gets reason "handup" and the mic stays muted.
        tapFloatMic(activity);
        HandUpState hand = menu(activity).handUpStateLiveData().getValue();
        assertTrue(hand.isHandup());
        assertEquals(activity.getString(R.string.str_mute_host_handup), ShadowToast.getTextOfLatestToast());
        assertEquals("handup", await(engine()::getAudioMuteReason));
        assertTrue(NemoSDK.getInstance().isMicMuted());

        // A second tap lowers the hand and sends "handdown".
        tapFloatMic(activity);
        assertFalse(menu(activity).handUpStateLiveData().getValue().isHandup());
        assertEquals("handdown", await(() -> "handdown".equals(engine().getAudioMuteReason()) ? "handdown" : null));
    }

    @Test
    public void hostAllowingTheMicEndsTheRaisedHand() throws Exception {
        XyCallActivity activity = join(1, 0);
        engine().fromFarEnd(l -> l.onConfMgmtStateChanged(new CallSdkJniListener.ConferenceMuteStateInput(1, "mute", true, "")));
        await(() -> new ViewModelProvider(activity).get(com.jalrovik.uisdk.viewmodel.ConfMgmtViewModel.class).getMuteIsDisable());
        tapFloatMic(activity);
        // The hand is raised first, so the host's unmute below has a raised hand to end.
        assertEquals("handup", await(engine()::getAudioMuteReason));

        // When the host allows the mic again, the raised hand must end without any tap.
        engine().fromFarEnd(l -> l.onConfMgmtStateChanged(new CallSdkJniListener.ConferenceMuteStateInput(1, "unmute", false, "")));
        assertTrue(await(() -> !menu(activity).handUpStateLiveData().getValue().isHandup()));
    }

    /** Records, then hangs up: the screen asks before it leaves. */
    private androidx.fragment.app.DialogFragment askToLeaveWhileRecording(XyCallActivity activity) throws Exception {
        tapMore(activity, R.string.button_text_record);
        // Hanging up only asks once the view model sees the user's own recording.
        await(() -> meeting(activity).userSelfRecording());
        activity.findViewById(R.id.call_hangup_tv).performClick();
        androidx.fragment.app.DialogFragment ask = await(() -> (androidx.fragment.app.DialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("RecordLeaveDialog"));
        // The dialog holds the hangup back, so the activity is not finishing yet.
        assertFalse(activity.isFinishing());
        return ask;
    }

    @Test
    public void leavingWhileRecordingAsksAndStopAndLeaveEndsTheRecording() throws Exception {
        XyCallActivity activity = join(1, 1);
        // Stop and leave ends the recording as well as the screen.
        askToLeaveWhileRecording(activity).getDialog().findViewById(R.id.tv_stop_leave).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(await(() -> !engine().isRecording()));
    }

    @Test
    public void leavingWithoutStoppingKeepsTheMeetingRecording() throws Exception {
        XyCallActivity activity = join(1, 1);
        askToLeaveWhileRecording(activity).getDialog().findViewById(R.id.dialog_primary_button).performClick();
        assertTrue(activity.isFinishing());
        // Waits until the engine's call count is no longer 1 before checking that the recording
        // was left running.
        await(() -> !engine().getStatistics().get("calls").equals(1));
        assertTrue(engine().isRecording());
    }

    @Test
    public void farEndHangUpClosesWithItsReason() throws Exception {
        XyCallActivity activity = join(1, 1);
        // A far-end disconnect with reason CONF_ENDED must finish the screen and show the reason
        // formatted into call_ended.
        engine().fromFarEnd(l -> l.onCallStateChanged(1, "CALL_STATE_DISCONNECTED", "CONF_ENDED", "1234", "1234", "1234", ""));
        assertTrue(await(activity::isFinishing));
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.call_ended, "CONF_ENDED"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dismissedMenusLeaveNoObservers() throws Exception {
        XyCallActivity activity = join(1, 1);
        activity.findViewById(R.id.call_share_tv).performClick();
        ((DialogFragment) await(() -> activity.getFragmentManager().findFragmentByTag("CallShareDialog"))).dismiss();
        activity.findViewById(R.id.call_more_tv).performClick();
        ((DialogFragment) await(() -> activity.getFragmentManager().findFragmentByTag("CallMoreDialog"))).dismiss();
        await(() -> activity.getFragmentManager().findFragmentByTag("CallMoreDialog") == null);
        // Dismissal must have removed the menus' observers from the view model's LiveData.
        assertFalse(menu(activity).whiteBoardBtnEnabledLiveData().hasObservers());
        assertFalse(menu(activity).keyBoardBtnEnabledLiveData().hasObservers());
    }

    @Test
    public void shareMenuOutsideTheCallScreenStartsTheWhiteboard() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> actions = new ArrayList<>();
        CallShareDialog share = new CallShareDialog();
        // The listener records each action it gets, so the list shows what the dialog sent.
        share.setMeetingActionListener((action, extras) -> actions.add(action));
        share.show(host.getFragmentManager(), "share");
        RecyclerView items = await(() -> share.getDialog() == null ? null
                : (RecyclerView) share.getDialog().findViewById(R.id.rv_call_menu));
        await(() -> itemTitled(items, host.getString(R.string.button_text_whiteboard))).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Picking the whiteboard must send action 31 once, and the dialog must remove itself.
        assertEquals(Arrays.asList(31), actions);
        assertNull(host.getFragmentManager().findFragmentByTag("share"));
    }

    @Test
    public void storageRequestsAskForReadAsWell() throws Exception {
        XyCallActivity activity = join(1, 1);
        // Both storage permissions are denied, so a request has to follow.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The user action must request read as well as write.
        activity.onUserAction(27, null);
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.READ_EXTERNAL_STORAGE));

        // The saved request list is emptied before the second request, which goes through
        // XYPermissionUtils directly.
        new MeetingKitSp(activity).setRequestPermissionList(new ArrayList<>());
        XYPermissionUtils.requestExternalStorage(activity, granted -> { });
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.READ_EXTERNAL_STORAGE));
    }

    @Test
    public void floatMicShownRightAfterADraggedHideStaysShown() throws Exception {
        XyCallActivity activity = join(1, 1);
        View mic = activity.findViewById(R.id.audio_layout_port);
        long now = SystemClock.uptimeMillis();
        mic.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // A 55 px drag, then entering and leaving picture-in-picture right away.
        mic.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 60, 60, 0));
        mic.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 60, 60, 0));
        Configuration config = activity.getResources().getConfiguration();
        activity.onPictureInPictureModeChanged(true, config);
        activity.onPictureInPictureModeChanged(false, config);
        // One second later the float mic must still be shown, not hidden by the earlier drag.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.call_float_mic).getVisibility());
    }

    @Test
    public void dialogsKeepTheirTagAndARestoredOneCloses() throws Exception {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        // RecordLeaveDialog must be findable by the tag given to its builder.
        new RecordLeaveDialog.Builder().setTag("leave").build().show(host.get());
        DoubleButtonDialog.showDialog(host.get().getSupportFragmentManager(), "t", "c", null, null, null, "ask");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotNull(host.get().getSupportFragmentManager().findFragmentByTag("leave"));

        // After recreate, the restored dialog tagged "ask" must have closed itself.
        host.recreate();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(host.get().getSupportFragmentManager().findFragmentByTag("ask"));
    }
}
