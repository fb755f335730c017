/*
 * Drives the meeting screen of a joined call under Robolectric to check two features: the
 * special-effects panel (virtual background, beauty, filter, compare and mirroring), whose choices
 * must reach NativeDataSourceManager and carry over into the next call, and face info, whose
 * dialog turns far-end face detection on and off and lays face views over video cells. Helpers
 * open the More menu and find an item by its title text, open a tab of the effects panel and wait
 * for its list to fill, and click one cell of the background list. Every wait goes through await
 * from MeetingTestBase, which idles the main looper between polls. Several tests seed
 * NativeDataSourceManager or EffectUtils before joining, so the asserted values can only come from
 * the join itself.
 */
package com.jalrovik.uisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrovik.uisdk.effect.EffectUtils;
import com.jalrovik.uisdk.effect.EffectViewModel;
import com.jalrovik.uisdk.effect.beauty.BeautyEffectFragment;
import com.jalrovik.uisdk.effect.beauty.BeautyEffectSaveModel;
import com.jalrovik.uisdk.effect.filter.FilterEffectFragment;
import com.jalrovik.uisdk.effect.filter.FilterEffectSaveModel;
import com.jalrovik.uisdk.effect.virtualbg.VirtualBgEffectFragment;
import com.jalrovik.uisdk.effect.virtualbg.VirtualBgEffectItem;
import com.jalrovik.uisdk.effect.virtualbg.VirtualBgEffectUtils;
import com.jalrovik.uisdk.face.FaceViewModel;
import com.jalrovik.uisdk.face.NameplateFaceView;
import com.jalrovik.uisdk.face.ScanNameplateFaceView;
import com.jalrovik.uisdk.face.ScanRectFaceView;
import com.valvirex.module.call.data.SDKLayoutInfo;
import com.valvirex.sdk.otf.NemoSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import vulture.module.call.nativemedia.NativeDataSourceManager;

/**
 * All tests build on join from MeetingTestBase and the engine it exposes.
 */
@RunWith(RobolectricTestRunner.class)
public class EffectsFaceTest extends MeetingTestBase {

    /** The More menu's item with this title, null when the menu lacks it. */
    private View moreItem(XyCallActivity activity, int title) throws Exception {
        // The More dialog is a platform DialogFragment, so it is looked up through
        // getFragmentManager, not the support manager that holds the effects panel.
        activity.findViewById(R.id.call_more_tv).performClick();
        DialogFragment menu = await(() -> (DialogFragment) activity.getFragmentManager().findFragmentByTag("CallMoreDialog"));
        // The dialog's view exists only after the looper has run, so the lookup yields null until
        // then and await retries it.
        RecyclerView grid = await(() -> menu.getView() == null ? null : menu.getView().findViewById(R.id.rv_call_menu));
        // Only laid-out children are scanned below, so an item scrolled out of the grid would not
        // be found.
        await(() -> grid.getChildCount() > 0);
        String text = activity.getString(title);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (hasText(grid.getChildAt(i), text)) {
                return grid.getChildAt(i);
            }
        }
        // effectsUnsupportedLeaveMenuAndMediaAlone relies on this null when the effects item is
        // hidden.
        return null;
    }

    /**
     * Depth-first search for a TextView whose text equals the given text; contentEquals compares
     * characters, so styled text with the same characters also matches.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private Fragment openEffects(XyCallActivity activity) throws Exception {
        // moreItem returns null when the menu lacks the effects item, so this click then throws a
        // NullPointerException.
        moreItem(activity, R.string.str_special_effects).performClick();
        return await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.call_effects));
    }

    /** The list of the panel's tab (its id and page class), once it holds count items. */
    private static RecyclerView tab(Fragment panel, int tabId, Class<?> page, int count) throws Exception {
        // The page may attach after the click, so it is awaited by class among the panel's child
        // fragments, skipping any that have no view yet.
        panel.getView().findViewById(tabId).performClick();
        Fragment tab = await(() -> {
            for (Fragment f : panel.getChildFragmentManager().getFragments()) {
                if (page.isInstance(f) && f.getView() != null) return f;
            }
            return null;
        });
        RecyclerView list = tab.getView().findViewById(R.id.rv_effect);
        // Waiting for position 1's holder as well means the first items are bound, so callers can
        // click them without scrolling.
        await(() -> list.getAdapter().getItemCount() >= count && list.findViewHolderForAdapterPosition(1) != null);
        return list;
    }

    /**
     * Scrolls so the holder exists and clicks the given child of that cell (the cell body or its
     * delete icon).
     */
    private static void clickBg(RecyclerView list, int position, int viewId) throws Exception {
        list.scrollToPosition(position);
        RecyclerView.ViewHolder holder = await(() -> list.findViewHolderForAdapterPosition(position));
        holder.itemView.findViewById(viewId).performClick();
        // Runs the looper once: await idles before evaluating, and true returns at once, so work
        // posted by the click is processed before the caller asserts.
        await(() -> true);
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // One event at (1,1) with equal down and event times, enough for a view that reacts to
        // ACTION_DOWN and ACTION_UP.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
    }

    @Test
    public void effectsPanelChoicesReachTheMediaPlane() throws Exception {
        XyCallActivity activity = join(1, 1);
        Fragment panel = openEffects(activity);

        // Position 1 sets mode 1; position 2 sets mode 2 with the bundled VirtualBgImage2 file.
        RecyclerView backgrounds = tab(panel, R.id.ll_tab_virtual_bg, VirtualBgEffectFragment.class, 9);
        clickBg(backgrounds, 1, R.id.cv_virtual_item);
        assertEquals(1, NativeDataSourceManager.getVirtualBgMode());
        clickBg(backgrounds, 2, R.id.cv_virtual_item);
        assertEquals(2, NativeDataSourceManager.getVirtualBgMode());
        assertTrue(NativeDataSourceManager.getVirtualBgImage().endsWith("VirtualBgImage2"));

        RecyclerView beauty = tab(panel, R.id.ll_tab_beauty, BeautyEffectFragment.class, 4);
        beauty.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The last video effect reads as name:level, so the first beauty item applies Smooth at
        // level 25.
        assertEquals("Smooth:25", NativeDataSourceManager.getLastVideoEffect());
        RecyclerView filter = tab(panel, R.id.ll_tab_filter, FilterEffectFragment.class, 21);
        filter.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("Concise:60", NativeDataSourceManager.getLastVideoEffect());

        // Press and hold compares with no filter; letting go brings it back.
        View compare = panel.getView().findViewById(R.id.iv_effects_compare);
        touch(compare, MotionEvent.ACTION_DOWN);
        assertEquals("FilterNone:0", NativeDataSourceManager.getLastVideoEffect());
        touch(compare, MotionEvent.ACTION_UP);
        assertEquals("Concise:60", NativeDataSourceManager.getLastVideoEffect());

        // Mirroring is read back from NemoSDK, not from the media plane.
        panel.getView().findViewById(R.id.sw_video_flipping).performClick();
        assertTrue(NemoSDK.getInstance().isLocalVideoFlipping());

        panel.getView().findViewById(R.id.iv_close).performClick();
        // await treats false as not ready, so the supplier maps a fragment that is still there to
        // false and a removed one to null; assertNull then passes only if the removal happened
        // within the wait.
        assertNull(await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.call_effects) == null ? null : false));
        // The closed panel leaves nothing observing the activity's effect state.
        EffectViewModel effects = new ViewModelProvider(activity).get(EffectViewModel.class);
        assertFalse(effects.getShowFilterSeekBarLiveData().hasObservers());
        assertFalse(effects.getFilterProgressLiveData().hasObservers());
    }

    @Test
    public void savedEffectModelsSerialize() throws Exception {
        FilterEffectSaveModel filter = new FilterEffectSaveModel();
        filter.effectLevelMap.put("Concise", 60);
        BeautyEffectSaveModel beauty = new BeautyEffectSaveModel();
        beauty.effectLevelMap.put("Smooth", 25);
        ObjectOutputStream out = new ObjectOutputStream(new ByteArrayOutputStream());
        out.writeObject(filter);
        out.writeObject(beauty);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pickedFileThatIsNoImageIsNotSaved() throws Exception {
        File notImage = new File(app.getCacheDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(notImage)) {
            out.write("no picture".getBytes());
        }
        VirtualBgEffectUtils.init(app, "1123");
        assertNull(VirtualBgEffectUtils.saveUserVirtualBg(app, Uri.fromFile(notImage)));
    }

    @Test
    public void userBackgroundIsPickedFromTheGalleryAndDeleted() throws Exception {
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "gallery";
        gallery.activityInfo.name = "gallery.Pick";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_PICK).setType("image/*"), gallery);
        File photo = new File(app.getCacheDir(), "photo.png");
        // Copies a bundled background asset into a file, so the pick result points at real image
        // bytes.
        try (InputStream in = app.getAssets().open("VirtualBgImage3"); FileOutputStream out = new FileOutputStream(photo)) {
            out.write(in.readAllBytes());
        }
        XyCallActivity activity = join(1, 1);
        RecyclerView backgrounds = tab(openEffects(activity), R.id.ll_tab_virtual_bg, VirtualBgEffectFragment.class, 9);

        // The last cell is the add-your-own entry. The test expects the saved user background to
        // take this same position, which is why the delete click below reuses plus.
        int plus = backgrounds.getAdapter().getItemCount() - 1;
        clickBg(backgrounds, plus, R.id.cv_virtual_item);
        Intent asked;
        // Skips any other activities started for a result until it reaches the pick request.
        do {
            asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        } while (!Intent.ACTION_PICK.equals(asked.getAction()));
        assertEquals("image/*", asked.getType());
        // Returns the photo's file URI as the gallery result. Saving happens later, so the wait
        // polls until the image path names a VirtualUserBgImage file.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        String saved = await(() -> NativeDataSourceManager.getVirtualBgImage().contains("VirtualUserBgImage")
                ? NativeDataSourceManager.getVirtualBgImage() : null);
        assertEquals(2, NativeDataSourceManager.getVirtualBgMode());
        assertTrue(new File(saved).exists());

        // Deleting the selected user background sets the mode back to 0 and removes its file.
        clickBg(backgrounds, plus, R.id.iv_virtual_delete);
        assertEquals(0, NativeDataSourceManager.getVirtualBgMode());
        assertFalse(new File(saved).exists());
    }

    @Test
    public void savedEffectsAreAppliedAgainOnTheNextCall() throws Exception {
        XyCallActivity activity = join(1, 1);
        Fragment panel = openEffects(activity);
        // Chooses background 1, beauty item 1 (Smooth:25) and filter item 3, which the next call
        // is expected to reapply as Exquisite:60.
        clickBg(tab(panel, R.id.ll_tab_virtual_bg, VirtualBgEffectFragment.class, 9), 1, R.id.cv_virtual_item);
        tab(panel, R.id.ll_tab_beauty, BeautyEffectFragment.class, 4).findViewHolderForAdapterPosition(1).itemView.performClick();
        tab(panel, R.id.ll_tab_filter, FilterEffectFragment.class, 21).findViewHolderForAdapterPosition(3).itemView.performClick();
        panel.getView().findViewById(R.id.iv_close).performClick();
        await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.call_effects) == null);

        // Destroys the first screen and hangs up, then waits for the engine to report zero calls
        // before clearing media state.
        controller.pause().stop().destroy();
        NemoSDK.getInstance().hangup();
        await(() -> engine().getStatistics().get("calls").equals(0));
        // The media plane forgets them.
        NativeDataSourceManager.setVirtualBgMode(0, "", 0, 0);
        NativeDataSourceManager.setVideoEffect("Smooth", 0);
        NativeDataSourceManager.setVideoEffect("Exquisite", 0);

        XyCallActivity next = join(1, 1);
        assertEquals(1, NativeDataSourceManager.getVirtualBgMode());
        assertEquals(Integer.valueOf(25), NativeDataSourceManager.getVideoEffectLevel("Smooth"));
        assertEquals("Exquisite:60", NativeDataSourceManager.getLastVideoEffect());

        // The new call's panel marks the saved background alone.
        RecyclerView backgrounds = tab(openEffects(next), R.id.ll_tab_virtual_bg, VirtualBgEffectFragment.class, 9);
        // v_border marks the selected background: the saved position 1 must show it and position 0
        // must not.
        await(() -> backgrounds.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.v_border).isShown());
        assertFalse(backgrounds.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.v_border).isShown());
    }

    @Test
    public void savedUserBackgroundThatIsGoneFallsBackToNone() throws Exception {
        // Saves a user background whose file was never written, together with a stale mode-2
        // state, so the join finds the file missing and must clear both.
        EffectUtils.saveVirtualBgSelect(new VirtualBgEffectItem(new File(app.getCacheDir(), "VirtualUserBgImage1").getPath(), 3, true));
        NativeDataSourceManager.setVirtualBgMode(2, "stale", 0, 0);
        join(1, 1);
        assertEquals(0, NativeDataSourceManager.getVirtualBgMode());
        assertNull(EffectUtils.getVirtualBgSelect());
    }

    @Test
    public void effectsUnsupportedLeaveMenuAndMediaAlone() throws Exception {
        EffectUtils.saveVirtualBgSelect(new VirtualBgEffectItem(null, 1, true));
        NativeDataSourceManager.setVirtualBgMode(0, "", 0, 0);
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static field shared by every later test, so it is forced to N_MR1 here and
        // restored in finally. With the old version, the saved background must not be applied and
        // the effects item must be absent.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        try {
            XyCallActivity activity = join(1, 1);
            assertEquals(0, NativeDataSourceManager.getVirtualBgMode());
            assertNull(moreItem(activity, R.string.str_special_effects));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    /**
     * One 1280x720 layout cell tying a remote id to a participant id.
     */
    private static SDKLayoutInfo cell(String id, int participantId) {
        SDKLayoutInfo info = new SDKLayoutInfo();
        info.setRemoteID(id);
        info.setParticipantId(participantId);
        info.setVideoWidth(1280);
        info.setVideoHeight(720);
        return info;
    }

    /** Face info from the More menu, whose item says whether it is on. */
    private DialogFragment faceDialog(XyCallActivity activity, int title) throws Exception {
        moreItem(activity, title).performClick();
        return await(() -> {
            // Uses the same platform fragment manager as the More dialog, and also waits for the
            // dialog's view to exist.
            DialogFragment d = (DialogFragment) activity.getFragmentManager().findFragmentByTag("FaceAiSettingDialog");
            return d != null && d.getView() != null ? d : null;
        });
    }

    @Test
    public void faceInfoShowsFarFacesOverTheirCellsUntilTurnedOff() throws Exception {
        XyCallActivity activity = join(1, 1);
        // Registers face 11 as Bob and sends a far layout whose only cell is participant 11, so
        // detections map onto that cell.
        engine().addKnownFace(11, "Bob");
        ArrayList<SDKLayoutInfo> layout = new ArrayList<>();
        layout.add(cell("bob", 11));
        engine().farLayout(11, layout);
        FrameLayout full = activity.findViewById(R.id.call_full_cell);
        await(() -> full.getChildCount() == 1 && full.getChildAt(0).getWidth() > 0);
        ViewGroup faces = activity.findViewById(R.id.call_face_layer);

        // Cancel takes a choice back.
        DialogFragment dialog = faceDialog(activity, R.string.button_open_face_info);
        dialog.getView().findViewById(R.id.switch_show_remote).performClick();
        dialog.getView().findViewById(R.id.tv_cacel).performClick();
        // After cancel, detection stays off and no face view is added.
        await(() -> !engine().isFaceDetecting());
        assertEquals(0, faces.getChildCount());

        // The menu title shows the current state: button_open_face_info while face info is off,
        // button_close_face_info once it is on.
        dialog = faceDialog(activity, R.string.button_open_face_info);
        dialog.getView().findViewById(R.id.switch_show_remote).performClick();
        dialog.getView().findViewById(R.id.tv_sure).performClick();
        View face = await(() -> faces.getChildCount() == 1 && faces.getChildAt(0).getWidth() > 0 ? faces.getChildAt(0) : null);
        assertTrue(face instanceof ScanNameplateFaceView);
        View bob = full.getChildAt(0);
        // The name plate must sit horizontally inside Bob's full-screen cell.
        assertTrue(face.getLeft() > bob.getLeft() && face.getRight() < bob.getRight());

        dialog = faceDialog(activity, R.string.button_close_face_info);
        // Choosing scan style swaps the overlay to ScanRectFaceView at once, before confirming.
        dialog.getView().findViewById(R.id.rb_scan).performClick();
        assertTrue(faces.getChildAt(0) instanceof ScanRectFaceView);
        // Switching remote off and confirming removes the overlays and stops detection.
        dialog.getView().findViewById(R.id.switch_show_remote).performClick();
        dialog.getView().findViewById(R.id.tv_sure).performClick();
        assertEquals(0, faces.getChildCount());
        assertTrue(await(() -> !engine().isFaceDetecting()));
        // The three dismissed dialogs leave no observer on the activity's face state.
        FaceViewModel model = new ViewModelProvider(activity).get(FaceViewModel.class);
        assertTrue(await(() -> !model.resetUiStateLiveData().hasObservers()));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void nameplateInAShortPortraitCellIsPlacedInDp() {
        // The cell and the view are both 600x400 px.
        NameplateFaceView nameplate = new NameplateFaceView(app);
        nameplate.setCellSize(600, 400);
        nameplate.setViewSize(600, 400);
        nameplate.setLayoutPosition(false, 0, 0, 0, 0);
        // 30 dp at density 2.
        assertEquals(60, nameplate.getStartX());
        // endY is measured from the bottom: 400 px minus the same 60 px gives 340.
        assertEquals(400 - 60, nameplate.getEndY());
    }
}
