/*
 * Lists open online rooms and lets the player join one or create one with chosen rules, then
 * starts GameActivityOnline with the name and rules as intent extras. Between onStart and onStop,
 * one query watches up to 40 entries under room_rules2 whose room_full is false. Each update
 * rebuilds the table and binds a listener on rooms2/<id>/players for every room; that listener
 * shows the row, fills in its player count and enables Join. Per-room listeners are kept in
 * roomListeners so that each rebuild and detachRoomQuery can remove them first. The create dialog
 * writes its choices into roundWinnerFirst and maxScoreIndex, and startGame reads them.
 */
package com.dralavo.dominoes;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import app.game.LayoutUtils;

import com.dralavo.dominoes.free.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;

@SuppressWarnings("deprecation")
public class OnlineLobbyActivity extends AppCompatActivity {
    private EditText nameField;
    /**
     * A generated name built once in onCreate. It replaces an empty name field both at launch and
     * when the name is saved.
     */
    private String defaultName;
    private int gameDirection = 0;
    /**
     * The round-winner choice made in the create dialog, sent as onlinewinnerscores. It is reset
     * to true each time the dialog opens.
     */
    private boolean roundWinnerFirst = true;
    /**
     * An index into the onlinemaxscore string array. The dialog arrows keep it between 0 and 2,
     * and it is reset to 2 each time the dialog opens.
     */
    private int maxScoreIndex = 2;
    /**
     * True only when the stored "sound" value is 0. A missing key reads as 1 here, so sound starts
     * off.
     */
    private boolean soundEnabled = true;
    private static int clickSoundId;

    private DatabaseReference roomsRef;
    private DatabaseReference roomRulesRef;

    /**
     * The query and listener are kept so that onStop removes the exact listener that onStart
     * attached to the exact query.
     */
    private Query roomQuery;
    private ValueEventListener roomListener;
    /**
     * Maps a room id to the ValueEventListener bound on that room's "players" node. resetRoomListeners
     * uses it to unbind them all.
     */
    private final Map roomListeners = new HashMap<>();

    /**
     * Holds a room's rules as the row's tag, so the players listener can work out the capacity and
     * team mode without the room snapshot.
     */
    private static class RoomRowTag {
        boolean winnerScores;
        boolean twoByTwo;
        int finalScore;
        int playerCount;
    }

    private void hideSystemBars() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getWindow().setDecorFitsSystemWindows(false);
            WindowInsetsController insetsController = getWindow().getInsetsController();
            if (insetsController != null) {
                insetsController.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                insetsController.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Prepares a dialog before it is shown so that it does not bring the system bars back. Its
     * decor copies the activity's current system UI flags, and its window starts not focusable and
     * without dimming. It returns early when the dialog has no window.
     */
    private void applyDialogFlags(Dialog dialog) {
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }

        window.getDecorView().setSystemUiVisibility(
                getWindow().getDecorView().getSystemUiVisibility()
        );

        window.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        );

        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // Focusability is restored once the dialog is showing, so its buttons can take input after
        // the window has been added without focus.
        dialog.setOnShowListener(d -> window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE));
    }

    /**
     * The query sorts by room_full, keeps only entries where it is false, and takes at most the
     * first 40 of them. Every data change rebuilds the whole table from the snapshot.
     */
    private void attachRoomListener() {
        roomQuery = roomRulesRef
                .orderByChild("room_full")
                .equalTo(false)
                .limitToFirst(40);

        roomListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                TableLayout table = findViewById(R.id.lobby_table);

                // The old rows and the old per-room listeners are cleared before new ones are
                // bound. This keeps exactly one players listener per listed room; without
                // resetRoomListeners, listeners from earlier updates would keep writing to
                // discarded rows.
                table.removeAllViews();
                addHeaderRow(table);

                resetRoomListeners();

                // The first room row gets no background, the second gets the alternate color, and
                // so on.
                boolean alternate = false;

                for (DataSnapshot roomSnap : snapshot.getChildren()) {
                    String roomId = roomSnap.getKey();
                    if (roomId == null) continue;

                    TableRow row = createRoomRow(roomSnap, alternate);
                    alternate = !alternate;

                    table.addView(row);
                    // The listener is bound after the row is added, and its first callback decides
                    // whether the hidden row becomes visible.
                    bindRoomListener(roomId, row);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {}
        };

        roomQuery.addValueEventListener(roomListener);
    }

    private void detachRoomQuery() {
        // Setting roomListener to null makes a second call skip the removal. The per-room
        // listeners are unbound in every case.
        if (roomQuery != null && roomListener != null) {
            roomQuery.removeEventListener(roomListener);
            roomListener = null;
        }
        resetRoomListeners();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.online_lobby);

        View hub = findViewById(R.id.bannerHub);
        View closeHub = findViewById(R.id.btnCloseHub);

        SharedPreferences promosp = getSharedPreferences("dominoes_promo_prefs", Context.MODE_PRIVATE);

        boolean isHubDismissed = promosp.getBoolean("promo_hub_dismissed", false);

        // Both promo views are null-checked. Tapping close hides the banner and saves the
        // dismissal in dominoes_promo_prefs, so later launches hide it straight away.
        if (hub != null) {
            if (isHubDismissed) {
                hub.setVisibility(View.GONE);
            } else {
                hub.setVisibility(View.VISIBLE);

                hub.setOnClickListener(this::openStore);

                if (closeHub != null) {
                    closeHub.setOnClickListener(v -> {
                        hub.setVisibility(View.GONE);
                        promosp.edit().putBoolean("promo_hub_dismissed", true).apply();
                    });
                }
            }
        }

        hideSystemBars();
        applyCutoutMode();

        DatabaseReference root = FirebaseDatabase.getInstance().getReference();
        // The lobby reads players per room id under rooms2, and rules plus the room_full flag
        // under room_rules2.
        roomsRef = root.child("rooms2");
        roomRulesRef = root.child("room_rules2");

        Random rand = new Random();
        // nextInt(30_000) returns 0 to 29 999, so the suffix falls between 2 778 and 32 777. For
        // example, a draw of 100 gives the ai string followed by "_2878".
        int nameSuffix = rand.nextInt(30_000) + 2_778;
        defaultName = getString(R.string.ai) + "_" + nameSuffix;

        SharedPreferences sp = getSharedPreferences("dominoesblockdrawoptions", Context.MODE_PRIVATE);
        soundEnabled = sp.getInt("sound", 1) == 0;
        gameDirection = sp.getInt("gamedirection", gameDirection);

        nameField = findViewById(R.id.lobby_online_name);
        // A previously saved name wins over the newly generated default.
        nameField.setText(sp.getString("onlinename", defaultName));

        clickSoundId = R.raw.click;

        Button createRoomButton = findViewById(R.id.lobby_btn_create_room);
        createRoomButton.setOnClickListener(this::onCreateRoomClicked);
    }

    @Override
    protected void onStart() {
        // The listener is attached in onStart and removed in onStop, so no room listener runs
        // while the lobby is not visible. Coming back re-runs the query.
        super.onStart();
        attachRoomListener();
    }

    @Override
    protected void onStop() {
        super.onStop();
        detachRoomQuery();
    }

    /**
     * Adds three header cells. Room rows have a fourth child, the Join button, which has no
     * header.
     */
    private void addHeaderRow(TableLayout tableLayout) {
        TableRow headerRow = new TableRow(this);

        TextView headerWinnerRound = createBoldTextView(getString(R.string.winnerround));
        TextView headerFinalScore = createBoldTextView(getString(R.string.finalscore));
        TextView headerNumPlayers = createBoldTextView(getString(R.string.number_players));

        headerRow.addView(headerWinnerRound);
        headerRow.addView(headerFinalScore);
        headerRow.addView(headerNumPlayers);

        tableLayout.addView(headerRow);
    }

    private TextView createTextView(String text) {
        ScaledTextView tv = new ScaledTextView(this);
        tv.setText(text);
        tv.setTextColor(Color.WHITE);
        tv.setGravity(Gravity.CENTER);
        // The 20 px right padding separates the columns.
        tv.setPadding(0, 0, 20, 0);
        tv.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        return tv;
    }

    private TextView createBoldTextView(String text) {
        TextView tv = createTextView(text);
        tv.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        return tv;
    }

    /**
     * Builds a hidden row for one room from its rule fields. Absent fields default to final score
     * 0, 2 players and false for both flags. The children are, in order, the winner label, final
     * score, player count and Join button; bindRoomListener reads positions 2 and 3 by index.
     */
    private TableRow createRoomRow(
            DataSnapshot room,
            boolean useAltColor
    ) {
        TableRow row = new TableRow(this);

        if (useAltColor) {
            row.setBackgroundColor(Color.parseColor("#456179"));
        }
        row.setPadding(0, 5, 0, 5);
        // The row stays hidden until its players listener reports at least one player.
        row.setVisibility(View.GONE);

        int finalScore = 0;
        int playerCount = 2;

        boolean winnerScores = Boolean.TRUE.equals(room.child("winner_scores").getValue(Boolean.class));
        boolean twoByTwo = Boolean.TRUE.equals(room.child("pares").getValue(Boolean.class));
        Integer storedFinalScore = room.child("final_score").getValue(Integer.class);
        Integer storedPlayerCount = room.child("n_players").getValue(Integer.class);
        if (storedFinalScore != null) finalScore = storedFinalScore;
        if (storedPlayerCount != null) playerCount = storedPlayerCount;

        String[] roundWinnerLabels = getResources().getStringArray(R.array.roundwinner);
        // Label 0 is used when winner_scores is true, which is the same order the create dialog
        // uses for roundWinnerFirst.
        TextView winnerRound = createTextView(winnerScores ? roundWinnerLabels[0] : roundWinnerLabels[1]);

        TextView finalScoreTv = createTextView(String.valueOf(finalScore));
        TextView numPlayersTv = createTextView("");
        Button joinBtn = new ScaledButton(this);
        joinBtn.setAllCaps(false);
        joinBtn.setBackgroundResource(R.drawable.buttons);
        joinBtn.setText(getString(R.string.lobby_btn_join));
        // These effectively final copies let the click lambda capture values that were reassigned
        // above.
        final int finalScoreTemp = finalScore;
        final int playerCountTemp = playerCount;
        joinBtn.setOnClickListener(v -> onJoinRoom(twoByTwo, playerCountTemp, finalScoreTemp, winnerScores, v));

        RoomRowTag roomRowTag = new RoomRowTag();
        roomRowTag.winnerScores = winnerScores;
        roomRowTag.twoByTwo = twoByTwo;
        roomRowTag.finalScore = finalScore;
        roomRowTag.playerCount = playerCount;
        row.setTag(roomRowTag);

        row.addView(winnerRound);
        row.addView(finalScoreTv);
        row.addView(numPlayersTv);
        row.addView(joinBtn);

        return row;
    }

    /**
     * Watches rooms2/<roomId>/players. On each change it shows the row only when someone is
     * present, writes the count text, and enables Join while players are fewer than capacity. A
     * 2x2 room always has capacity 4; otherwise capacity is n_players. For example, with n_players
     * 4 and three players present, the text reads "4 (3/4)" and Join is enabled; a fourth player
     * makes it "4 (4/4)" and disables Join.
     */
    private void bindRoomListener(String roomId, TableRow row) {
        Query playersRef = roomsRef
                .child(roomId)
                .child("players");

        ValueEventListener playersListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot s) {
                long playersOnline = s.getChildrenCount();
                if (playersOnline == 0) {
                    row.setVisibility(View.GONE);
                } else {
                    row.setVisibility(View.VISIBLE);
                }
                TextView numPlayersTextView = (TextView) row.getChildAt(2);
                View joinBtnView = row.getChildAt(3);

                RoomRowTag roomRowTag = (RoomRowTag) row.getTag();
                int capacity = roomRowTag.playerCount;
                if (roomRowTag.twoByTwo) {
                    numPlayersTextView.setText("2x2 (" + playersOnline + "/4)");
                    capacity = 4;
                } else {
                    numPlayersTextView.setText(capacity + " (" + playersOnline + "/" + capacity + ")");
                }

                joinBtnView.setEnabled(playersOnline < capacity);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError e) {}
        };

        playersRef.addValueEventListener(playersListener);
        // The listener is recorded by room id so that resetRoomListeners can remove it from the
        // same path.
        roomListeners.put(roomId, playersListener);
    }

    /**
     * Removes each recorded listener from the rooms2/<id>/players path it was added on, then
     * empties the map.
     */
    private void resetRoomListeners() {
        Set<Map.Entry> entrySet = roomListeners.entrySet();
        for (Map.Entry entry : entrySet) {
            roomsRef
                    .child((String) entry.getKey())
                    .child("players").removeEventListener((ValueEventListener) entry.getValue());
        }
        roomListeners.clear();
    }

    private void onCreateRoomClicked(View view) {
        playSound(clickSoundId);
        showCreateRoomDialog();
    }

    /**
     * Joins with the room's own rules rather than the dialog state. The player count is n_players,
     * or the same value 5 that onTwoByTwo uses.
     */
    private void onJoinRoom(boolean twoByTwo, int playerCount, int finalScore, boolean winnerScores, View view) {
        playSound(clickSoundId);
        // 5 stands for the 2x2 team mode
        if (twoByTwo) playerCount = 5;
        launchGame(playerCount, finalScore, winnerScores);
    }

    /**
     * Catching the exception covers the case where no activity can handle the view intent; a short
     * toast is shown instead.
     */
    private void openStore(View view) {
        if (soundEnabled) playSound(R.raw.click);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=YOUR_APP_ID"));
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, "Error opening store", Toast.LENGTH_SHORT).show();
        }
    }

    private void applyCutoutMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = getWindow().getAttributes();

            LayoutUtils.setLayoutInDisplayCutoutMode(params, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
            getWindow().setAttributes(params);
        }
    }

    /**
     * Opens the create-room dialog and resets its defaults each time: the first round-winner label
     * and max score index 2. Each arrow pair hides whichever arrow would move past an end, so the
     * dialog starts with the left winner arrow and the right score arrow hidden. Choosing 2, 4 or
     * 2x2 closes the dialog and starts a game with a player count of 2, 4 or 5.
     */
    private void showCreateRoomDialog() {
        maxScoreIndex = 2;
        roundWinnerFirst = true;

        final Dialog roomDialog = new Dialog(this);

        roomDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        roomDialog.setCancelable(true);
        roomDialog.setContentView(R.layout.online_dialog);

        TextView roundWinnerText = roomDialog.findViewById(R.id.online_roundwinner);
        ImageButton[] roundWinnerButtons = new ImageButton[] {null, null};
        roundWinnerButtons[0] =
                roomDialog.findViewById(R.id.online_roundwinner_btn_l);
        roundWinnerButtons[1] =
                roomDialog.findViewById(R.id.online_roundwinner_btn_r);

        roundWinnerButtons[0].setOnClickListener(this.onFirstWinnerChosen(roundWinnerText, roundWinnerButtons));
        roundWinnerButtons[1].setOnClickListener(this.onSecondWinnerChosen(roundWinnerText, roundWinnerButtons));

        TextView finalScoreText = roomDialog.findViewById(R.id.online_finalscore);
        ImageButton[] finalScoreButtons = new ImageButton[] {null, null};
        finalScoreButtons[0] =
                roomDialog.findViewById(R.id.online_finalscore_btn_l);
        finalScoreButtons[1] =
                roomDialog.findViewById(R.id.online_finalscore_btn_r);

        finalScoreButtons[0].setOnClickListener(this.onMaxScoreDown(finalScoreButtons, finalScoreText));
        finalScoreButtons[1].setOnClickListener(this.onMaxScoreUp(finalScoreButtons, finalScoreText));

        roundWinnerText.setText(getResources().getStringArray(R.array.roundwinner)[0]);
        roundWinnerButtons[0].setClickable(false);
        roundWinnerButtons[0].setVisibility(View.INVISIBLE);
        finalScoreText.setText(getResources().getStringArray(R.array.onlinemaxscore)[maxScoreIndex]);
        finalScoreButtons[1].setClickable(false);
        finalScoreButtons[1].setVisibility(View.INVISIBLE);

        Button twoPlayersBtn = roomDialog.findViewById(R.id.online_players_2);
        twoPlayersBtn.setOnClickListener(this.onTwoPlayers(roomDialog));

        Button fourPlayersBtn = roomDialog.findViewById(R.id.online_players_4);
        fourPlayersBtn.setOnClickListener(this.onFourPlayers(roomDialog));

        Button twoByTwoBtn = roomDialog.findViewById(R.id.online_players_2x2);
        twoByTwoBtn.setOnClickListener(this.onTwoByTwo(roomDialog));

        // The flags are set before show, because the window must already be not focusable when it
        // is added.
        applyDialogFlags(roomDialog);
        roomDialog.show();
    }

    /**
     * Switches to the first round-winner label. Only the arrow that leads to the other choice
     * stays visible and clickable.
     */
    private View.OnClickListener onFirstWinnerChosen(
            TextView roundWinnerText,
            ImageButton[] roundWinnerButtons
    ) {
        return v -> {
            playSound(clickSoundId);
            roundWinnerText.setText(getResources().getStringArray(R.array.roundwinner)[0]);
            roundWinnerFirst = true;
            roundWinnerButtons[0].setClickable(false);
            roundWinnerButtons[0].setVisibility(View.INVISIBLE);
            roundWinnerButtons[1].setClickable(true);
            roundWinnerButtons[1].setVisibility(View.VISIBLE);
        };
    }

    /**
     * The mirror of onFirstWinnerChosen: it shows label 1, sets roundWinnerFirst to false, and
     * leaves only the left arrow active.
     */
    private View.OnClickListener onSecondWinnerChosen(
            TextView roundWinnerText,
            ImageButton[] roundWinnerButtons
    ) {
        return v -> {
            playSound(clickSoundId);
            roundWinnerText.setText(getResources().getStringArray(R.array.roundwinner)[1]);
            roundWinnerFirst = false;
            roundWinnerButtons[1].setClickable(false);
            roundWinnerButtons[1].setVisibility(View.INVISIBLE);
            roundWinnerButtons[0].setClickable(true);
            roundWinnerButtons[0].setVisibility(View.VISIBLE);
        };
    }

    /**
     * Steps the index down and clamps it at 0, hiding the left arrow once it gets there. Starting
     * from 2, two taps give 1 and then 0, which leaves only the right arrow showing.
     */
    private View.OnClickListener onMaxScoreDown(
            ImageButton[] finalScoreButtons,
            TextView finalScoreText
    ) {
        return v -> {
            playSound(clickSoundId);
            finalScoreButtons[1].setClickable(true);
            finalScoreButtons[1].setVisibility(View.VISIBLE);
            maxScoreIndex -= 1;
            if (maxScoreIndex <= 0) {
                maxScoreIndex = 0;
                finalScoreButtons[0].setClickable(false);
                finalScoreButtons[0].setVisibility(View.INVISIBLE);
                finalScoreButtons[1].setClickable(true);
                finalScoreButtons[1].setVisibility(View.VISIBLE);
            }
            finalScoreText.setText(getResources().getStringArray(R.array.onlinemaxscore)[maxScoreIndex]);
        };
    }

    /**
     * Steps the index up and clamps it at 2, hiding the right arrow at that end. The left arrow is
     * shown again on every tap.
     */
    private View.OnClickListener onMaxScoreUp(
            ImageButton[] finalScoreButtons,
            TextView finalScoreText
    ) {
        return v -> {
            playSound(clickSoundId);
            finalScoreButtons[0].setClickable(true);
            finalScoreButtons[0].setVisibility(View.VISIBLE);

            maxScoreIndex += 1;
            if (maxScoreIndex >= 2) {
                maxScoreIndex = 2;
                finalScoreButtons[1].setClickable(false);
                finalScoreButtons[1].setVisibility(View.INVISIBLE);
            }
            finalScoreText.setText(getResources().getStringArray(R.array.onlinemaxscore)[maxScoreIndex]);
        };
    }

    private View.OnClickListener onTwoPlayers(Dialog roomDialog) {
        return v -> {
            playSound(clickSoundId);
            roomDialog.dismiss();
            startGame(2);
        };
    }

    private View.OnClickListener onFourPlayers(Dialog roomDialog) {
        return v -> {
            playSound(clickSoundId);
            roomDialog.dismiss();
            startGame(4);
        };
    }

    private View.OnClickListener onTwoByTwo(Dialog roomDialog) {
        return v -> {
            playSound(clickSoundId);
            roomDialog.dismiss();
            startGame(5);
        };
    }

    /**
     * Parses the selected onlinemaxscore entry with parseInt, which throws NumberFormatException
     * if that entry's text is not a plain integer.
     */
    private void startGame(int playerCount) {
        int maxScore = Integer.parseInt(getResources().getStringArray(R.array.onlinemaxscore)[maxScoreIndex]);
        launchGame(playerCount, maxScore, roundWinnerFirst);
    }

    /**
     * An empty name field is refilled with defaultName first, so the extra never carries an empty
     * name. onlinegametype is always 0 from here. The lobby is not finished, so it stays in the
     * back stack.
     */
    private void launchGame(int playerCount, int maxScore, boolean roundWinnerFirst) {
        if (nameField.getText().toString().isEmpty()) {
            nameField.setText(defaultName);
        }

        Intent intent = new Intent(getApplicationContext(), GameActivityOnline.class);
        intent.putExtra("onlinename", nameField.getText().toString());
        intent.putExtra("onlinenplayers", playerCount);
        intent.putExtra("onlinegametype", 0);
        intent.putExtra("onlinemaxscore", maxScore);
        intent.putExtra("onlinewinnerscores", roundWinnerFirst);

        startActivity(intent);
    }

    /**
     * Nothing plays while the activity is finishing or when sound is off. Otherwise each call
     * creates its own MediaPlayer, which releases itself when the clip completes.
     */
    private void playSound(int rSound) {
        if (isFinishing()) return;

        if (soundEnabled) {
            MediaPlayer mp = MediaPlayer.create(getApplicationContext(), rSound);
            mp.setOnCompletionListener(mp1 -> {
                mp1.reset();
                mp1.release();
            });
            mp.start();
        }
    }

    /**
     * Saves the name field on every focus change, whether focus is gained or lost, storing
     * defaultName instead of an empty field; onCreate loads this saved name next time. The bars
     * are hidden again only when focus returns.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        final SharedPreferences sp = getSharedPreferences("dominoesblockdrawoptions", Context.MODE_PRIVATE);

        SharedPreferences.Editor spEditor = sp.edit();
        String nameFieldContent = nameField.getText().toString();
        spEditor.putString("onlinename", nameFieldContent.isEmpty() ? defaultName : nameFieldContent);
        spEditor.apply();

        if (hasFocus) {
            hideSystemBars();
        }
    }
}
