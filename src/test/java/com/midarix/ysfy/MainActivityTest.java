/*
 * Drives MainActivity and the screens it opens under Robolectric, calling the JavaScript bridge
 * methods the page would call and checking the intents started, the toasts, the files written and
 * the javascript: URLs loaded back into the WebView. Each test gets a fresh live server and
 * platform server from setUp, with system properties pointing the app at the platform. tearDown
 * lets the call engine finish the test's work, restores SDK_INT to 35 and stops both servers. The
 * helpers page, await and pick carry calls across threads: a bridge call on its own thread, then
 * polling the main looper until a result appears.
 */
package com.midarix.ysfy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jalrovik.uisdk.XyCallActivity;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.DoubleUtils;
import com.midarix.ysfy.stub.LiveServer;
import com.valvirex.sdk.otf.NemoSDK;
import com.valvirex.sdk.otf.SimpleNemoSDkListener;
import com.valvirex.stub.PlatformServer;
import com.wkq.file.util.FilePickerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import vulture.module.call.sdk.CallSdkImpl;

/** MainActivity as the app opens it, with its page's calls to the JS bridge. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private LiveServer live;
    private PlatformServer platform;

    @Before
    public void setUp() throws Exception {
        live = new LiveServer().pointSettings();
        platform = new PlatformServer(0).addAuth("auth-1").addAccount("u1", "9001").addMeeting("1234", "pw").start();
        System.setProperty("ysfy.xy_ip", platform.getAddress());
        System.setProperty("ysfy.qyAuth", "auth-1");
        // PictureSelector's double-tap guard is static: a pick in the test before must not block this one's.
        ReflectionHelpers.setStaticField(DoubleUtils.class, "lastClickTime", 0L);
    }

    @After
    public void tearDown() throws InterruptedException {
        // As NemoSDKTest: the engine thread finishes this test's work (e.g. closing audio) first.
        if (CallSdkImpl.getInstance() != null) {
            CountDownLatch done = new CountDownLatch(1);
            NemoSDK.getInstance().setNemoSDKListener(new SimpleNemoSDkListener() {
                @Override
                public void onNetworkIndicatorLevel(int level) {
                    done.countDown();
                }
            });
            // The injected level of -1 reaches the listener only after the engine has handled what
            // was queued before it, so the latch marks that work done; the await result is
            // ignored, so a timeout does not fail teardown.
            CallSdkImpl.getInstance().fromFarEnd(l -> l.onNetworkIndicatorLevel(-1));
            done.await(10, TimeUnit.SECONDS);
        }
        // Several tests lower SDK_INT to 29; setting it back here keeps the next test from
        // starting with that value.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        live.stop();
        platform.stop();
    }

    /**
     * Polls up to 200 times, idling the main looper and sleeping 50 ms between tries, so about ten
     * seconds plus idling before giving up. It returns the first non-null value; after the loop it
     * returns one more read, which may still be null for the caller's assertion to catch.
     */
    static <T> T await(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T v = value.get();
            if (v != null) return v;
            Thread.sleep(50);
        }
        return value.get();
    }

    /** Calls the JS bridge as the page does, from the WebView's bridge thread; then the main thread runs what it posted. */
    private static void page(Runnable call) throws InterruptedException {
        // Joining before idling makes sure the bridge call has returned and posted its main-thread
        // work, so the idle below runs it.
        Thread bridge = new Thread(call, "JavaBridge");
        bridge.start();
        bridge.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MainActivity main() {
        // The stored city URL is the page MainActivity loads, as cityChoiceIsStoredAndLoaded
        // checks.
        PreferencesUtils.putString(app, "city", live.baseUrl() + "hst/");
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static ShadowWebView web(MainActivity main) {
        // The SDK WebView wraps a platform WebView; getView gives that inner view, whose shadow
        // records loaded URLs and history.
        com.tencent.smtt.sdk.WebView view = main.findViewById(R.id.web_view);
        return shadowOf((android.webkit.WebView) view.getView());
    }

    private Intent next() {
        // Each call consumes one started intent and returns null when none is left, so repeated
        // calls step through them in order.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Runs the file picker the app opened and taps the named file; the result goes back to the app on run(). */
    private Runnable pick(MainActivity main, String name) {
        // Consumes the for-result intent the bridge call started and builds the picker from it.
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, asked.intent).setup().get();
        ListView list = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        int i = 0;
        while (!list.getAdapter().getItem(i).equals(name)) i++;
        list.performItemClick(null, i, i);
        // Delivery is deferred so a test can change the file between the tap and the result, as
        // uploadOfMissingFileFails deletes it.
        return () -> shadowOf(main).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static File file(String name, String text) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    private static String b64(String text) {
        // NO_WRAP keeps line breaks out of the encoding, matching the single-line string inside
        // the expected javascript: URLs.
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    @Test
    public void cityChoiceIsStoredAndLoaded() {
        // Tapping ll_js stores the js/ page as the city and starts MainActivity; only create()
        // runs below, so the URL is loaded during onCreate.
        Robolectric.buildActivity(CitySelectActivity.class).setup().get().findViewById(R.id.ll_js).performClick();
        assertEquals(live.baseUrl() + "js/", PreferencesUtils.getString(app, "city"));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next()).create();
        assertEquals(live.baseUrl() + "js/", web(main.get()).getLastLoadedUrl());
    }

    @Test
    public void dialAndCityChange() throws Exception {
        MainActivity main = main();
        page(() -> main.callPhone("10086"));
        Intent dial = next();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:10086"), dial.getData());
        // An empty JSON object is enough for openUrl to go back to city selection and finish this
        // activity.
        page(() -> main.openUrl("{}"));
        assertEquals(CitySelectActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void joinOpensMeetingScreen() throws Exception {
        // All four permissions are granted first, so the join goes ahead without asking for them.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        MainActivity main = main();
        // openVideo 1 and openAudio 0 become muteVideo false and muteMic true in the call intent
        // below.
        page(() -> main.joinXYMeeting("{\"userName\":\"Ann\",\"userId\":\"u1\",\"confId\":\"1234\",\"confPWD\":\"pw\",\"openVideo\":1,\"openAudio\":0}"));
        // The meeting screen starts only after the join has gone through, hence polling instead of
        // a single read.
        Intent call = await(this::next);
        assertEquals(XyCallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("1234", call.getStringExtra("number"));
        assertFalse(call.getBooleanExtra("muteVideo", true));
        assertTrue(call.getBooleanExtra("muteMic", false));
        // The meeting screen's job: the call ends before the next test, as in NemoSDKTest.
        CountDownLatch ended = new CountDownLatch(1);
        NemoSDK.getInstance().setNemoSDKListener(new SimpleNemoSDkListener() {
            @Override
            public void onCallStateChange(CallState state, String reason) {
                if (state == CallState.DISCONNECTED) ended.countDown();
            }
        });
        NemoSDK.getInstance().hangup();
        assertTrue(ended.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void failedJoinToastsReason() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        MainActivity main = main();
        // The platform holds password pw for meeting 1234, so "bad" fails; the toast shows the
        // failure reason and no activity is started.
        page(() -> main.startXYLive("{\"userName\":\"Ann\",\"userId\":\"u1\",\"confId\":\"1234\",\"confPWD\":\"bad\"}"));
        assertEquals("INVALID_PASSWORD", await(ShadowToast::getTextOfLatestToast));
        assertNull(next());
    }

    @Test
    public void liveViewSwitchesLive() throws Exception {
        MainActivity main = main();
        // The viewUrl from the JSON becomes the WebActivity's intent and the URL it loads.
        page(() -> main.viewXYLive("{\"viewUrl\":\"" + live.baseUrl() + "view/1\"}"));
        WebActivity web = Robolectric.buildActivity(WebActivity.class, next()).setup().get();
        com.tencent.smtt.sdk.WebView view = web.findViewById(R.id.web_view);
        assertEquals(live.baseUrl() + "view/1", shadowOf((android.webkit.WebView) view.getView()).getLastLoadedUrl());
        String id = "9680d9d47da4a7e9017dfc0cf0b3200e";
        web.findViewById(R.id.tv_switch).performClick();
        assertEquals(Boolean.TRUE, await(() -> live.isLive(id)));
        web.findViewById(R.id.tv_switch).performClick();
        // await treats null as not ready, and isLive can read TRUE until the stop lands, so only
        // FALSE maps to a non-null string.
        assertEquals("stopped", await(() -> Boolean.FALSE.equals(live.isLive(id)) ? "stopped" : null));
        web.findViewById(R.id.iv_back).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void failedLiveSwitchIsShownAndUndone() throws Exception {
        // Built without an intent; only the live switch is exercised here.
        WebActivity web = Robolectric.buildActivity(WebActivity.class).setup().get();
        System.setProperty("ysfy.liveService", "http://127.0.0.1:1/live-service/"); // nothing listens there
        web.findViewById(R.id.tv_switch).performClick();
        assertEquals("开启直播失败", await(ShadowToast::getTextOfLatestToast));
        // A failed start leaves the live flag off, matching the server state.
        assertFalse(web.getOpenLive());
        ShadowToast.reset();
        // Pointing the settings again replaces the unreachable live-service address set above, so
        // the next switch succeeds.
        live.pointSettings();
        web.findViewById(R.id.tv_switch).performClick();
        assertEquals(Boolean.TRUE, await(() -> live.isLive("9680d9d47da4a7e9017dfc0cf0b3200e")));
        System.setProperty("ysfy.liveService", live.baseUrl() + "gone/"); // answers 404
        web.findViewById(R.id.tv_switch).performClick();
        assertEquals("关闭直播失败", await(ShadowToast::getTextOfLatestToast));
        // A failed stop keeps the flag on, since the server still reports the stream as live.
        assertTrue(web.getOpenLive());
    }

    @Test
    public void launchLinkHandedToPageOnce() throws Exception {
        PreferencesUtils.putBoolean(app, "qx", true);
        PreferencesUtils.putBoolean(app, "first_enter", true);
        PreferencesUtils.putString(app, "city", live.baseUrl() + "hst/");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ysfy://open?id=7")).addCategory(Intent.CATEGORY_BROWSABLE);
        // The manifest routes this browsable view link to SplashActivity, so launching it by hand
        // matches what the system would do.
        assertEquals(SplashActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        Robolectric.buildActivity(SplashActivity.class, link).setup();
        // MainActivity is built from the intent the splash started, carrying the link along.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, await(this::next)).setup();
        page(() -> c.get().moblieScheme());
        // The first call hands the launch link to the page.
        assertEquals("javascript:window['handleMoblieCallBack']('ysfy://open?id=7')", web(c.get()).getLastLoadedUrl());
        c.pause().resume();
        page(() -> c.get().moblieScheme());
        // After pause and resume the same call reports only that the app is shown, so the link is
        // delivered once.
        assertEquals("javascript:window['onAppShow']()", web(c.get()).getLastLoadedUrl());
    }

    @Test
    public void pickedFilesGoToPage() throws Exception {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
        file("report.pdf", "pdf-1");
        MainActivity main = main();
        page(() -> main.pickFiles("{\"key\":\"k1\",\"fileTypes\":\"[\\\".pdf\\\"]\"}"));
        pick(main, "report.pdf").run();
        // The arguments are the Base64 content, the file name, the size in bytes ("pdf-1" is 5)
        // and the key from the request.
        assertEquals("javascript:window['handleDocumentResult']('" + b64("pdf-1") + "','report.pdf','5','k1')",
                web(main).getLastLoadedUrl());

        File doc = file("notes.txt", "doc");
        page(() -> main.pickDocument("{\"key\":\"k2\"}"));
        LocalMedia media = new LocalMedia();
        media.setCompressPath(doc.getPath());
        media.setFileName("notes.txt");
        media.setMimeType("text/plain");
        media.setSize(3);
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        // 188 is the request code the app uses when it opens PictureSelector.
        assertEquals(188, asked.requestCode);
        // A result code of -1 is RESULT_OK; the compress path set above is the file the app reads.
        shadowOf(main).receiveResult(asked.intent, -1, PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media))));
        assertEquals("javascript:window['handleDocumentResult']('" + b64("doc") + "','notes.txt','3','k2')",
                web(main).getLastLoadedUrl());

        File photo = file("photo.jpg", "jpg");
        Thread.sleep(850); // PictureSelector ignores a second open within 800 ms (a double tap)
        page(() -> main.pickCamera("{\"key\":\"k3\"}"));
        media = new LocalMedia();
        media.setCompressPath(photo.getPath());
        media.setMimeType("image/jpeg");
        media.setSize(3);
        asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(188, asked.requestCode);
        shadowOf(main).receiveResult(asked.intent, -1, PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media))));
        // No file name was set on this media, so "photo.jpg" comes from the path.
        assertEquals("javascript:window['handleDocumentResult']('" + b64("jpg") + "','photo.jpg','3','k3')",
                web(main).getLastLoadedUrl());
    }

    @Test
    public void pickedVideoGoesToPage() throws Exception {
        File video = file("clip.mp4", "mp4");
        MainActivity main = main();
        page(() -> main.pickDocument("{\"key\":\"k4\"}"));
        LocalMedia media = new LocalMedia();
        media.setRealPath(video.getPath()); // not compressed: no compress path
        media.setFileName("clip.mp4");
        media.setMimeType("video/mp4");
        media.setSize(3);
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(asked.intent, -1, PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media))));
        assertEquals("javascript:window['handleDocumentResult']('" + b64("mp4") + "','clip.mp4','3','k4')",
                web(main).getLastLoadedUrl());
    }

    @Test
    public void downloadSavesFiles() throws Exception {
        MainActivity main = main();
        // The first file carries a data: URL prefix and the second bare Base64; both must decode
        // into the app's external files folder.
        page(() -> main.downloadFile("{\"files\":[{\"fileName\":\"a.txt\",\"fileData\":\"data:text/plain;base64," + b64("hi")
                + "\"},{\"fileName\":\"b.txt\",\"fileData\":\"" + b64("yo") + "\"}]}"));
        assertEquals("保存成功！", await(ShadowToast::getTextOfLatestToast));
        File dir = main.getExternalFilesDir(null);
        assertEquals("hi", new String(Files.readAllBytes(new File(dir, "a.txt").toPath()), StandardCharsets.UTF_8));
        assertEquals("yo", new String(Files.readAllBytes(new File(dir, "b.txt").toPath()), StandardCharsets.UTF_8));

        page(() -> main.downloadFile("{\"files\":[{\"fileName\":\"../../out.txt\",\"fileData\":\"" + b64("x") + "\"}]}"));
        assertEquals("保存失败！", await(ShadowToast::getTextOfLatestToast));
        // A name climbing out of the folder is refused, and nothing is written outside it.
        assertFalse(new File(dir, "../../out.txt").exists());
        // Reset is needed because the next failure toast has the same text; without it the await
        // would match the old toast at once.
        ShadowToast.reset();
        page(() -> main.downloadFile("{\"files\":[{\"fileName\":\"scans/c.txt\",\"fileData\":\"" + b64("x") + "\"}]}"));
        assertEquals("保存失败！", await(ShadowToast::getTextOfLatestToast)); // no scans folder: nothing saved

        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
        // At SDK 29 the download lands in a file folder on shared external storage instead of the
        // app's own folder.
        page(() -> main.downloadFile("{\"files\":[{\"fileName\":\"growth-chart.csv\",\"fileData\":\"" + b64("h,w") + "\"}]}"));
        assertEquals("h,w", new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "file/growth-chart.csv").toPath()),
                StandardCharsets.UTF_8));
    }

    @Test
    public void uploadGoesToItsServerAndBackToPage() throws Exception {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
        file("scan.dcm", "dicom");
        file("report.pdf", "pdf");
        MainActivity main = main();
        String json = "{\"key\":\"u1\",\"fileTypes\":\"[\\\"pdf\\\"]\",\"dicomTypes\":\"[\\\"dcm\\\"]\",\"token\":\"t\","
                + "\"uploadUrl\":\"" + live.baseUrl() + "upload/file\",\"dicomUploadUrl\":\"" + live.baseUrl() + "upload/dicom\"}";
        // The same JSON serves both uploads; the picked file's extension decides between uploadUrl
        // and dicomUploadUrl.
        page(() -> main.moblieUpload(json));
        pick(main, "scan.dcm").run();
        // Other URLs may be loaded first, so polling waits for the upload result call.
        String js = await(() -> {
            String url = web(main).getLastLoadedUrl();
            return url.contains("handleMoblieUploadResult") ? url : null;
        });
        assertNotNull(js);
        assertTrue(js, js.startsWith("javascript:window['handleMoblieUploadResult']('u1',{") && js.contains("\"fileName\":\"scan.dcm\""));
        page(() -> main.moblieUpload(json));
        pick(main, "report.pdf").run();
        // The DICOM file went first, so its path leads; the second upload is the PDF, whose saved
        // body is read at index 1.
        assertEquals("[/upload/dicom, /upload/file]", await(() -> live.uploadPaths().size() == 2 ? live.uploadPaths().toString() : null));
        assertEquals("pdf", new String(Files.readAllBytes(live.uploads().get(1).toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void uploadOpensPickerOnceAllFilesAccessIsGranted() throws Exception {
        ShadowEnvironment.addExternalDir("sdcard"); // the storage that Android 11's all-files check looks at
        AppOpsManager ops = app.getSystemService(AppOpsManager.class);
        int uid = app.getApplicationInfo().uid;
        // Errored mode denies all-files access, so the upload must first send the user to the
        // settings screen.
        ops.setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, uid, app.getPackageName(), AppOpsManager.MODE_ERRORED);
        MainActivity main = main();
        page(() -> main.moblieUpload("{\"key\":\"u1\",\"fileTypes\":\"[\\\"pdf\\\"]\",\"dicomTypes\":\"[]\",\"token\":\"t\","
                + "\"uploadUrl\":\"" + live.baseUrl() + "upload/file\",\"dicomUploadUrl\":\"\"}"));
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, asked.intent.getAction());
        ops.setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // Result code 0 with no data stands for the user returning from settings; access is now
        // allowed, so the picker opens next.
        shadowOf(main).receiveResult(asked.intent, 0, null);
        assertEquals(FilePickerActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void uploadOfMissingFileFails() throws Exception {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
        File gone = file("gone.pdf", "x");
        MainActivity main = main();
        page(() -> main.moblieUpload("{\"key\":\"u1\",\"fileTypes\":\"[\\\"pdf\\\"]\",\"dicomTypes\":\"[]\",\"token\":\"t\","
                + "\"uploadUrl\":\"" + live.baseUrl() + "upload/file\",\"dicomUploadUrl\":\"\"}"));
        Runnable result = pick(main, "gone.pdf");
        // The file vanishes after the tap but before the result reaches the app.
        assertTrue(gone.delete());
        result.run();
        // The failure toast is checked without polling, so it is shown while the result is
        // handled.
        assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
        assertTrue(live.uploads().isEmpty());
    }

    @Test
    public void backStepsThroughPageHistory() {
        MainActivity main = main();
        ShadowWebView web = web(main);
        web.pushEntryToHistory(live.baseUrl() + "hst/");
        web.pushEntryToHistory(live.baseUrl() + "hst/list");
        main.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
