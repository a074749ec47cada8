package com.mivorio.dev245803.app276390;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start command (see README): starts the stand-in server and the launcher activity under
 * Robolectric, prints the texts on the screen and writes target/screen-0.png; with -Drow=N it taps
 * dashboard row N (1-4) and does the same for the screen that opens (target/screen-N.png).
 * Not part of the test suite: its name doesn't end in Test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // Started before the host and the activity so that the requests sent during start-up have
        // a server to answer them.
        loopback.LoopbackServer.start();
        AppHost host = new AppHost();
        host.startAll();
        Activity activity = Robolectric.buildActivity(Dashboard.class).setup().get();
        settle(host);
        show(activity, "screen-0");
        // Integer.getInteger gives 0 when -Drow is missing or not a number, and 0 means only the
        // dashboard is shown.
        int row = Integer.getInteger("row", 0);
        if (row > 0) {
            // -Drow counts from 1 but openRow takes a 0-based index, so -Drow=1 opens row index 0.
            activity = host.openRow((Dashboard) activity, row - 1, Activity.class).get();
            settle(host);
            show(activity, "screen-" + row);
        }
    }

    /** Lets services, network tasks and the main looper finish what the start set off. */
    private static void settle(AppHost host) throws InterruptedException {
        // Twenty rounds with 100 ms sleeps give background threads about two seconds. The last
        // settle delivers whatever finished during the final sleep.
        for (int i = 0; i < 20; i++) {
            host.settle();
            Thread.sleep(100);
        }
        host.settle();
    }

    private static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = root.getResources().getDisplayMetrics().widthPixels;
        int height = root.getResources().getDisplayMetrics().heightPixels;
        // Measured and laid out by hand at the display size, so the bitmap has a laid-out tree to
        // draw. With w360dp-h640dp-mdpi, 1 dp is 1 px.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        // Runs work posted during layout before the texts are read and the screen is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + activity.getTitle() + ")");
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Relative to the working directory. FileOutputStream throws if target/ does not exist.
        File file = new File("target/" + name + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== wrote " + file.getPath());
    }

    private static void printTexts(View view) {
        // Skipping a view that is not VISIBLE also skips its whole subtree, so hidden children of
        // a hidden parent are never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews print nothing, so blank lines do not appear in the output.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
