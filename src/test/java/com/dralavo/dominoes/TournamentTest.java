/*
 * Runs TournamentGameActivity under Robolectric, borrowing LocalGameTest's static helpers for the
 * intent, the board lookup, finishing a game, the "stats" preferences and the back-press check.
 */
package com.dralavo.dominoes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The tournament board: a game played to its end in TournamentGameActivity is counted under the
 * "tournament_" keys of the "stats" preferences and not under the local game's "offline_" keys.
 */
public class TournamentTest extends AppTest {
    @Test
    public void finishedGameCountsUnderTournamentKeys() {
        Activity activity = Robolectric.buildActivity(TournamentGameActivity.class,
                LocalGameTest.gameIntent(TournamentGameActivity.class, 25, 1)).setup().get();
        DominoBoardView board = LocalGameTest.board(activity, 5);
        // The tournament screen must hold the DominoBoardView2 subclass at the board position
        // LocalGameTest.board looks up.
        assertTrue(board instanceof DominoBoardView2);

        LocalGameTest.finishGame(activity, board);
        assertTrue(board.personWon());
        assertEquals(1, LocalGameTest.stats().getInt("tournament_games_played_1", 0));
        assertEquals(1, LocalGameTest.stats().getInt("tournament_victories_1", 0));
        // Zeros under the offline_ keys show that the finished game was counted once, and only
        // under the tournament keys.
        assertEquals(0, LocalGameTest.stats().getInt("offline_games_played_1", 0));
        assertEquals(0, LocalGameTest.stats().getInt("offline_victories_1", 0));
    }

    @Test
    public void backAsksBeforeLeavingTheTournament() {
        // The same shared back-press check is run on a tournament activity built with the same
        // intent as above.
        LocalGameTest.backAsksBeforeQuitting(Robolectric.buildActivity(TournamentGameActivity.class,
                LocalGameTest.gameIntent(TournamentGameActivity.class, 25, 1)).setup().get());
    }
}
