/*
 * Launches the app and prints the texts in the launched activity's window. It then keeps starting
 * whatever the current activity asked to start, printing each one, until an activity asks for
 * nothing. The last activity in that chain is drawn with native graphics into a bitmap and written
 * out as a PNG.
 */
package com.elnetro.osmitalia.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.elnetro.osmitalia.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start (README: mvn -B test -Dtest=AppStart): the web-service stand-in, the manifest's
 * Application class, then the launcher activity and whatever it starts over itself. Prints what the
 * screen on top shows and saves it as target/first-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Activity activity = AppRun.launch();
        System.out.println("Started: " + activity.getClass().getName());
        for (String text : AppRun.texts(activity.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        Intent next;
        // Only the newest activity's recorded starts are read, so anything an activity queued
        // after the loop moved past it is ignored.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            activity = AppRun.start(next);
            System.out.println("Over it: " + activity.getClass().getName());
            for (String text : AppRun.texts(activity.getWindow().getDecorView())) {
                System.out.println("  " + text);
            }
        }
        View root = activity.getWindow().getDecorView();
        // createBitmap rejects a zero size, which an unmeasured window would give, so each side is
        // at least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The folder comes from the screenshot.dir system property and falls back to target.
        File png = new File(System.getProperty("screenshot.dir", "target"), "first-screen.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
