/*
 * Drives the call screen's settings page and its in-meeting vote under Robolectric, each test
 * starting from a call set up by join. openSettings reaches the settings item through the More
 * dialog. cell reads one value out of the statistics table; the statistics and feedback tests both
 * build on these two helpers. startVote pushes a VoteStart notification from the engine stub and
 * waits for the answer page, which the vote tests then submit through or end with VoteStop. After
 * each click the main looper is idled, so the work the click posts has run before the next
 * assertion.
 */
package com.jalrovik.uisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrovik.uisdk.menu.CallMoreDialog;
import com.jalrovik.uisdk.share.imageselector.ImageParams;
import com.jalrovik.uisdk.view.ConfAnswerView;
import com.jalrovik.uisdk.view.StringMatrixView;
import com.jalrovik.uisdk.viewmodel.ConfVoteViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class SettingsVoteTest extends MeetingTestBase {

    /** More, then its settings item. */
    private void openSettings(XyCallActivity activity) throws InterruptedException {
        // The More button shows a CallMoreDialog. Idling runs the pending fragment transaction, so
        // the lookup by tag below finds the dialog.
        activity.findViewById(R.id.call_more_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is a platform fragment, so it is looked up in getFragmentManager rather than
        // the support manager.
        CallMoreDialog more = (CallMoreDialog) activity.getFragmentManager().findFragmentByTag("CallMoreDialog");
        RecyclerView items = more.getDialog().findViewById(R.id.rv_call_menu);
        // The lambda returns null until a bound row carries the settings title. The row it finally
        // returns is the one clicked.
        View settings = await(() -> {
            for (int i = 0; i < items.getChildCount(); i++) {
                TextView title = items.getChildAt(i).findViewById(R.id.tv_item_title);
                // contentEquals compares the string with the CharSequence by its characters, so a
                // styled title still matches.
                if (activity.getString(R.string.action_settings).contentEquals(title.getText())) return items.getChildAt(i);
            }
            return null;
        });
        // Idling after the click lets the settings page open before the caller looks for it.
        settings.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The statistics table's value under the column of the given key (one row of values). */
    private static String cell(StringMatrixView table, String key) {
        // The adapter is read as one flat row-major list: the first row holds the keys and the
        // second row holds their values, so the value for key column i sits at index cols + i. For
        // example, with 3 columns and keys calls, remote and duration, "duration" is found at
        // index 2 and its value is read at index 5. Only the first value row is read, and an
        // unknown key gives null.
        int cols = table.getNumColumns();
        for (int i = 0; i < cols; i++) {
            if (key.equals(table.getAdapter().getItem(i))) return (String) table.getAdapter().getItem(cols + i);
        }
        return null;
    }

    @Test
    public void settingsShowTheEngineStatisticsRefreshedWhileOpen() throws Exception {
        XyCallActivity activity = join(1, 1);
        openSettings(activity);
        View page = activity.findViewById(R.id.settings_page);
        StringMatrixView table = activity.findViewById(R.id.settings_statistics);
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals("1", cell(table, "calls"));
        assertEquals("1234", cell(table, "remote"));
        String duration = cell(table, "duration");
        // Moving the main looper's clock on by three seconds lets the open page refresh its
        // statistics. The duration must grow by exactly the elapsed time, for example from 12 to
        // 15.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(Long.parseLong(duration) + 3, Long.parseLong(cell(table, "duration")));

        // Back closes the feedback page, then the settings page.
        activity.findViewById(R.id.tv_settings_feedback).performClick();
        // The feedback page counts as open once its commit button can be found.
        assertNotNull(await(() -> activity.findViewById(R.id.btn_feedback_commit)));
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // The first back press removes only the feedback page and leaves the settings page
        // visible.
        assertNull(activity.findViewById(R.id.btn_feedback_commit));
        assertEquals(View.VISIBLE, page.getVisibility());
        // No idle follows this second back press, so hiding the settings page has to happen inside
        // onBackPressed itself.
        activity.onBackPressed();
        assertEquals(View.GONE, page.getVisibility());
    }

    @Test
    public void feedbackWithTwoImagesAndACommentReachesThePlatform() throws Exception {
        XyCallActivity activity = join(1, 1);
        openSettings(activity);
        activity.findViewById(R.id.tv_settings_feedback).performClick();
        View feedback = await(() -> activity.findViewById(R.id.btn_feedback_commit));
        RecyclerView images = activity.findViewById(R.id.rv_screen_shot);
        // Adapter position 0 of the screenshot list holds the plus item, which opens the image
        // chooser.
        images.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_feedback_plus).performClick();
        // The chooser is not run; it is only recorded as the next started activity, and its
        // request code 18 travels in the extras.
        Intent chooser = await(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals(18, chooser.getIntExtra("requestCode", 0));

        // The chooser's Send returns to the meeting screen with the chosen images.
        ArrayList<ImageParams> chosen = new ArrayList<>();
        // Two real JPEG files, 8×4 and 8×5 pixels, are written to the cache, so the upload has
        // actual image files to read.
        for (int i = 0; i < 2; i++) {
            File file = new File(app.getCacheDir(), "shot" + i + ".jpg");
            ImageIO.write(new BufferedImage(8, 4 + i, BufferedImage.TYPE_INT_RGB), "jpg", file);
            chosen.add(new ImageParams(1, 1, file.getPath(), 0, "image/jpeg"));
        }
        // newIntent delivers what the chooser's Send hands back: the image list, a start index of
        // 0 and the same request code 18 the chooser was started with.
        controller.newIntent(new Intent(activity, XyCallActivity.class)
                .putParcelableArrayListExtra("ContentSendImages.DATA", chosen)
                .putExtra("ContentSendImages.INDEX", 0).putExtra("requestCode", 18));
        TextView count = activity.findViewById(R.id.tv_screen_shot_count);
        // The page's counter has to reach "2", one for each chosen image.
        assertTrue(await(() -> "2".contentEquals(count.getText())));

        ((EditText) activity.findViewById(R.id.ed_feedback_comments)).setText("no sound");
        feedback.performClick();
        // The platform stub records each feedback post, and the first one it received is checked.
        Map<?, ?> received = await(() -> platform.getFeedback().isEmpty() ? null : platform.getFeedback().get(0));
        assertEquals("no sound", received.get("comments"));
        // The call number must be the one the joined call uses.
        assertEquals("9001", received.get("callNumber"));
        assertEquals(2, ((List<?>) received.get("images")).size());

        // The page closes itself after sending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(activity.findViewById(R.id.btn_feedback_commit));
    }

    /**
     * Embeds the page URL in the VoteStart JSON and waits until the answer view reports itself
     * visible. The URL is concatenated in raw, so it must hold no quote or backslash, or the JSON
     * breaks.
     */
    private ConfAnswerView startVote(XyCallActivity activity, String url) throws InterruptedException {
        engine().fromFarEnd(l -> l.onIMNotification(1, "VoteStart", "{\"voteType\":1,\"questionnaireId\":\"q1\","
                + "\"conferenceName\":\"Weekly\",\"processType\":\"vote\",\"webViewUrl\":\"" + url + "\"}"));
        ConfAnswerView page = activity.findViewById(R.id.conf_answer_view);
        // isVisible is the view's own flag; the Android visibility is asserted separately just
        // after it.
        assertTrue(await(page::isVisible));
        assertEquals(View.VISIBLE, page.getVisibility());
        return page;
    }

    @Test
    public void voteOpensSubmitsAndCloses() throws Exception {
        // The platform stub is given questionnaire q1 with the two choices yes and no.
        platform.addQuestionnaire("q1", "yes", "no");
        XyCallActivity activity = join(1, 1);
        String url = "http://" + platform.getAddress() + "/vote/q1";
        ConfAnswerView page = startVote(activity, url);
        WebView web = page.findViewById(R.id.web_answer);
        // The shadow WebView only records the URL it was asked to load.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        // The page's form posts the choice; the platform answers with the submit marker.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so the Location header that names the submit marker can be
        // read.
        conn.setInstanceFollowRedirects(false);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.getOutputStream().write("choice=yes".getBytes(StandardCharsets.UTF_8));
        // A relative Location is resolved against the page URL, which yields the absolute URL the
        // WebView would navigate to.
        String marker = new URL(new URL(url), conn.getHeaderField("Location")).toString();
        conn.disconnect();
        // Handing that URL to the page's WebViewClient is how the client learns the vote was
        // submitted.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, marker);
        // ViewModelProvider on the activity returns the instance the screen itself uses, so its
        // submit flag reflects the page.
        ConfVoteViewModel votes = new ViewModelProvider(activity).get(ConfVoteViewModel.class);
        assertTrue(votes.isSubmitVote());
        // The platform must have stored exactly one answer for q1, the posted choice.
        assertEquals(Collections.singletonList("yes"), platform.getAnswers("q1"));

        // The page's close button calls jalrovik.closeWeb().
        Object js = shadowOf(web).getJavascriptInterface("jalrovik");
        Method closeWeb = js.getClass().getDeclaredMethod("closeWeb");
        closeWeb.setAccessible(true);
        closeWeb.invoke(js);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, page.getVisibility());
        // The close LiveData carries the processType from the VoteStart JSON, here "vote".
        assertEquals("vote", votes.closeVoteViewLiveData().getValue());
    }

    @Test
    public void voteEndHidesThePage() throws Exception {
        XyCallActivity activity = join(1, 1);
        ConfAnswerView page = startVote(activity, "http://" + platform.getAddress() + "/vote/q1");
        // VoteStop names the same questionnaire that startVote opened.
        engine().fromFarEnd(l -> l.onIMNotification(1, "VoteStop", "{\"voteType\":1,\"questionnaireId\":\"q1\"}"));
        assertTrue(await(() -> page.getVisibility() == View.GONE));
        // A stop response is kept in the view model once the page has closed.
        assertNotNull(new ViewModelProvider(activity).get(ConfVoteViewModel.class).getStopResponse());
    }
}
