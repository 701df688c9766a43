/*
 * Robolectric runs the real application with native graphics, so the drawn screen is a real
 * bitmap. The local Server listens on the port from the base_url string, so the app's requests
 * reach it. One loop drains started activities from the shadow application until the app settles,
 * and the last screen opened is the one printed and saved.
 */
package com.evdezo.btalk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import server.Server;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): does this host's part and starts the program. It starts the server replacement,
 * gives the phone's last known location and its address, launches the manifest's launcher activity, follows the
 * screens it opens until none opens for a while, prints the screen showing with its visible texts and writes
 * target/start-screen.png. Not a test: surefire runs it only when named (-Dtest=StartProgram).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostGeocoder.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // base_url is formatted with an empty argument and its port is read; a URL without a port
        // gives -1.
        Server server = Server.start(Uri.parse(app.getString(R.string.base_url, "")).getPort());
        try {
            HostGeocoder.locate(app);

            // The intent for the manifest's launcher activity, opened like any other screen.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity showing = open(launch);
            // quiet counts rounds in a row with no new screen. Each round sleeps 50 ms of real
            // time and advances the main looper by 100 ms, so 20 rounds mean about 1 s of real
            // time and 2 s of looper time with nothing opened. Any new screen resets the count to
            // 0.
            for (int quiet = 0; quiet < 20; ) {
                Thread.sleep(50);
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
                Intent next = shadowOf(app).getNextStartedActivity();
                // Intents with no component, or for another package, are consumed but not opened,
                // and they count as quiet.
                if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                    showing = open(next);
                    quiet = 0;
                } else {
                    quiet++;
                }
            }

            System.out.println("Showing: " + showing.getClass().getName());
            View root = showing.getWindow().getDecorView();
            printTexts(root);
            // createBitmap throws on a zero width or height, which a decor view that has not been
            // laid out can report, hence the floor of 1.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/start-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality of 100 is ignored.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen: " + png.getAbsolutePath());
        } finally {
            // In finally so the server's port is freed even when a screen throws.
            server.stop();
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws ClassNotFoundException {
        // Needs an explicit component; setup takes the activity through create, start and resume.
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    private static void printTexts(View v) {
        // isShown is false for a view under any hidden parent, so whole hidden subtrees are
        // skipped.
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            CharSequence hint = ((TextView) v).getHint();
            // Text wins; an empty field prints its hint in parentheses instead.
            if (t != null && t.length() > 0) System.out.println("  " + t);
            else if (hint != null && hint.length() > 0) System.out.println("  (" + hint + ")");
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
    }
}
