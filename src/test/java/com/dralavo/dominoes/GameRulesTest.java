/*
 * Builds one GameActivity per test, a draw game to 25 at difficulty 1 dealt from seed 12, then
 * rewrites hands, chain, bone pile and flags directly and calls the board's rule methods or taps
 * it. The helpers keep the board's lists, end values and chain layout consistent, so rule checks
 * and tap rectangles see the hand-set position.
 */
package com.dralavo.dominoes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.dralavo.dominoes.free.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The rules the local game rests on, checked on the board of a started GameActivity with
 * positions set by hand: playable tiles and the opener, placement at either end, drawing and
 * passing, blocked rounds, round scores, the game's end and the machine's choice of tile.
 */
public class GameRulesTest extends AppTest {
    private DominoBoardView board;

    @Before
    public void startBoard() {
        board = LocalGameTest.board(Robolectric.buildActivity(GameActivity.class,
                LocalGameTest.gameIntent(GameActivity.class, 25, 1)).setup().get(), 12);
    }

    /** The id of the tile a|b. */
    private static int t(int a, int b) {
        int high = Math.max(a, b);
        // Ids follow triangular numbering, independent of order: 6|6 is 6*7/2 + 6 = 27, 6|5 is 26,
        // and 0|0 is 0.
        return high * (high + 1) / 2 + Math.min(a, b);
    }

    private void hand(int seat, int... tiles) {
        List<Integer> hand = board.hands.get(seat);
        // The board's own list is refilled rather than replaced, so the board keeps the same list
        // instance.
        hand.clear();
        for (int tile : tiles) {
            hand.add(tile);
        }
    }

    /** A chain whose joined values run v[0]|v[1], v[1]|v[2], ...: open ends v[0] and v[last]. */
    private void table(int... v) {
        board.tableTiles.clear();
        for (int i = 0; i + 1 < v.length; i++) {
            board.tableTiles.add(new DominoBoardView.PlacedDomino(t(v[i], v[i + 1]), v[i], v[i + 1]));
        }
        board.tableEndValues[0] = v[0];
        board.tableEndValues[1] = v[v.length - 1];
        // With no opening tile set, playable tiles follow only the open ends.
        board.openingTile = -1;
        // Lays the chain out again so chainEndRect matches the new tiles before any tap.
        board.layoutChain();
    }

    private void personTurn() {
        board.currentSeat = 0;
        // Cleared first so beginTurn sets up seat 0's turn afresh: its playable tiles, or the pass
        // dialog when none fits.
        board.personTurn = false;
        board.beginTurn();
    }

    private void pressPassButton(int expectedText) {
        assertTrue(board.passDialog.isShowing());
        TextView button = board.passDialog.findViewById(R.id.okButton);
        // The label shows which rule the dialog follows: show_bone in a draw game, pass_turn in a
        // block game.
        assertEquals(board.getContext().getString(expectedText), button.getText().toString());
        button.performClick();
        idle();
    }

    @Test
    public void playableTilesFollowTheOpenEndsAndTheOpeningDouble() {
        // Seed 12 deals 6|6 to the person: only it may open.
        assertEquals(t(6, 6), board.openingTile);
        assertEquals(Arrays.asList(t(6, 6)), board.playableTilesFor(0));
        assertTrue(board.playableTilesFor(1).isEmpty());

        // With startround 0 every round is opened by the highest double dealt.
        board.lastRoundWinner = 1;
        // Without winnerOpens the last round's winner is ignored, so seat 1 having won changes
        // nothing about who opens.
        board.startRound();
        int highest = -1;
        for (List<Integer> hand : board.hands) {
            for (int tile : hand) {
                if (DominoBoardView.isDouble(tile) && tile > highest) {
                    highest = tile;
                }
            }
        }
        assertEquals(highest, board.openingTile);
        assertEquals(Arrays.asList(highest), board.playableTilesFor(board.currentSeat));
        // With startround 1 the last round's winner opens with any tile.
        board.winnerOpens = true;
        board.startRound();
        assertEquals(1, board.currentSeat);
        assertEquals(board.hands.get(1), board.playableTilesFor(1));

        table(3, 5);
        hand(0, t(3, 1), t(5, 5), t(6, 2), t(5, 3), t(0, 0));
        // On 3 ... 5, 6|2 and 0|0 match neither end; the rest come back in hand order.
        assertEquals(Arrays.asList(t(3, 1), t(5, 5), t(5, 3)), board.playableTilesFor(0));
        assertTrue(board.fitsEnd(t(3, 1), false));
        // The flag picks the end, false for the left (3) and true for the right (5).
        assertFalse(board.fitsEnd(t(3, 1), true));
        assertTrue(board.fitsBothEnds(t(5, 3)));
        assertFalse(board.fitsBothEnds(t(5, 5)));
    }

    @Test
    public void placementUpdatesEitherEndAndATwoEndTileWaitsForTheEndTap() {
        table(3, 5);
        hand(0, t(5, 1), t(6, 3), t(2, 2));
        board.placeTile(0, t(5, 1), true);
        board.placeTile(0, t(6, 3), false);
        // 5|1 went on the right, turning end 5 into 1; 6|3 went on the left, turned so its 3 meets
        // the 3, leaving 6. The left placement is inserted at index 0, pushing 5|1 to index 2.
        assertArrayEquals(new int[]{6, 1}, board.tableEndValues);
        assertEquals(6, board.tableTiles.get(0).leftValue);
        assertEquals(3, board.tableTiles.get(0).rightValue);
        assertEquals(5, board.tableTiles.get(2).leftValue);
        assertEquals(1, board.tableTiles.get(2).rightValue);
        assertEquals(Arrays.asList(t(2, 2)), board.hands.get(0));
        try {
            // 2|2 matches neither 6 nor 1, so placeTile throws and the chain keeps its three
            // tiles.
            board.placeTile(0, t(2, 2), true);
            throw new AssertionError("2|2 placed on 6 ... 1");
        } catch (IllegalArgumentException expected) {
            assertEquals(3, board.tableTiles.size());
        }

        // 5|1 on 1 ... 5 fits both ends: the tap selects it, the tap on the right end plays it.
        table(1, 3, 5);
        hand(0, t(5, 1), t(0, 0));
        personTurn();
        LocalGameTest.tap(board, board.handTileRect(0));
        assertEquals(t(5, 1), board.selectedTile);
        // Still two tiles: the tap only selected the tile, as it could go on either end.
        assertEquals(2, board.tableTiles.size());
        LocalGameTest.tap(board, board.chainEndRect(true));
        // 5|1 played on the right 5 leaves 1 there, and the left end was already 1.
        assertArrayEquals(new int[]{1, 1}, board.tableEndValues);
        assertEquals(5, board.tableTiles.get(2).leftValue);
        assertEquals(Arrays.asList(t(0, 0)), board.hands.get(0));
        assertEquals(1, board.currentSeat);
    }

    @Test
    public void drawGameDrawsUntilPlayableAndBlockGamePasses() {
        table(6, 6);
        hand(1, t(6, 2));
        hand(0, t(1, 0), t(2, 1));
        board.bonePile.clear();
        board.bonePile.addAll(Arrays.asList(t(6, 5), t(3, 3), t(4, 0)));
        personTurn();
        pressPassButton(R.string.show_bone);
        // Drawn tiles come from the end of the pile, 4|0 then 3|3 then 6|5, and drawing goes on
        // until 6|5, the first that fits a 6.
        assertEquals(Arrays.asList(t(1, 0), t(2, 1), t(4, 0), t(3, 3), t(6, 5)), board.hands.get(0));
        assertTrue(board.bonePile.isEmpty());
        assertTrue(board.personTurn);
        assertEquals(Arrays.asList(t(6, 5)), board.playableTiles);

        board.drawGame = false;
        hand(0, t(1, 0));
        board.bonePile.add(t(6, 5));
        personTurn();
        // In a block game the button only passes: hand and pile stay as they were and seat 1
        // moves.
        pressPassButton(R.string.pass_turn);
        assertEquals(Arrays.asList(t(1, 0)), board.hands.get(0));
        assertEquals(1, board.bonePile.size());
        assertEquals(1, board.currentSeat);
    }

    @Test
    public void blockedRoundGoesToFewestPipsAndATieToTheLowestTile() {
        table(6, 6);
        hand(0, t(2, 1), t(0, 0));
        hand(1, t(3, 0), t(1, 1));
        board.bonePile.clear();
        board.bonePile.add(t(6, 5));
        assertFalse(board.isBlocked());
        board.drawGame = false;
        // Nobody holds a 6, but a draw game with tiles left in the pile is not blocked; a block
        // game is. Seat 0 then wins with 2|1 + 0|0 = 3 pips against 3|0 + 1|1 = 5.
        assertTrue(board.isBlocked());
        assertEquals(0, board.findRoundWinner());

        // 3 pips each: the hand holding the lowest tile id wins (2|1 is 4, 3|0 is 6, 1|0 is 1).
        hand(0, t(2, 1));
        hand(1, t(3, 0));
        assertEquals(0, board.findRoundWinner());
        hand(0, t(3, 0));
        hand(1, t(1, 0), t(1, 1));
        // Now seat 1 holds 1|0 (id 1), the lowest tile, against 3|0 (id 6), so seat 1 wins the
        // 3-pip tie.
        assertEquals(1, board.findRoundWinner());
        hand(1, t(6, 1));
        assertFalse(board.isBlocked());
        hand(1);
        assertEquals(1, board.findRoundWinner());
    }

    @Test
    public void roundScoresInBothRoundWinnerModes() {
        hand(0, t(1, 0));
        hand(1, t(3, 2));
        // Winner seat 0 scores the 5 pips of 3|2 left in seat 1's hand; with winnerScores off the
        // loser takes its own 5 instead.
        assertArrayEquals(new int[]{5, 0}, board.computeRoundScores(0));
        board.winnerScores = false;
        assertArrayEquals(new int[]{0, 5}, board.computeRoundScores(0));

        // Pairs: seats 0 and 2 against 1 and 3; seat 2 went out.
        board.pairsMode = true;
        board.playerCount = 4;
        board.hands.add(new ArrayList<>());
        board.hands.add(new ArrayList<>(Arrays.asList(t(2, 0))));
        hand(1, t(3, 3));
        // Pips left: seat 0 one, seat 1 six, seat 3 two. Without winnerScores side 1 takes 6 + 2 =
        // 8; with it side 0 takes 1 + 6 + 2 = 9.
        assertArrayEquals(new int[]{0, 8}, board.computeRoundScores(2));
        board.winnerScores = true;
        assertArrayEquals(new int[]{9, 0}, board.computeRoundScores(2));
    }

    @Test
    public void gameEndsAtMaxScoreWonByHighestOrLowestTotal() {
        board.totalScores = new int[]{24, 10};
        assertFalse(board.isGameOver());
        board.totalScores = new int[]{25, 10};
        // The game ends once a total reaches the max score of 25 from the intent.
        assertTrue(board.isGameOver());
        assertEquals(0, board.gameWinnerSide());
        assertTrue(board.personWon());
        board.winnerScores = false;
        // Without winnerScores the lower total wins, so side 1 with 10.
        assertEquals(1, board.gameWinnerSide());
        assertFalse(board.personWon());
        // A tie goes to the last round's winner.
        board.totalScores = new int[]{25, 25};
        board.lastRoundWinner = 1;
        assertEquals(1, board.gameWinnerSide());
    }

    @Test
    public void machinePlaysMostPipsOrKeepsAnEndItHolds() {
        table(6, 4);
        hand(1, t(6, 5), t(4, 1), t(1, 0));
        // At difficulty 1 the machine takes the most pips: 6|5 at 11 over 4|1 and 1|0.
        assertArrayEquals(new int[]{t(6, 5), 0}, board.chooseMachineMove(1, board.playableTilesFor(1)));

        // Difficulty 2: 4|1 leaves a 1 open, which 1|0 can follow; 6|5 leaves a 5 it lacks.
        board.aiDifficulty = 2;
        board.currentSeat = 1;
        board.beginTurn();
        // The machine's move is delayed by gameSpeed, so the clock must advance before it lands.
        LocalGameTest.idleFor(board.gameSpeed);
        // 4|1 on the right 4 leaves ends 6 and 1.
        assertArrayEquals(new int[]{6, 1}, board.tableEndValues);
        assertEquals(Arrays.asList(t(6, 5), t(1, 0)), board.hands.get(1));
    }
}
