/*
 * Sets the display cutout mode on a window's layout parameters.
 */
package app.game;

import android.view.WindowManager;

public abstract class LayoutUtils {
    public static void setLayoutInDisplayCutoutMode(WindowManager.LayoutParams attrs, int mode) {
        attrs.layoutInDisplayCutoutMode = mode;
    }
}
