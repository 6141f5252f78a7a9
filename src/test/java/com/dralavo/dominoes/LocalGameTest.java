/*
 * Supplies the helpers other board tests share, plus one end-to-end game: the intent MenuActivity
 * would send, a board redealt from a seed, taps at the centre of hand and chain-end rectangles,
 * and steps that advance the main looper's clock for the machine's delayed moves and the round-end
 * delay. playUntil takes one action or clock step per pass and then rechecks its stop condition,
 * and finishGame builds on it to reach the result and score dialogs.
 */
package com.dralavo.dominoes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.dralavo.dominoes.free.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Random;
import java.util.function.BooleanSupplier;

/**
 * The local game as MenuActivity starts it: the person's taps play tiles, the machine answers
 * after gamespeed ms, rounds are scored in the score dialog, and a finished game is counted in
 * the "stats" preferences. The static helpers drive any board through its own touches and dialogs.
 */
public class LocalGameTest extends AppTest {
    /**
     * Passed as gamespeed, so the machine's move lands exactly SPEED ms after its turn starts, as
     * the timing test checks.
     */
    static final int SPEED = 300;

    /** The extras MenuActivity.startGame puts: two seats, a draw game to maxScore, sound on. */
    static Intent gameIntent(Class<? extends Activity> screen, int maxScore, int difficulty) {
        return new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("nplayers", 2).putExtra("sound", 0).putExtra("gametype", 0)
                .putExtra("maxscore", maxScore).putExtra("gamespeed", SPEED)
                .putExtra("gamedirection", 0).putExtra("ndominoesplayer", 7)
                .putExtra("roundwinner", 0).putExtra("startround", 0)
                .putExtra("aidifficulty", difficulty);
    }

    /** The activity's content view, redealt from a fixed seed. */
    static DominoBoardView board(Activity activity, long seed) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        DominoBoardView board = (DominoBoardView) content.getChildAt(0);
        // Taps aim at rectangles measured on the board, so it must already have a size.
        assertTrue("board laid out", board.getWidth() > 0 && board.getHeight() > 0);
        board.random = new Random(seed);
        // Replacing random and then starting a new game redeals from the seed, so the same hands
        // come up each run; seed 12 gives the person 6|6.
        board.startNewGame();
        return board;
    }

    static void tap(DominoBoardView board, RectF rect) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Down and up share one time and the rect's centre, so the board receives a tap with
            // no movement.
            MotionEvent event = MotionEvent.obtain(now, now, action, rect.centerX(), rect.centerY(), 0);
            board.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** Taps the person's first playable tile and, when it waits for an end, the right end. */
    static void tapPlayableTile(DominoBoardView board) {
        int index = board.hands.get(0).indexOf(board.playableTiles.get(0));
        tap(board, board.handTileRect(index));
        // A tile stays selected only when it fits both ends; the right end then plays it.
        if (board.selectedTile >= 0) {
            tap(board, board.chainEndRect(true));
        }
    }

    /** Plays as the person would (tap, pass dialog, next round) until done; bounded. */
    static void playUntil(DominoBoardView board, BooleanSupplier done) {
        // The 3000-step cap turns an endless game into the failure below instead of a hang.
        for (int step = 0; step < 3000 && !done.getAsBoolean(); step++) {
            if (board.passDialog.isShowing()) {
                board.passDialog.findViewById(R.id.okButton).performClick();
                idle();
            } else if (board.personTurn) {
                tapPlayableTile(board);
            } else if (board.gameState == DominoBoardView.STATE_ROUND_ENDED) {
                // The score dialog shows only after ROUND_END_DELAY; its first button goes on to
                // the next round.
                idleFor(DominoBoardView.ROUND_END_DELAY);
                ((ViewGroup) board.scoreDialog.findViewById(R.id.scoreButtons)).getChildAt(0).performClick();
                idle();
            } else {
                // Otherwise it is the machine's turn, and advancing gamespeed ms lets its delayed
                // move run.
                idleFor(board.gameSpeed);
            }
        }
        assertTrue("game went on too long", done.getAsBoolean());
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Plays a finished game to its menu button, which closes the screen. */
    static void finishGame(Activity activity, DominoBoardView board) {
        playUntil(board, () -> board.gameState == DominoBoardView.STATE_GAME_OVER);
        idleFor(DominoBoardView.ROUND_END_DELAY);
        assertTrue(board.resultDialog.isShowing());
        // showScore opens the score dialog, whose first button at game over returns to the menu.
        board.resultDialog.findViewById(R.id.showScore).performClick();
        idle();
        ((ViewGroup) board.scoreDialog.findViewById(R.id.scoreButtons)).getChildAt(0).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    /** Presses back as the device sends it, checks the quit dialog, answers it, and tells whether the screen closes. */
    static boolean backAndAnswer(Activity activity, int button) {
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            activity.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
        }
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Checking the message proves the alert is the quit question and not some other dialog.
        assertEquals(activity.getString(R.string.quit_to_menu), shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        idle();
        return activity.isFinishing();
    }

    /** Back on a board asks first: No keeps the game going, Yes leaves it. */
    static void backAsksBeforeQuitting(Activity activity) {
        // No is answered first, while the screen is still open for the Yes.
        assertFalse(backAndAnswer(activity, DialogInterface.BUTTON_NEGATIVE));
        assertTrue(backAndAnswer(activity, DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void backAsksBeforeLeavingTheGame() {
        backAsksBeforeQuitting(Robolectric.buildActivity(GameActivity.class, gameIntent(GameActivity.class, 25, 1))
                .setup().get());
    }

    static SharedPreferences stats() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("stats", Context.MODE_PRIVATE);
    }

    @Test
    public void tapMachineAnswerRoundScoreAndStatistics() {
        Activity activity = Robolectric.buildActivity(GameActivity.class, gameIntent(GameActivity.class, 25, 1))
                .setup().get();
        DominoBoardView board = board(activity, 12);
        // The person holds 6|6, the highest double, so opens with it.
        assertTrue(board.personTurn);
        // 27 is the id of 6|6: 6*7/2 + 6.
        assertEquals(Arrays.asList(27), board.playableTiles);
        tapPlayableTile(board);
        assertEquals(6, board.hands.get(0).size());
        assertEquals(1, board.tableTiles.size());
        assertEquals(1, board.currentSeat);

        // The machine waits gamespeed ms, then plays and hands the turn back.
        idleFor(SPEED - 1);
        assertEquals(1, board.tableTiles.size());
        // One ms short of SPEED nothing moves; the last ms brings the machine's tile.
        idleFor(1);
        assertEquals(2, board.tableTiles.size());
        assertEquals(6, board.hands.get(1).size());
        assertTrue(board.personTurn);

        playUntil(board, () -> board.gameState != DominoBoardView.STATE_PLAYING);
        assertEquals(DominoBoardView.STATE_ROUND_ENDED, board.gameState);
        assertEquals(0, board.lastRoundWinner);
        // Seat 0 won and scored the 24 pips its opponent still held; 24 is below the max score of
        // 25, so the game goes on.
        assertArrayEquals(new int[]{24, 0}, board.roundScores.get(0));
        assertArrayEquals(new int[]{24, 0}, board.totalScores);
        idleFor(DominoBoardView.ROUND_END_DELAY);
        assertTrue(board.scoreDialog.isShowing());
        // Header, one round, totals.
        assertEquals(3, ((ViewGroup) board.scoreDialog.findViewById(R.id.scoreTableContainer)).getChildCount());

        finishGame(activity, board);
        assertTrue(board.personWon());
        // Difficulty 1 and the offline prefix select these keys; the tournament counters stay at
        // 0.
        assertEquals(1, stats().getInt("offline_games_played_1", 0));
        assertEquals(1, stats().getInt("offline_victories_1", 0));
        assertEquals(0, stats().getInt("tournament_games_played_1", 0));
    }
}
