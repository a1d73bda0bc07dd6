/*
 * Builds Framework under Robolectric's native graphics and idles 6 s so the timed reveal has
 * happened. It then draws the whole decor view into a bitmap and saves it as a PNG. Finally it
 * prints every visible text and image view in the content tree.
 */
package com.brivinia.distancelasermeter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, not a test: runs the launcher activity Framework in Robolectric, its host here, waits
 * out the 5 s reveal, saves target/launch-screen.png and prints what the screen shows.
 * Run: mvn -q test -Dtest=LaunchScreen
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchScreen {

    @Test
    public void run() throws Exception {
        Framework screen = Robolectric.buildActivity(Framework.class).setup().get();
        // A done condition that is never true makes idleUntil run the full 6000 ms, one second
        // past the 5 s reveal.
        FrameworkTest.idleUntil(6000, () -> false);
        View root = screen.getWindow().getDecorView();
        // Relies on the decor view having been laid out; a zero width or height makes createBitmap
        // throw.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The path is relative to the working directory, and each run overwrites the file.
        try (FileOutputStream out = new FileOutputStream("target/launch-screen.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/launch-screen.png. The screen shows:");
        print((ViewGroup) screen.findViewById(android.R.id.content));
    }

    /**
     * Recurses depth-first into every group whatever its visibility, and prints only visible leaf
     * views.
     */
    private static void print(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View view = group.getChildAt(i);
            if (view instanceof ViewGroup) {
                print((ViewGroup) view);
            } else if (view.getVisibility() == View.VISIBLE) {
                // getResourceEntryName throws for a view without an id resource, so every visible
                // leaf needs one.
                String name = view.getResources().getResourceEntryName(view.getId());
                if (view instanceof TextView) {
                    System.out.println(name + ": \"" + ((TextView) view).getText() + "\"");
                } else if (view instanceof ImageView) {
                    ImageView image = (ImageView) view;
                    System.out.println(name + ": " + (image.getDrawable() == null ? "no image"
                            : image.getDrawable().getIntrinsicWidth() + " px image"));
                }
            }
        }
    }
}
