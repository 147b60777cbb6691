/*
 * Starts the app from its launcher and prints the splash activity's class name and visible texts.
 * It then follows the activity chain until MainActivity is in front, with a limit of 15000, and
 * prints the same for it. Each activity shown is also measured, laid out and drawn at 1080x1920
 * into a PNG file under target, named after the activity's simple class name.
 */
package com.pelvorix.vbox.main;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.pelvorix.vbox.main.home.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (see README): starts the app from its launcher on ESApplication, lets the engine wait and the
 * splash end, and prints what is in front, its visible texts, and a screenshot's path.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The splash is shown before following on, so its texts are captured while it is still the
        // activity in front.
        Activity splash = AppRunner.startFromLauncher();
        show(splash);
        show(AppRunner.followTo(MainActivity.class, 15000));
    }

    private static void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        AppRunner.collectTexts(root, texts);
        System.out.println("In front: " + activity.getClass().getName());
        System.out.println("Texts: " + texts);
        // Any failure in measuring, drawing or writing only prints "No screenshot" with the error,
        // so the texts already printed stand and the run goes on to the next activity.
        try {
            // The decor view is measured and laid out at exactly the bitmap's size before drawing,
            // so the picture covers the whole 1080x1920 bitmap even if the window was never laid
            // out.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The path is relative to the working directory, and a second run of the same activity
            // overwrites the file.
            File file = new File("target", activity.getClass().getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + file.getAbsolutePath());
        } catch (Throwable e) {
            System.out.println("No screenshot: " + e);
        }
    }
}
