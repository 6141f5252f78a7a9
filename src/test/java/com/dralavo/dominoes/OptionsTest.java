/*
 * The options screen is checked first: a choice is saved to the shared options preferences, reset
 * restores defaults, and the up arrow and back both close the screen. The in-game options dialog
 * is opened by tapping the board's icon. Its size and sound changes are saved at once and the
 * orientation lock is applied at once. The board only takes the new sizes and sound once the
 * dialog is closed.
 */
package com.dralavo.dominoes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toolbar;

import com.dralavo.dominoes.free.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The options screen (saving a choice, reset, closing) and the in-game options dialog (sizes and
 * sound saved, the orientation lock applied, the board told on dismissal).
 */
public class OptionsTest extends AppTest {

    /**
     * The same preferences file the app reads its options from.
     */
    private static SharedPreferences options() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences("dominoesblockdrawoptions", Context.MODE_PRIVATE);
    }

    private static OptionsMenuActivity startOptions() {
        OptionsMenuActivity activity = Robolectric.buildActivity(OptionsMenuActivity.class).setup().get();
        idle();
        return activity;
    }

    private static String label(OptionsMenuActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void choiceIsSaved() {
        OptionsMenuActivity activity = startOptions();
        activity.findViewById(R.id.speed_layout).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 2 of the speed list is saved as 2 and labelled "Fast", and picking it closes the
        // dialog.
        shadowOf(dialog).clickOnItem(2);
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(2, options().getInt("gamespeed", -1));
        assertEquals("Fast", label(activity, R.id.speed_value));
    }

    @Test
    public void resetRestoresDefaults() {
        String[] keys = {"gametype", "gamespeed", "gamedirection", "finalscore", "ndominoesplayer",
                "roundwinner", "startbiggerdominoe", "aidifficulty"};
        int[] defaults = {0, 0, 0, 3, 2, 0, 0, 1};
        SharedPreferences.Editor editor = options().edit().putInt("sound", 1);
        // Each option gets a non-default value (1 where the default is 0, otherwise 0), so the
        // reset has to change every key; sound is set to 1 to check that reset leaves it alone.
        for (int i = 0; i < keys.length; i++) {
            editor.putInt(keys[i], defaults[i] == 0 ? 1 : 0);
        }
        editor.commit();
        OptionsMenuActivity activity = startOptions();
        Toolbar toolbar = activity.findViewById(R.id.options_toolbar);
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_reset, 0));
        idle();
        for (int i = 0; i < keys.length; i++) {
            assertEquals(keys[i], defaults[i], options().getInt(keys[i], -1));
        }
        assertEquals(1, options().getInt("sound", -1));
        // A stored finalscore of 3, the default, is shown as "100".
        assertEquals("100", label(activity, R.id.finalscore_value));
    }

    @Test
    public void upArrowAndBackCloseOptions() {
        OptionsMenuActivity activity = startOptions();
        Toolbar toolbar = activity.findViewById(R.id.options_toolbar);
        View up = null;
        // The up arrow is found as an ImageButton among the toolbar's children; the last one found
        // is kept.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                up = toolbar.getChildAt(i);
            }
        }
        assertFalse(activity.isFinishing());
        assertTrue(up.performClick());
        assertTrue(activity.isFinishing());
        OptionsMenuActivity other = startOptions();
        other.onBackPressed();
        assertTrue(other.isFinishing());
    }

    @Test
    public void storedChoicesPreselectAndBadOnesShowDefaults() {
        // A finalscore of 10 and a gamespeed of -1 are out of range and show their defaults, "100"
        // and "Slow"; aidifficulty 0 is valid, shows "Easy" and is the checked item.
        options().edit().putInt("finalscore", 10).putInt("gamespeed", -1).putInt("aidifficulty", 0).commit();
        OptionsMenuActivity activity = startOptions();
        assertEquals("100", label(activity, R.id.finalscore_value));
        assertEquals("Slow", label(activity, R.id.speed_value));
        assertEquals("Easy", label(activity, R.id.ai_difficulty_value));
        activity.findViewById(R.id.ai_difficulty_layout).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(0, dialog.getListView().getCheckedItemPosition());
    }

    @Test
    public void inGameDialogSavesSizesSoundAndOrientationLockAndTellsTheBoard() {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        idle();
        DominoBoardView board = (DominoBoardView) ((ViewGroup) game.findViewById(android.R.id.content))
                .getChildAt(0);
        int tileWidth = board.tileWidth;
        assertTrue(tileWidth > 0);
        // The options icon is hit at 2.25 icon widths from the right edge and one icon size down;
        // the board acts on the up event alone.
        float x = board.getWidth() - board.iconSize * 2.25f;
        board.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, board.iconSize, 0));
        idle();
        View view = game.getFragmentManager().findFragmentByTag("OptionsDialogTag").getView();
        view.findViewById(R.id.dominoesize_plus_button).performClick();
        view.findViewById(R.id.textsize_plus_button).performClick();
        view.findViewById(R.id.sound_switch).performClick();
        // One press of each plus button saves an index of 4 straight away, before the dialog
        // closes.
        assertEquals(4, options().getInt("domino_size_index", -1));
        assertEquals(4, options().getInt("text_size_index", -1));
        assertEquals(1, options().getInt("sound", -1));
        view.findViewById(R.id.block_orientation_switch).performClick();
        // Locking fixes the orientation to portrait, and unlocking returns it to the full sensor.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, game.getRequestedOrientation());
        view.findViewById(R.id.block_orientation_switch).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, game.getRequestedOrientation());
        // The board keeps its old tile width while the dialog is still open.
        assertEquals(tileWidth, board.tileWidth);
        view.findViewById(R.id.optionsmenu_close).performClick();
        idle();
        // Closing the dialog tells the board, which grows its tiles by 5 for the one size step and
        // turns its sound off, matching the stored sound value of 1.
        assertEquals(tileWidth + 5, board.tileWidth);
        assertFalse(board.soundOn);
    }
}
