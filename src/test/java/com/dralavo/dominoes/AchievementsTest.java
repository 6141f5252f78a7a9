/*
 * Seeds win and game counters in the "stats" preferences, then checks two readers of them: the
 * achievements screen, which builds one row per achievement from the stored counts, and
 * AchievementTracker, which stores an unlock flag per achievement and toasts an unlock only when
 * its flag is first set and the context is an Activity. The tracker tests count Robolectric's
 * toasts across repeated calls, so each step's expected total includes the toasts of earlier
 * steps.
 */
package com.dralavo.dominoes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.game.AchievementTracker;

import com.dralavo.dominoes.free.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The achievements screen's rows and closing, and AchievementTracker's unlocks and toasts. */
public class AchievementsTest extends AppTest {

    private static SharedPreferences stats() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("stats", Context.MODE_PRIVATE);
    }

    /** Title and status of the row at index. */
    private static String row(Activity activity, int index) {
        ViewGroup row = (ViewGroup) ((LinearLayout) activity.findViewById(R.id.achievementsContainer)).getChildAt(index);
        // Child 0 holds the title and child 2 the status text; child 1 is not read.
        return ((TextView) row.getChildAt(0)).getText() + ": " + ((TextView) row.getChildAt(2)).getText();
    }

    @Test
    public void rowsShowStateAndUpArrowAndBackCloseScreen() {
        // Wins add up across modes: 5 offline plus 5 online make 10, enough for "10 wins" but not
        // 25, while no difficulty-2 win leaves Expert locked.
        stats().edit().putInt("offline_victories_0", 5).putInt("online_victories", 5).commit();
        AchievementsActivity activity = Robolectric.buildActivity(AchievementsActivity.class).setup().get();
        idle();

        assertEquals(12, ((LinearLayout) activity.findViewById(R.id.achievementsContainer)).getChildCount());
        assertEquals("First win: Unlocked", row(activity, 0));
        assertEquals("Expert: Locked", row(activity, 1));
        assertEquals("10 wins: Unlocked", row(activity, 5));
        assertEquals("25 wins: Locked", row(activity, 6));

        ViewGroup toolbar = activity.findViewById(R.id.achievements_toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ImageButton) {
                // Clicking every image button in the toolbar reaches its up arrow without
                // depending on its id.
                child.performClick();
            }
        }
        assertTrue(activity.isFinishing());

        AchievementsActivity other = Robolectric.buildActivity(AchievementsActivity.class).setup().get();
        other.onBackPressed();
        assertTrue(other.isFinishing());
    }

    @Test
    public void trackerToastsEachUnlockOnceAtItsThreshold() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Wins here total 2 + 2 + 3 + 1 + 1 = 9 and games played 30 + 19 = 49, each one short of
        // the 10-win and veteran thresholds that the next step reaches.
        stats().edit().putInt("offline_victories_0", 2).putInt("offline_victories_1", 2)
                .putInt("online_victories", 3).putInt("tournament_victories_0", 1).putInt("wins_pairs", 1)
                .putInt("offline_games_played_0", 30).putInt("offline_games_played_1", 19).commit();
        AchievementTracker.checkAchievements(activity);
        idle();
        assertEquals(3, ShadowToast.shownToastCount());
        assertFalse(stats().getBoolean("ach_win_10_unlocked", false));
        assertFalse(stats().getBoolean("ach_veteran_unlocked", false));
        assertFalse(stats().getBoolean("ach_expert_win_unlocked", false));

        // One more online win makes 10 and one more game makes 50, so two new toasts take the
        // count from 3 to 5.
        stats().edit().putInt("online_victories", 4).putInt("offline_games_played_2", 1).commit();
        AchievementTracker.checkAchievements(activity);
        idle();
        assertEquals(5, ShadowToast.shownToastCount());
        assertTrue(stats().getBoolean("ach_win_10_unlocked", false));
        assertTrue(stats().getBoolean("ach_veteran_unlocked", false));
        assertFalse(stats().getBoolean("ach_expert_win_unlocked", false));

        stats().edit().putInt("offline_victories_2", 1).commit();
        AchievementTracker.checkAchievements(activity);
        // The repeated call finds every flag already set, so the single difficulty-2 win adds just
        // one toast, Expert's.
        AchievementTracker.checkAchievements(activity);
        idle();
        assertEquals(6, ShadowToast.shownToastCount());
        assertEquals("🏆 Expert 🏆\nUnlocked", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nonActivityContextUnlocksSilently() {
        stats().edit().putInt("wins_pairs", 1).commit();
        // The application context is not an Activity: the flag is stored but nothing is toasted,
        // and the later Activity call toasts nothing because the flag is already set.
        AchievementTracker.checkAchievements(RuntimeEnvironment.getApplication());
        idle();
        assertTrue(stats().getBoolean("ach_pairs_master_unlocked", false));

        AchievementTracker.checkAchievements(Robolectric.buildActivity(Activity.class).setup().get());
        idle();
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
