/*
 * Exercises whiteboard, annotation, screen and photo sharing, each started from the menus of a
 * call set up by join. Every test gets a fresh WhiteboardServer stub, which is handed to the
 * platform stub before the test and stopped after it. Board traffic is checked both ways:
 * sendFromFarEnd pushes messages to the client, and received() lists the JSON text the client
 * sent, matched by its type field. tick advances the main looper clock in 100 ms steps, because
 * the client batches lines, retries its socket and sends photos on timers. clickMenuItem and
 * findItem locate menu rows by their title in the latest dialog.
 */
package com.jalrovik.uisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrovik.uisdk.annotation.ShareImageView;
import com.jalrovik.uisdk.share.imageselector.ImageParams;
import com.jalrovik.uisdk.share.imageselector.MultipleImageChooserForShareImgActivity;
import com.jalrovik.uisdk.share.screen.RecordService;
import com.jalrovik.uisdk.share.screen.ScreenShareFloatWindowManager;
import com.jalrovik.uisdk.share.whiteboard.view.WhiteBoardCell;
import com.jalrovik.uisdk.viewmodel.MenuBarViewModel;
import com.valvirex.module.call.data.SDKLayoutInfo;
import com.valvirex.sdk.otf.ContentType;
import com.valvirex.stub.WhiteboardServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import io.reactivex.plugins.RxJavaPlugins;
import vulture.module.call.nativemedia.NativeDataSourceManager;

/** Sharing from the Share and More menus: whiteboard, annotation of a far-side share, screen, photos. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest extends MeetingTestBase {
    /**
     * A far-side line in the board's JSON form. Its cid "far-1" is the key the tests look for
     * later in the cell's lines map and in the client's acknowledgement.
     */
    private static final String FAR_LINE = "{\"type\":1,\"cid\":\"far-1\",\"points\":[100,100,400,300],\"color\":16711680,\"width\":3}";

    /**
     * A new board is made for each test; stopBoard closes it so no socket carries over into the
     * next test.
     */
    private WhiteboardServer board;

    @Before
    public void startBoard() throws Exception {
        board = new WhiteboardServer(0).start();
        platform.setWhiteboard(board);
    }

    @After
    public void stopBoard() throws Exception {
        board.stop();
    }

    @Test
    public void whiteboardLinesBothWaysClearAndStop() throws Exception {
        XyCallActivity activity = join(1, 1);
        WhiteBoardCell cell = startWhiteboard(activity);
        MenuBarViewModel menu = new ViewModelProvider(activity).get(MenuBarViewModel.class);
        // The sharing flag is already set once startWhiteboard has seen the cell shown.
        assertTrue(menu.isWhiteBoardSharing());

        board.sendFromFarEnd("whiteboard", FAR_LINE);
        // The far line travels over the socket and lands in the cell's lines map under its cid.
        assertTrue(tick(() -> lines(cell).containsKey("far-1")));

        drawLine(cell);
        assertTrue(tick(() -> board.received().stream().anyMatch(m -> m.startsWith("{\"type\":1,"))));
        // A local stroke goes out as a type 1 message. The map then holds two lines: the far one
        // and the local one.
        assertEquals(2, lines(cell).size());

        cell.findViewById(R.id.mark_clear_omv).performClick();
        // The clear button opens a confirmation, a support DialogFragment tagged "WhiteBoardCell".
        DialogFragment confirm = await(() -> (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("WhiteBoardCell"));
        confirm.getView().findViewById(R.id.dialog_primary_button).performClick();
        // Confirming empties the lines at once; this is checked without tick, while the type 2
        // message to the board may follow later.
        assertTrue(lines(cell).isEmpty());
        assertTrue(tick(() -> board.received().contains("{\"type\":2}")));

        // Choosing whiteboard again while sharing asks to stop. Confirming with the primary button
        // hides the cell and clears the sharing flag.
        clickMenuItem(activity, R.id.call_share_tv, R.string.button_text_whiteboard);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_primary_button).performClick();
        assertTrue(tick(() -> cell.getVisibility() == View.GONE));
        assertFalse(menu.isWhiteBoardSharing());
    }

    @Test
    public void whiteboardSocketLostIsReconnectedAndSynced() throws Exception {
        XyCallActivity activity = join(1, 1);
        WhiteBoardCell cell = startWhiteboard(activity);
        board.sendFromFarEnd("whiteboard", FAR_LINE);
        assertTrue(tick(() -> lines(cell).containsKey("far-1")));
        // Only messages sent after this count are searched, so the check sees the requests made
        // after the drop, not the ones before.
        int before = board.received().size();

        board.closeConnections();
        // The client retries after 2 s, asks for the board again and gets its lines back.
        assertTrue(tick(() -> board.received().subList(before, board.received().size()).contains("{\"type\":3}")));
        // The far line comes back from the board after the reconnect, and a new stroke has to
        // reach the new socket.
        assertTrue(tick(() -> lines(cell).containsKey("far-1")));
        drawLine(cell);
        assertTrue(tick(() -> board.received().subList(before, board.received().size()).stream()
                .anyMatch(m -> m.startsWith("{\"type\":1,"))));
    }

    @Test
    public void whiteboardRefusedByTheEngineShowsNoCell() throws Exception {
        // With no whiteboard given to the platform, starting one is refused.
        platform.setWhiteboard(null);
        XyCallActivity activity = join(1, 1);
        MenuBarViewModel menu = new ViewModelProvider(activity).get(MenuBarViewModel.class);
        // The refusal may come back while the menu's click is run, so the flag's changes are kept.
        ArrayList<Boolean> mine = new ArrayList<>();
        ReflectionHelpers.<MutableLiveData<Boolean>>getField(menu, "mineWhiteBoardSharing").observe(activity, mine::add);
        clickMenuItem(activity, R.id.call_share_tv, R.string.button_text_whiteboard);
        // Passes only when the flag was true at some point and is now false again.
        assertTrue(tick(() -> mine.contains(true) && !menu.isMineWhiteBoardSharing()));
        assertEquals(View.GONE, activity.findViewById(R.id.call_whiteboard_cell).getVisibility());
        // The client must not have opened the board's socket at all.
        assertTrue(board.received().isEmpty());
    }

    @Test
    public void annotationOnAFarSideShare() throws Exception {
        XyCallActivity activity = join(1, 1);
        // The layout holds a single content cell from the far side, and content sharing is started
        // before the layout change arrives.
        SDKLayoutInfo content = new SDKLayoutInfo();
        content.setRemoteID("bob-content");
        content.setContent(true);
        ArrayList<SDKLayoutInfo> layout = new ArrayList<>();
        layout.add(content);
        engine().shareContentFromFarEnd(true, ContentType.CONTENT_TYPE_SCREEN);
        engine().fromFarEnd(l -> l.onLayoutChanged(true, true, true, 0, layout));
        MenuBarViewModel menu = new ViewModelProvider(activity).get(MenuBarViewModel.class);
        // Waits for the annotation button's visibility value.
        await(() -> menu.annotationButtonVisibleLiveData().getValue());
        // A first message shows the client has opened the board's socket for the share before
        // annotation starts.
        assertTrue(tick(() -> !board.received().isEmpty()));

        clickMenuItem(activity, R.id.call_more_tv, R.string.button_open_annotation);
        // The received list is the failure message, so a failing run shows what the board did get.
        assertTrue(board.received().toString(), tick(() -> board.received().contains("{\"type\":9}")));
        WhiteBoardCell cell = activity.findViewById(R.id.call_whiteboard_cell);
        board.sendFromFarEnd("annotation", FAR_LINE);
        // The client acknowledges the far line by its cid with a type 4 message, and the line is
        // then in the cell's map.
        assertTrue(tick(() -> board.received().contains("{\"cid\":\"far-1\",\"type\":4}")));
        assertTrue(lines(cell).containsKey("far-1"));
        // The share shows through the board.
        Bitmap drawn = Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), Bitmap.Config.ARGB_8888);
        cell.draw(new Canvas(drawn));
        // A pixel near the corner must stay transparent, so the board paints no opaque background
        // over the share beneath it.
        assertEquals(Color.TRANSPARENT, drawn.getPixel(5, 5));
        drawLine(cell);
        assertTrue(tick(() -> board.received().stream().anyMatch(m -> m.startsWith("{\"type\":1,"))));

        // Closing annotation from More sends type 10 and hides the cell.
        clickMenuItem(activity, R.id.call_more_tv, R.string.button_close_annotation);
        assertTrue(tick(() -> board.received().contains("{\"type\":10}")));
        assertEquals(View.GONE, cell.getVisibility());
    }

    /**
     * Robolectric gives no media projection (getMediaProjection answers null), so the capture
     * service runs up to startRecord and captures nothing; its reader callback is then called as
     * the service calls it with a frame.
     */
    @Test
    public void screenShareStartsFramesAndFarLinesThenStops() throws Exception {
        XyCallActivity activity = join(1, 1);
        MenuBarViewModel menu = new ViewModelProvider(activity).get(MenuBarViewModel.class);
        clickMenuItem(activity, R.id.call_share_tv, R.string.button_share_screen);
        // The screen-capture request is intercepted, and receiveResult answers it with RESULT_OK
        // and an intent whose action "capture-grant" can be recognised later in the service's
        // extras.
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, new Intent("capture-grant"));
        assertTrue(tick(menu::isScreenSharing));
        // The started service is only recorded, and its intent must carry the result code and the
        // granted intent.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(RecordService.class.getName(), service.getComponent().getClassName());
        assertEquals(Activity.RESULT_OK, service.getIntExtra("code", 0));
        assertEquals("capture-grant", ((Intent) service.getParcelableExtra("data")).getAction());
        ScreenShareFloatWindowManager floatWindow = ScreenShareFloatWindowManager.getInstance();
        assertTrue(floatWindow.isWindowShowing());
        // The service is built by hand from the recorded intent, with flags 0 and start id 1, so
        // that its onStartCommand runs.
        RecordService capturing = Robolectric.buildService(RecordService.class, service).create().startCommand(0, 1).get();
        assertEquals(RecordService.NOTIFICATION_CAPTURE_ID, shadowOf(capturing).getLastForegroundNotificationId());

        int frames = NativeDataSourceManager.getContentFrames();
        // One zeroed 64×48 frame at four bytes per pixel, 12288 bytes with a row length of 256, is
        // pushed through the reader callback. It must add exactly one content frame and set the
        // size to "64x48".
        RecordService.getReaderCallBack().callBack(new byte[64 * 48 * 4], 64, 48, 4, 64 * 4);
        assertEquals(frames + 1, NativeDataSourceManager.getContentFrames());
        assertEquals("64x48", NativeDataSourceManager.getContentSize());

        // The board's socket is opened during the screen share, before annotation starts.
        assertTrue(tick(() -> !board.received().isEmpty()));
        // The float window's view is a private field, read by reflection to reach its toolbar
        // buttons.
        View floatView = ReflectionHelpers.getField(floatWindow, "floatView");
        // The mark button starts annotation on the shared screen, and the client sends type 9 just
        // as it does from the More menu.
        floatView.findViewById(R.id.share_toolbar_mark_omv).performClick();
        assertTrue(tick(() -> board.received().contains("{\"type\":9}")));
        board.sendFromFarEnd("annotation", FAR_LINE);
        assertTrue(tick(() -> board.received().contains("{\"cid\":\"far-1\",\"type\":4}")));

        // Stopping from the float toolbar ends the share, hides the window and stops
        // RecordService.
        floatView.findViewById(R.id.share_toolbar_stop_share_omv).performClick();
        assertTrue(tick(() -> !menu.isScreenSharing()));
        assertFalse(floatWindow.isWindowShowing());
        assertEquals(RecordService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void farLinesAndClearWithTheFloatWindowGoneAreDropped() {
        ArrayList<Throwable> errors = new ArrayList<>();
        // RxJava errors are collected instead of being thrown. The finally block resets the
        // plugins so the handler does not leak into other tests.
        RxJavaPlugins.setErrorHandler(errors::add);
        try {
            ScreenShareFloatWindowManager floatWindow = ScreenShareFloatWindowManager.getInstance();
            // No float window is shown here, so the far line and the clear have nothing to draw on
            // and must be dropped.
            floatWindow.receiveAnnotationLines(new ArrayList<>(List.of(FAR_LINE)));
            floatWindow.onClearLine("{\"type\":2}");
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            RxJavaPlugins.reset();
        }
        // Comparing with "[]" prints any collected errors when the test fails.
        assertEquals("[]", errors.toString());
    }

    @Test
    public void captureServiceStartedWithoutIntentStops() {
        // The test passes if starting with a null intent and then destroying the service throw
        // nothing.
        ServiceController<RecordService> service = Robolectric.buildService(RecordService.class).create();
        service.get().onStartCommand(null, 0, 1);
        service.destroy();
    }

    @Test
    public void whiteboardCellShownAgainAfterHide() {
        // Built directly with the application context, outside any call screen.
        WhiteBoardCell cell = new WhiteBoardCell(app);
        cell.hide();
        cell.show(false);
        assertEquals(View.VISIBLE, cell.getVisibility());

        // Destroyed while still connecting: its state poll stops.
        cell.hide();
        // show(true) is followed by 600 ms of clock, so the cell's state poll is running when it
        // is destroyed.
        cell.show(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        cell.onDestory();
        Handler handler = ReflectionHelpers.getField(cell, "mHandler");
        // After onDestory the handler must hold no pending changeDisplayStateRunnable.
        assertFalse(handler.hasCallbacks(ReflectionHelpers.getField(cell, "changeDisplayStateRunnable")));
    }

    @Test
    public void twoPhotosSharedAndPaged() throws Exception {
        XyCallActivity activity = join(1, 1);
        MenuBarViewModel menu = new ViewModelProvider(activity).get(MenuBarViewModel.class);
        clickMenuItem(activity, R.id.call_share_tv, R.string.button_share_image);
        // The image chooser is started from the application context and carries request code 17.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(MultipleImageChooserForShareImgActivity.class.getName(), chooser.getComponent().getClassName());
        assertEquals(17, chooser.getIntExtra("requestCode", 0));

        // What the chooser's Send hands back to the call screen.
        ArrayList<ImageParams> photos = new ArrayList<>();
        // Two solid PNGs with different sizes, 40×30 and 60×20, so the content size shows which
        // photo is being sent.
        photos.add(photo("a.png", 40, 30, Color.BLUE));
        photos.add(photo("b.png", 60, 20, Color.GREEN));
        // The result intent repeats request code 17 and starts at index 0, the first photo.
        controller.newIntent(new Intent(app, XyCallActivity.class).putParcelableArrayListExtra("ContentSendImages.DATA", photos)
                .putExtra("ContentSendImages.INDEX", 0).putExtra("requestCode", 17));
        assertTrue(tick(menu::isImageSharing));
        assertTrue(tick(() -> "40x30".equals(NativeDataSourceManager.getContentSize())));
        ShareImageView images = activity.findViewById(R.id.call_share_image);
        // There is one page and one indicator dot per photo.
        assertEquals(2, images.getChildCount());
        assertEquals(2, ((ViewGroup) activity.findViewById(R.id.call_share_indicator)).getChildCount());

        long down = SystemClock.uptimeMillis();
        // A 280 px leftward swipe, from x 300 to x 20 in 40 ms, flips to the second page. Its
        // 60×20 size must then be what is sent.
        images.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 300, 200, 0));
        images.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, 150, 200, 0));
        images.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_UP, 20, 200, 0));
        assertEquals(1, images.getDisplayedChild());
        assertTrue(tick(() -> "60x20".equals(NativeDataSourceManager.getContentSize())));

        // The stop button ends image sharing and hides the pages.
        activity.findViewById(R.id.call_share_stop_tv).performClick();
        assertTrue(tick(() -> !menu.isImageSharing()));
        assertEquals(View.GONE, images.getVisibility());
    }

    /** Starts the whiteboard from the Share menu; its cell shows once the board's socket is open. */
    private WhiteBoardCell startWhiteboard(XyCallActivity activity) throws InterruptedException {
        clickMenuItem(activity, R.id.call_share_tv, R.string.button_text_whiteboard);
        WhiteBoardCell cell = activity.findViewById(R.id.call_whiteboard_cell);
        // Both conditions are needed: the cell shown, and at least one message proving the socket
        // is open.
        assertTrue(tick(() -> cell.getVisibility() == View.VISIBLE && !board.received().isEmpty()));
        return cell;
    }

    /** Opens a menu from its toolbar button and taps the item (a RecyclerView child) with the given title. */
    private static void clickMenuItem(XyCallActivity activity, int menuButton, int title) throws InterruptedException {
        activity.findViewById(menuButton).performClick();
        String text = activity.getString(title);
        // The latest dialog's whole decor view is searched, since the row may not be bound yet
        // when the menu first shows.
        View item = await(() -> findItem(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text));
        item.performClick();
        // Idling runs what the item's click posted before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View findItem(View view, String text) {
        // The text must match exactly. A match must sit inside a RecyclerView; otherwise the climb
        // reaches a parent that is not a View and the cast fails.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            while (!(view.getParent() instanceof RecyclerView)) {
                view = (View) view.getParent();
            }
            return view;
        }
        // Children are searched depth first in order, so the first matching row is returned and
        // null means there is none.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findItem(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A stroke across the middle of the board. */
    private static void drawLine(WhiteBoardCell cell) {
        // The stroke runs from 40 px left and 20 px above the centre, through the centre, to 40 px
        // right and 20 px below. On an 800×600 cell that is (360, 280) to (440, 320).
        float x = cell.getWidth() / 2f;
        float y = cell.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        cell.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x - 40, y - 20, 0));
        cell.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y, 0));
        cell.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + 40, y + 20, 0));
    }

    /** The lines on the whiteboard, by cid. */
    private static Map<String, ?> lines(WhiteBoardCell cell) {
        // The texture view's private lines field is read by reflection; it is keyed by cid.
        return ReflectionHelpers.getField(cell.getBoardTextureView(), "lines");
    }

    private ImageParams photo(String name, int width, int height, int color) throws Exception {
        // The bitmap is filled with one colour and saved losslessly as PNG, so quality 100 has no
        // effect. width and height go into ImageParams unchanged.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return new ImageParams(width, height, file.getPath(), 0, "image/png");
    }

    /**
     * Like await, with the clock moving on: the board's lines are batched for 200 ms, its socket
     * retries after 2 s and shared photos go out every 100 ms.
     */
    private static boolean tick(Supplier<Boolean> condition) throws InterruptedException {
        // Up to 200 rounds, each moving the looper clock on 100 ms and then sleeping 50 ms of real
        // time. That is at most 20 s of looper time, plus at least 10 s of wall time spent
        // sleeping. A null or false condition keeps looping, and false is returned when the rounds
        // run out.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (Boolean.TRUE.equals(condition.get())) return true;
            // The real sleep gives the socket threads time to deliver between clock steps.
            Thread.sleep(50);
        }
        return false;
    }
}
