package com.jalrovik.uisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.widget.LinearLayout;

import com.jalrovik.uisdk.viewmodel.MeetingViewModel;
import com.valvirex.module.call.data.SDKLayoutInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import androidx.lifecycle.ViewModelProvider;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class XyCallActivityTest extends MeetingTestBase {

    private static SDKLayoutInfo cell(String id, int participantId, boolean fecc) {
        SDKLayoutInfo info = new SDKLayoutInfo();
        info.setRemoteID(id);
        info.setParticipantId(participantId);
        info.setFeccSupported(fecc);
        info.setVideoWidth(1280);
        info.setVideoHeight(720);
        return info;
    }

    /** The far side's layout: Bob (active speaker) and Cy. */
    private static void twoRemotes() {
        ArrayList<SDKLayoutInfo> layout = new ArrayList<>();
        layout.add(cell("bob", 11, true));
        layout.add(cell("cy", 12, false));
        layout.get(0).setActiveSpeaker(true);
        engine().fromFarEnd(l -> l.onLayoutChanged(true, false, true, 11, layout));
    }

    @Test
    public void layoutShowsCellsAndTapMakesSmallCellFull() throws Exception {
        XyCallActivity activity = join(1, 1);
        twoRemotes();
        LinearLayout small = activity.findViewById(R.id.call_small_cells);
        await(() -> small.getChildCount() == 1);
        MeetingViewModel meeting = new ViewModelProvider(activity).get(MeetingViewModel.class);
        assertEquals("bob", meeting.getFullVideoCell().getLayoutInfo().getRemoteID());

        small.getChildAt(0).performClick();
        assertEquals("cy", meeting.getFullVideoCell().getLayoutInfo().getRemoteID());
        assertEquals("bob", ((com.jalrovik.uisdk.view.VideoCell) small.getChildAt(0)).getLayoutInfo().getRemoteID());
        assertEquals(Integer.valueOf(12), await(() -> engine().getForceTarget() == 12 ? 12 : null));
    }
}
