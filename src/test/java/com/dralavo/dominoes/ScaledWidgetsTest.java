/*
 * The text_size_index preference is checked by comparing rendered text sizes before and after the
 * preference changes. The menu reapplies the index each time it resumes, so a pause and resume is
 * enough to see the change. The lobby reads the index only when its views are inflated, so a
 * second lobby is built after the preference is written. Each index step adds 2sp, and the step is
 * always measured from the original size, not from the size already applied.
 */
package com.dralavo.dominoes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.dralavo.dominoes.free.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The scaled widgets follow the "text_size_index" preference: the menu refreshes its buttons and
 * texts on resume, the lobby's name field and room-dialog arrows take it when inflated.
 */
public class ScaledWidgetsTest extends AppTest {

    private static SharedPreferences options() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences("dominoesblockdrawoptions", Context.MODE_PRIVATE);
    }

    /**
     * getTextSize is in pixels, so every comparison here is made in pixels.
     */
    private static float textSize(MenuActivity menu, int id) {
        return ((TextView) menu.findViewById(id)).getTextSize();
    }

    @Test
    public void menuResumeAppliesTextSizeIndex() {
        ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class).setup();
        MenuActivity menu = controller.get();
        float button = textSize(menu, R.id.startNewGame);
        float title = textSize(menu, R.id.app_name);
        options().edit().putInt("text_size_index", 6).commit();
        // The pause and resume reapply the new index to the buttons and the title.
        controller.pause().resume();
        assertTrue(textSize(menu, R.id.startNewGame) > button);
        assertTrue(textSize(menu, R.id.app_name) > title);
    }

    @Test
    public void lobbyNameFieldAndDialogArrowsScaleWhenInflated() {
        // This baseline lobby is inflated before the preference is written, so it keeps the plain
        // size.
        TextView plain = Robolectric.buildActivity(OnlineLobbyActivity.class).setup().get()
                .findViewById(R.id.lobby_online_name);
        options().edit().putInt("text_size_index", 6).commit();
        OnlineLobbyActivity lobby = Robolectric.buildActivity(OnlineLobbyActivity.class).setup().get();
        TextView scaled = lobby.findViewById(R.id.lobby_online_name);
        assertTrue(scaled.getTextSize() > plain.getTextSize());
        lobby.findViewById(R.id.lobby_btn_create_room).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The room dialog's arrows scale by view scale rather than by text size.
        assertTrue(dialog.findViewById(R.id.online_finalscore_btn_l).getScaleX() > 1f);
        assertTrue(dialog.findViewById(R.id.online_roundwinner_btn_r).getScaleY() > 1f);
    }

    @Test
    public void eachStepIsTwoSpAndResumesDoNotCompound() {
        ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class).setup();
        MenuActivity menu = controller.get();
        float original = textSize(menu, R.id.showOptions);
        // 2sp in pixels: at a scaledDensity of 1.5 this is 3 pixels.
        float twoSp = 2 * menu.getResources().getDisplayMetrics().scaledDensity;
        options().edit().putInt("text_size_index", 5).commit();
        controller.pause().resume();
        float five = textSize(menu, R.id.showOptions);
        options().edit().putInt("text_size_index", 6).commit();
        controller.pause().resume();
        // A second resume at the same index must leave the size alone; a size built on the already
        // scaled size would grow by another step here.
        controller.pause().resume();
        assertEquals(five + twoSp, textSize(menu, R.id.showOptions), 0.01f);
        options().edit().remove("text_size_index").commit();
        controller.pause().resume();
        // Removing the key brings back the unscaled size, so an absent index applies no steps.
        assertEquals(original, textSize(menu, R.id.showOptions), 0.01f);
    }
}
