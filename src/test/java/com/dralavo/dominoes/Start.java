/*
 * The menu is run headless as the program's start: it is built, its main looper is idled for two
 * seconds, the labels of visible buttons are printed, and the decor view is drawn into a PNG.
 * NATIVE graphics mode makes the drawing produce real pixels.
 */
package com.dralavo.dominoes;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * The program's start in its host: builds the menu, lets the main looper run, prints the visible
 * buttons' texts and writes a screenshot to target/start.png. Run with mvn -B test -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // Two seconds of looper time let posted and delayed work on the menu finish before
        // anything is read.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        View decor = menu.getWindow().getDecorView();
        printButtons(decor);
        // The bitmap matches the decor view's measured size, so layout must already have run.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The file goes under target/, which has to exist when the test runs; PNG is lossless, so
        // the quality of 100 has no effect.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void printButtons(View view) {
        // An invisible view stops the walk, so buttons inside hidden groups are never printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof Button) System.out.println("[" + ((Button) view).getText() + "]");
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printButtons(((ViewGroup) view).getChildAt(i));
        }
    }
}
