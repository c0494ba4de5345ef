/*
 * Launches Main the way the launcher does, lays its window out at a fixed 1080 by 2200 pixels,
 * draws it into a bitmap and writes it as a PNG. It then prints how many stations the source
 * spinner holds. Native graphics mode is set so drawing onto the Canvas produces real pixels.
 */
package com.norlarix.londonunderground;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command (not part of the test run): starts Main in Robolectric as the
 * launcher does and saves a picture of its screen to target/main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.norlarix.londonunderground", Main.class.getName());
        Main main = Robolectric.buildActivity(Main.class, launch).setup().visible().get();
        View screen = main.getWindow().getDecorView();
        // The decor view is measured and laid out by hand at the bitmap's exact size, so the drawn
        // screen fills the picture.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2200, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 2200);
        Bitmap bitmap = Bitmap.createBitmap(1080, 2200, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws and no picture is
        // written.
        try (FileOutputStream out = new FileOutputStream("target/main.png")) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Main shows " + main.sourspinner.getCount() + " stations; picture: target/main.png");
    }
}
