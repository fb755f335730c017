/*
 * Runs SplashActivity under Robolectric the way a launcher would, from the package's launch
 * intent, and checks the consent panel, the agreement links, the guide pager and which activity
 * comes next. Before each test, LiveServer points the app's URL system properties at a local HTTP
 * server, so the URLs the app uses can be compared with its baseUrl(). The server is stopped after
 * each test. Activities the splash starts are never run on their own; their intents are read back
 * in order from Robolectric's record of started activities.
 */
package com.midarix.ysfy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.midarix.ysfy.stub.LiveServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** SplashActivity launched as a new user launches it: consent panel, guide pages, then on. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private LiveServer live;

    @Before
    public void setUp() throws Exception {
        // Set up before any launch, so the URLs expected from baseUrl() and the ones the app hands
        // on come from the same server.
        live = new LiveServer().pointSettings();
    }

    @After
    public void tearDown() {
        live.stop();
    }

    private SplashActivity launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the activity through create, start and resume, so its views are laid out
        // and clickable on return.
        return Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
    }

    private Intent next() {
        // Removes and returns the oldest intent started since the last call, or null if nothing
        // was started.
        return shadowOf(app).getNextStartedActivity();
    }

    private static int panel(SplashActivity splash) {
        return splash.findViewById(R.id.in_qd).getVisibility();
    }

    /** Taps the link on the given words of the consent text. */
    private static void tapLink(SplashActivity splash, String words) {
        TextView accept = splash.findViewById(R.id.tv_accept);
        Spanned text = (Spanned) accept.getText();
        for (ClickableSpan link : text.getSpans(0, text.length(), ClickableSpan.class)) {
            // Only a span whose covered text is exactly the given words is clicked; if none
            // matches, nothing is started and next() gives null.
            if (text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString().equals(words)) {
                link.onClick(accept);
            }
        }
    }

    @Test
    public void consentLinksOpenAgreementPages() {
        SplashActivity splash = launch();
        assertEquals(View.VISIBLE, panel(splash));
        tapLink(splash, "隐私条款");
        Intent privacy = next();
        assertEquals("隐私条款", privacy.getStringExtra("title"));
        assertEquals(live.baseUrl() + "privacy.html", privacy.getStringExtra("url"));

        tapLink(splash, "用户服务协议");
        WebNormalActivity page = Robolectric.buildActivity(WebNormalActivity.class, next()).setup().get();
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_header).getVisibility());
        assertEquals("用户服务协议", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        com.tencent.smtt.sdk.WebView web = page.findViewById(R.id.web_view);
        // getView() of the SDK WebView yields a platform WebView here, whose Robolectric shadow
        // reports the last URL loaded.
        assertEquals(live.baseUrl() + "agreement.html", shadowOf((android.webkit.WebView) web.getView()).getLastLoadedUrl());
        page.findViewById(R.id.iv_back).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void declinedConsentAsksAgainAndAcceptedIsRemembered() {
        SplashActivity first = launch();
        first.findViewById(R.id.tv_no).performClick();
        // A declined consent ends the splash; the next launch shows the panel again, so the
        // decline was not kept.
        assertTrue(first.isFinishing());

        SplashActivity second = launch();
        assertEquals(View.VISIBLE, panel(second));
        second.findViewById(R.id.tv_ok).performClick();
        assertEquals(View.GONE, panel(second));
        // Accepting hides the panel and fills the guide pager with its four pages.
        assertEquals(4, ((ViewPager) second.findViewById(R.id.view_pager)).getAdapter().getCount());

        // A third launch skips the panel, so the acceptance outlived the activity that took it.
        assertEquals(View.GONE, panel(launch()));
    }

    @Test
    public void guideJumpsToCityChoiceAndLaterLaunchSkipsIt() throws Exception {
        // With "qx" preset to true, this launch reaches the guide pages without a tap on tv_ok.
        PreferencesUtils.putBoolean(app, "qx", true);
        SplashActivity splash = launch();
        ViewPager pager = splash.findViewById(R.id.view_pager);
        // Steps to the last page so the fragment at index 3 has a created view to find tv_jump in.
        for (int i = 1; i < 4; i++) {
            pager.setCurrentItem(i);
        }
        splash.fAdapter.getItem(3).getView().findViewById(R.id.tv_jump).performClick();
        assertEquals(CitySelectActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        PreferencesUtils.putString(app, "city", live.baseUrl() + "hst/");
        SplashActivity later = launch();
        // With "city" stored, the guide pager gets no adapter, and MainActivity starts without any
        // tap; its start is awaited rather than read at once.
        assertNull(((ViewPager) later.findViewById(R.id.view_pager)).getAdapter());
        assertEquals(MainActivity.class.getName(), MainActivityTest.await(this::next).getComponent().getClassName());
        assertTrue(later.isFinishing());
    }
}
