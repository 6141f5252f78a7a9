/*
 * The online lobby is checked against rooms in the shared database, both those opened by real
 * GameActivityOnline clients and those written straight in by putRoom. Row 0 of the lobby table is
 * treated as a header; every later row holds rules, score, player count and a join button, in
 * columns 0 to 3. Joining and creating a room are checked through the Intent the lobby starts, and
 * the Intent's extras are compared with the chosen rules. rows idles before it reads the table so
 * that lobby updates have landed.
 */
package com.dralavo.dominoes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dralavo.dominoes.free.R;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Online lobby: rooms opened by GameActivityOnline clients are listed with their rules and player
 * count, the join button and the create dialog start the game with the room's rules, and a full
 * room can't be joined.
 */
public class OnlineLobbyTest extends AppTest {
    /**
     * Every lobby and game started here is listed so that destroyActivities can close it,
     * including a game started from a join Intent.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @After
    public void destroyActivities() {
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
        idle();
    }

    @Test
    public void anOpenRoomIsListedAndItsJoinButtonLeadsIntoIt() {
        startGame(game("Ana", 2, 75, false));
        OnlineLobbyActivity lobby = startLobby();

        // Child 1 is the first room row, because row 0 is the header.
        TableRow row = (TableRow) table(lobby).getChildAt(1);
        assertEquals("Each player scores own points", text(row, 0));
        assertEquals("75", text(row, 1));
        // The count shows players present over seats, 1 of 2 while only Ana is in the room.
        assertEquals(Arrays.asList("2 (1/2)"), rows(lobby));

        // Column 3 holds the join button; its Intent carries the room's rules.
        row.getChildAt(3).performClick();
        Intent join = shadowOf(lobby).getNextStartedActivity();
        assertEquals(2, join.getIntExtra("onlinenplayers", 0));
        assertEquals(75, join.getIntExtra("onlinemaxscore", 0));
        assertFalse(join.getBooleanExtra("onlinewinnerscores", true));
        // Starting the joined game really seats a second player, which fills the room.
        startGame(join);
        // The room is full now, so it leaves the list.
        assertEquals(Arrays.asList(), rows(lobby));
    }

    @Test
    public void theCreateDialogsChoicesReachTheGame() {
        OnlineLobbyActivity lobby = startLobby();
        ((TextView) lobby.findViewById(R.id.lobby_online_name)).setText("");
        lobby.findViewById(R.id.lobby_btn_create_room).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.online_roundwinner_btn_r).performClick();
        dialog.findViewById(R.id.online_finalscore_btn_l).performClick();
        TextView finalScore = dialog.findViewById(R.id.online_finalscore);
        assertEquals("75", finalScore.getText().toString());
        // Choosing the player count is the step that starts the game, and it closes the dialog.
        dialog.findViewById(R.id.online_players_4).performClick();

        Intent intent = shadowOf(lobby).getNextStartedActivity();
        assertEquals(GameActivityOnline.class.getName(), intent.getComponent().getClassName());
        assertEquals(4, intent.getIntExtra("onlinenplayers", 0));
        assertEquals(75, intent.getIntExtra("onlinemaxscore", 0));
        assertFalse(intent.getBooleanExtra("onlinewinnerscores", true));
        assertEquals(0, intent.getIntExtra("onlinegametype", -1));
        // An empty name is sent as the generated one.
        assertTrue(intent.getStringExtra("onlinename").matches("AI_\\d+"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aReopenedCreateDialogStartsFromTheFirstRoundWinnerRule() {
        OnlineLobbyActivity lobby = startLobby();
        lobby.findViewById(R.id.lobby_btn_create_room).performClick();
        // A rule changed in a dialog that is then cancelled must not carry over when the dialog is
        // opened again.
        ShadowDialog.getLatestDialog().findViewById(R.id.online_roundwinner_btn_r).performClick();
        ShadowDialog.getLatestDialog().cancel();
        lobby.findViewById(R.id.lobby_btn_create_room).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.online_players_2).performClick();
        assertTrue(shadowOf(lobby).getNextStartedActivity().getBooleanExtra("onlinewinnerscores", false));
    }

    @Test
    public void rowsCountTeamsOutOfFourHideEmptyRoomsAndDisableAFullOne() {
        // A five-player game is listed as teams, 2x2 out of 4; room r2 has no players, so it is
        // hidden, and r1 with 2 of 2 is listed but cannot be joined.
        startGame(game("Ana", 5, 100, true));
        putRoom("r1", 2, "p1", "p2");
        putRoom("r2", 4);
        OnlineLobbyActivity lobby = startLobby();

        assertEquals(Arrays.asList("2x2 (1/4)", "2 (2/2) disabled"), rows(lobby));
        ((TableRow) table(lobby).getChildAt(1)).getChildAt(3).performClick();
        // The join Intent carries the room's stored player value, 5, even though the row shows
        // teams.
        assertEquals(5, shadowOf(lobby).getNextStartedActivity().getIntExtra("onlinenplayers", 0));
    }

    private OnlineLobbyActivity startLobby() {
        ActivityController<OnlineLobbyActivity> lobby =
                Robolectric.buildActivity(OnlineLobbyActivity.class).setup();
        started.add(lobby);
        idle();
        return lobby.get();
    }

    private void startGame(Intent intent) {
        started.add(Robolectric.buildActivity(GameActivityOnline.class, intent).setup());
        idle();
    }

    private static Intent game(String name, int players, int maxScore, boolean winnerScores) {
        return new Intent()
                .putExtra("onlinename", name)
                .putExtra("onlinenplayers", players)
                .putExtra("onlinegametype", 0)
                .putExtra("onlinemaxscore", maxScore)
                .putExtra("onlinewinnerscores", winnerScores);
    }

    /** An open room of the given size written straight into the database, with these players. */
    private static void putRoom(String id, int players, String... playerIds) {
        // The rules a lobby row reads; room_full false keeps the room listed, so only its player
        // count decides whether it can be joined.
        Map<String, Object> rules = new HashMap<>();
        rules.put("n_players", players);
        rules.put("pares", false);
        rules.put("game_type_draw", true);
        rules.put("winner_scores", true);
        rules.put("final_score", 100);
        rules.put("room_full", false);
        // Written at the root, next to rooms2, because these rooms were never opened through a
        // client.
        FirebaseDatabase.getInstance().getReference("room_rules2/" + id).setValue(rules);
        for (String player : playerIds) {
            FirebaseDatabase.getInstance().getReference("rooms2/" + id + "/players/" + player)
                    .setValue(player);
        }
        idle();
    }

    private static TableLayout table(OnlineLobbyActivity lobby) {
        return lobby.findViewById(R.id.lobby_table);
    }

    /** The player counts of the visible rows, each marked when its join button is off. */
    private static List<String> rows(OnlineLobbyActivity lobby) {
        // Pending database events are run first, so the rows reflect the latest rooms.
        idle();
        List<String> rows = new ArrayList<>();
        TableLayout table = table(lobby);
        for (int i = 1; i < table.getChildCount(); i++) {
            TableRow row = (TableRow) table.getChildAt(i);
            // Hidden rows are skipped, which is how an empty room disappears from the list.
            if (row.getVisibility() != View.VISIBLE) continue;
            rows.add(text(row, 2) + (row.getChildAt(3).isEnabled() ? "" : " disabled"));
        }
        return rows;
    }

    private static String text(TableRow row, int column) {
        return ((TextView) row.getChildAt(column)).getText().toString();
    }
}
