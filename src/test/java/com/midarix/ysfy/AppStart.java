/*
 * Starts the app from its launcher intent under Robolectric with native graphics, against local
 * live, platform and whiteboard servers, then saves a PNG screenshot of the window and prints the
 * visible texts. The servers start and the system properties point at the platform address and
 * auth before the activity is built, so the app sees them from its first call. The finally block
 * stops all three servers even if drawing or writing the file throws. printTexts walks the view
 * tree depth first and prunes any subtree that is not shown.
 */
package com.midarix.ysfy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.midarix.ysfy.stub.LiveServer;
import com.valvirex.stub.PlatformServer;
import com.valvirex.stub.WhiteboardServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start (not a test; surefire's default includes skip it): launches SplashActivity through
 * the package's launcher intent with the stand-in servers running and the settings pointed at
 * them, saves a screenshot to target/start.png and prints the screen's texts.
 * mvn -q -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        LiveServer live = new LiveServer().pointSettings();
        WhiteboardServer board = new WhiteboardServer(0).start();
        // The platform knows auth "auth-1", account u1 with 9001 and meeting 1234 with password
        // pw, and is linked to the whiteboard server started above.
        PlatformServer platform = new PlatformServer(0).addAuth("auth-1").addAccount("u1", "9001").addMeeting("1234", "pw")
                .setWhiteboard(board).start();
        System.setProperty("ysfy.xy_ip", platform.getAddress());
        System.setProperty("ysfy.qyAuth", "auth-1");
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().visible().get();
            // Draining the main looper runs whatever the splash posted during setup, so the
            // screenshot shows the screen after that work.
            shadowOf(Looper.getMainLooper()).idle();
            View root = splash.getWindow().getDecorView();
            // createBitmap throws on a zero width or height, so this relies on setup().visible()
            // having laid out the decor view.
            Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(shot));
            // Without a buildDir property the file goes to target under the working directory.
            File png = new File(System.getProperty("buildDir", "target"), "start.png");
            try (OutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality argument of 100 has no effect.
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png.getAbsolutePath());
            printTexts(root);
        } finally {
            live.stop();
            platform.stop();
            board.stop();
        }
    }

    private static void printTexts(View view) {
        // isShown is false when this view or any ancestor is not visible, so a hidden container
        // skips its whole subtree.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
