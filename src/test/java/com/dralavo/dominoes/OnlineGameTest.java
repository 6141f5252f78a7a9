/*
 * Two GameActivityOnline clients run in one process against the shared database, and each test
 * checks that both screens and the stored room agree. meet starts Ana and then Ben with the same
 * rules and records the room key. After that, read and write take paths relative to that room.
 * Every database step is followed by idle so that listeners fire before the assertions run. view
 * takes each client's OnlineGameView from its content frame, and field reads private state by
 * reflection so that the views' own turn and table can be compared with the database.
 */
package com.dralavo.dominoes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.dralavo.dominoes.free.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Online game: two GameActivityOnline clients in one process meet in a room of the shared
 * database and a tap of one on its hand reaches the other's table; a leaver's seat turns bot, and
 * the admin scores a round and ends the game from the hands the database holds.
 */
@Config(qualifiers = "w800dp-h480dp-land")
public class OnlineGameTest extends AppTest {
    /**
     * Index 0 is always Ana and index 1 is Ben, because meet adds them in that order; a test that
     * takes a client out destroys it itself, so destroyClients only tears down the ones still
     * listed.
     */
    private final List<ActivityController<GameActivityOnline>> clients = new ArrayList<>();
    /**
     * Set only by meet; until then path would build relative paths under a null room key.
     */
    private String room;

    @After
    public void destroyClients() {
        for (ActivityController<GameActivityOnline> client : clients) {
            client.pause().stop().destroy();
        }
        // Lets the leave writes of the destroyed clients run before the next test starts.
        idle();
    }

    @Test
    public void aTapOnTheHandPlaysATileThatReachesTheOtherClient() {
        meet(100, true);
        // The turn stored in the room must match the turn both views hold, so neither client can
        // be ahead of the database.
        String turn = (String) read("playing_turn");
        assertEquals(turn, field(view(0), "currentPlayerId"));
        assertEquals(turn, field(view(1), "currentPlayerId"));
        // The mover is whichever client owns the stored turn; Ana is client 0.
        OnlineGameView mover = view(turn.equals(id("Ana")) ? 0 : 1);
        OnlineGameView other = view(mover == view(0) ? 1 : 0);
        List<?> hand = (List<?>) read("dominoes/players_hand/" + turn);
        int tile = opening(hand);

        // The hand's layout as updateSizes and onHandTouch work it out, at the default size index.
        int width = Math.min(mover.getWidth(), mover.getHeight()) / 12 * 2 + 5;
        // Worked example for a 480 by 800 view: 480 / 12 * 2 + 5 = 85 per tile; a hand of 7 is 595
        // wide and fits in 800, so startX = (800 - 595) / 2 = 102, and the tile at index 2 is hit
        // at 102 + 170 + 42.5. The tile list holds Longs, so indexOf needs the long.
        int startX = hand.size() * width <= mover.getWidth()
                ? (mover.getWidth() - hand.size() * width) / 2 : width / 2;
        float x = startX + hand.indexOf((long) tile) * width + width / 2f;
        // A quarter of a tile width above the bottom edge, which lies inside the hand row.
        float y = mover.getHeight() - width / 4f;
        // A down and an up at the same point make one tap; idle then lets the write reach the
        // other client.
        touch(mover, MotionEvent.ACTION_DOWN, x, y);
        touch(mover, MotionEvent.ACTION_UP, x, y);
        idle();

        // The table is stored as a comma-terminated list, so one opening tile reads as "tile,".
        assertEquals(tile + ",", read("dominoes/table"));
        assertEquals(hand.size() - 1, ((List<?>) read("dominoes/players_hand/" + turn)).size());
        // The other client rebuilds its table from the database, so its single table tile must
        // carry the same domino.
        List<?> table = field(other, "tableTiles");
        assertEquals(1, table.size());
        assertEquals(tile, (int) field(table.get(0), "domino"));
        // With two players the next turn is the non-mover, which is the other client's own id.
        String next = field(other, "localPlayerId");
        assertEquals(next, read("playing_turn"));
        assertEquals(next, field(mover, "currentPlayerId"));
        assertEquals(next, field(other, "currentPlayerId"));
    }

    @Test
    public void aPlayerWhoLeavesOnTheirTurnBecomesABotThatTheStayingAdminPlays() {
        meet(100, true);
        String turn = (String) read("playing_turn");
        int leaver = turn.equals(id("Ana")) ? 0 : 1;
        String stayer = field(view(1 - leaver), "localPlayerId");
        List<?> hand = (List<?>) read("dominoes/players_hand/" + turn);
        // Removed from clients before it is destroyed, so destroyClients does not destroy it a
        // second time.
        clients.remove(leaver).pause().stop().destroy();
        idle();

        // The admin role moves to the staying client, which then marks the leaver's seat as a bot.
        assertEquals(stayer, read("adminID"));
        assertEquals(Collections.singletonMap(turn, true), read("player_bots"));
        // Two seconds of main-looper time let the bot's delayed move run; it opens with the same
        // tile that opening picks from the leaver's hand.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(opening(hand) + ",", read("dominoes/table"));
        assertEquals(stayer, read("playing_turn"));
    }

    @Test
    public void backAsksBeforeLeavingAndTheLeaversSeatBecomesABot() {
        meet(100, true);
        String leaver = field(view(0), "localPlayerId");
        // Reuses the offline test's back-press check: back first asks for confirmation before the
        // activity quits.
        LocalGameTest.backAsksBeforeQuitting(clients.get(0).get());
        clients.remove(0).pause().stop().destroy();
        idle();
        assertEquals(Collections.singletonMap(leaver, true), read("player_bots"));
    }

    @Test
    public void aLeaversScreenNoLongerAnswersTheConnectionComingBack() {
        meet(100, true);
        String leaver = field(view(0), "localPlayerId");
        clients.remove(0).pause().stop().destroy();
        idle();
        // A drop and restore of the connection; the destroyed leaver must not write its ping again
        // when it comes back online.
        FirebaseDatabase.getInstance().goOffline();
        idle();
        FirebaseDatabase.getInstance().goOnline();
        idle();
        assertNull(read("players_ping/" + leaver));
    }

    @Test
    public void aBlockedRoundGoesToTheLowestHandAndOnATieToTheLowerTile() {
        meet(100, true);
        // Ben sits second (his id was pushed later) and ties Ana on two pips with the lower id.
        write("dominoes/players_hand/" + id("Ana"), Arrays.asList(3));
        write("dominoes/players_hand/" + id("Ben"), Arrays.asList(2));
        // Setting the state by hand makes the admin score the round from the hands now stored.
        write("state", "round_ended");

        Map<?, ?> scores = (Map<?, ?>) read("score/1");
        assertEquals(0L, scores.get(id("Ana")));
        assertEquals(4L, scores.get(id("Ben")));
        assertEquals("The game is blocked. Ben wins the round", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void whenLowestTotalWinsOnlyItsHolderSeesTheWinScreenAndCountsAVictory() {
        // With each player scoring their own points, Ana's 52 pips pass the limit of 50 and end
        // the game; Ben's 0 is the lowest total, so Ben wins.
        meet(50, false);
        write("dominoes/players_hand/" + id("Ana"), Arrays.asList(27, 26, 25, 20, 24));
        write("dominoes/players_hand/" + id("Ben"), Arrays.asList(0));
        write("state", "round_ended");

        Map<?, ?> scores = (Map<?, ?>) read("score/1");
        assertEquals(52L, scores.get(id("Ana")));
        assertEquals(0L, scores.get(id("Ben")));
        // Only the winner's result screen, client 1 here, has confetti.
        assertNull(resultDialog(0).findViewById(R.id.confettiView));
        assertNotNull(resultDialog(1).findViewById(R.id.confettiView));
        // Both clients share one SharedPreferences store in this process, so a count of 1 shows
        // that only the winning client recorded a victory.
        assertEquals(1, RuntimeEnvironment.getApplication().getSharedPreferences("stats", 0)
                .getInt("online_victories", 0));
    }

    /** Ana opens the room, Ben with the same rules joins it; returns once the round is dealt. */
    private void meet(int maxScore, boolean winnerScores) {
        // Ana starts first and opens the room; the idle after each start lets Ben's client see
        // that room and join it instead of opening a second one.
        for (String name : new String[]{"Ana", "Ben"}) {
            Intent intent = new Intent()
                    .putExtra("onlinename", name)
                    .putExtra("onlinenplayers", 2)
                    .putExtra("onlinegametype", 0)
                    .putExtra("onlinemaxscore", maxScore)
                    .putExtra("onlinewinnerscores", winnerScores);
            clients.add(Robolectric.buildActivity(GameActivityOnline.class, intent).setup());
            idle();
        }
        Map<?, ?> rooms = (Map<?, ?>) read("/rooms2");
        assertEquals(1, rooms.size());
        room = (String) rooms.keySet().iterator().next();
        assertEquals(2, ((Map<?, ?>) read("players")).size());
        // Rules live under a separate room_rules2 tree at the root, so the path starts with "/".
        assertEquals(true, read("/room_rules2/" + room + "/room_full"));
        assertEquals("playing", read("state"));
    }

    private OnlineGameView view(int client) {
        // The game view is the first child of the activity's content frame.
        ViewGroup content = clients.get(client).get().findViewById(android.R.id.content);
        return (OnlineGameView) content.getChildAt(0);
    }

    /**
     * The players map runs from id to display name, so a name is turned back into its id by
     * searching the values.
     */
    private String id(String name) {
        for (Map.Entry<?, ?> player : ((Map<?, ?>) read("players")).entrySet()) {
            if (name.equals(player.getValue())) return (String) player.getKey();
        }
        throw new AssertionError(name + " is not in the room");
    }

    /** The tile a fresh hand must open with: its highest double, else any, here the first. */
    private static int opening(List<?> hand) {
        // The database hands numbers back as Long, so the candidates are longs; Integer values
        // would never match contains.
        for (long tile : new long[]{27, 20, 14, 9, 5, 2, 0}) {
            if (hand.contains(tile)) return (int) tile;
        }
        return ((Long) hand.get(0)).intValue();
    }

    /**
     * Matches on the base context because a dialog's context is a wrapper around its activity; the
     * showScore view tells the result screen apart from other dialogs.
     */
    private Dialog resultDialog(int client) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Object owner = ((ContextWrapper) dialog.getContext()).getBaseContext();
            if (dialog.isShowing() && owner == clients.get(client).get()
                    && dialog.findViewById(R.id.showScore) != null) {
                return dialog;
            }
        }
        throw new AssertionError("no result screen");
    }

    private static void touch(OnlineGameView view, int action, float x, float y) {
        // The down time and the event time are both now, which is enough for a single synthetic
        // event.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Writes under the room (or at the root for a path starting with "/") and lets events run. */
    private void write(String path, Object value) {
        FirebaseDatabase.getInstance().getReference(path(path)).setValue(value);
        idle();
    }

    private Object read(String path) {
        // A one-slot array lets the anonymous listener hand the value back; it stays null if the
        // node is absent or the read is cancelled.
        Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(path(path))
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        value[0] = snapshot.getValue();
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {}
                });
        // The single-value callback is delivered on the main looper, so idle makes it run before
        // the value is returned.
        idle();
        return value[0];
    }

    private String path(String path) {
        return path.startsWith("/") ? path : "rooms2/" + room + "/" + path;
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
