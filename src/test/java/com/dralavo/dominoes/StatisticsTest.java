/*
 * Counts are written to the stats preferences before StatisticsActivity starts, and the text of
 * each container's rows is checked. The toolbar's reset action is used to open the confirmation
 * dialog. Confirming it clears the stored counts and rebuilds the rows showing zeros.
 */
package com.dralavo.dominoes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toolbar;

import com.dralavo.dominoes.free.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The statistics screen: its rows show the stored counts, and reset clears them. */
public class StatisticsTest extends AppTest {

    /**
     * Each container holds six children, and the text for difficulty 0 to 2 sits at the even index
     * twice the difficulty, so difficulty 2 reads child 4.
     */
    private static String row(StatisticsActivity activity, int container, int difficulty) {
        LinearLayout layout = activity.findViewById(container);
        assertEquals(6, layout.getChildCount());
        return ((TextView) layout.getChildAt(difficulty * 2)).getText().toString();
    }

    @Test
    public void rowsShowStoredCountsAndResetClearsThem() {
        SharedPreferences stats = RuntimeEnvironment.getApplication()
                .getSharedPreferences("stats", Context.MODE_PRIVATE);
        // Keys end in the difficulty number, so 1 is the Medium row and 2 is the third row.
        stats.edit().putInt("offline_games_played_1", 20).putInt("offline_victories_1", 7)
                .putInt("tournament_games_played_2", 4).putInt("tournament_victories_2", 1).commit();
        StatisticsActivity activity = Robolectric.buildActivity(StatisticsActivity.class).setup().get();
        idle();

        String offline = row(activity, R.id.offlineStatsContainer, 1);
        assertTrue(offline, offline.startsWith("Difficulty: Medium"));
        // The win rate is victories over games played: 7 / 20 gives 35.0%, and 1 / 4 gives 25.0%.
        assertTrue(offline, offline.contains("Games played: 20\n  Victories: 7\n  Win rate: 35.0%"));
        String tournament = row(activity, R.id.tournamentStatsContainer, 2);
        assertTrue(tournament, tournament.contains("Games played: 4\n  Victories: 1\n  Win rate: 25.0%"));

        Toolbar toolbar = activity.findViewById(R.id.stats_toolbar);
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_reset, 0));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Reset", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Only the positive "Reset" button clears anything; the dialog by itself changes nothing.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // The whole stats file is emptied, not just the keys written above.
        assertTrue(stats.getAll().isEmpty());
        assertTrue(row(activity, R.id.offlineStatsContainer, 1).contains("Games played: 0\n  Victories: 0"));
        assertTrue(row(activity, R.id.tournamentStatsContainer, 2).contains("Games played: 0\n  Victories: 0"));
    }
}
