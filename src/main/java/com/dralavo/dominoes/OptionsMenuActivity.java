/*
 * Lets the user view and change game settings, each stored as an integer index into a string array
 * in the "dominoesblockdrawoptions" preferences file. onCreate binds the views, then loadOptions
 * reads and range-checks every index, and refreshValueLabels shows the matching text. Tapping a
 * row goes through onClick to showOptionDialog with the current index and a setter. The setter
 * updates the field and the label, plays the click, saves the value and closes the dialog. The
 * toolbar's reset action writes the defaults back in one batch, while immersive fullscreen is
 * reapplied whenever the window regains focus.
 */
package com.dralavo.dominoes;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.game.LayoutUtils;

import com.dralavo.dominoes.free.R;
import com.google.android.material.appbar.MaterialToolbar;

public class OptionsMenuActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * A value of 0 lets playClickSound play the click. It is only read from preferences here, and
     * anything outside 0..1 is turned back into 0 by loadOptions.
     */
    private int sound = 0;

    /**
     * Each option field holds the selected position in its string array, which is also the value
     * stored under its preference key. The initial values are the defaults used for missing keys,
     * and the reset action writes the same numbers.
     */
    private int gameType = 0;
    private int gameSpeed = 0;
    private int gameDirection = 0;
    private int nDominoesPlayers = 2;
    private int roundWinner = 0;
    private int startBiggerDominoe = 0;
    private int finalScore = 3;
    private int aiDifficulty = 1;

    /**
     * Clickable rows whose view ids onClick uses to decide which option dialog to open.
     */
    private RelativeLayout gameTypeLayout;
    private RelativeLayout speedLayout;
    private RelativeLayout directionLayout;
    private RelativeLayout nDominoesPlayersLayout;
    private RelativeLayout roundWinnerLayout;
    private RelativeLayout startRoundLayout;
    private RelativeLayout finalScoreLayout;
    private RelativeLayout aiDifficultyLayout;


    /**
     * Labels showing the array text for the current index of each option, written by the setters
     * and by refreshValueLabels.
     */
    private TextView gameTypeValue;
    private TextView speedValue;
    private TextView directionValue;
    private TextView nDominoesPlayersValue;
    private TextView roundWinnerValue;
    private TextView startRoundValue;
    private TextView finalScoreValue;
    private TextView aiDifficultyValue;
    private MaterialToolbar toolbar;

    /**
     * Set to R.raw.click in onCreate and passed to playSound on every click. Being static, it is
     * shared by all instances of the activity.
     */
    private static int clickSoundId;

    /**
     * On API 30 and above, hides the status and navigation bars through the insets controller and
     * lets a swipe show them briefly. Older versions fall back to the deprecated system UI
     * visibility flags and the fullscreen window flag.
     */
    private void setupImmersiveMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getWindow().setDecorFitsSystemWindows(false);
            WindowInsetsController controller = getWindow().getInsetsController();
            if (controller != null) {
                controller.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        } else {
            @SuppressWarnings("deprecation")
            int flags = android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | android.view.View.SYSTEM_UI_FLAG_FULLSCREEN;
            getWindow().getDecorView().setSystemUiVisibility(flags);
            getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN,
                android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * The system bars can come back, for example around a dialog. Hiding them again each time
     * focus returns keeps the screen fullscreen after an option dialog closes.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            setupImmersiveMode();
        }
    }

    /**
     * Runs only on API 28 and above. The window attributes are handed to LayoutUtils with the
     * short-edges cutout mode, then written back with setAttributes so the window picks up the
     * change.
     */
    private void enableShortEdgesCutout() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // Constante == 1 → shortEdges
            LayoutUtils.setLayoutInDisplayCutoutMode(lp,
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
            getWindow().setAttributes(lp);
        }
    }

    /**
     * `which` is the tapped position in the same array used for the label, so one number serves as
     * the label index and the stored value. All the option setters follow this order: field,
     * label, click sound, save, dismiss.
     */
    private void setGameType(DialogInterface dialog, int which) {
        gameType = which;
        gameTypeValue.setText(getResources().getStringArray(R.array.gametype)[which]);
        playClickSound();
        saveOption("gametype", gameType);
        dialog.dismiss();
    }

    private void setGameSpeed(DialogInterface dialog, int which) {
        gameSpeed = which;
        speedValue.setText(getResources().getStringArray(R.array.gamespeed)[which]);
        playClickSound();
        saveOption("gamespeed", gameSpeed);
        dialog.dismiss();
    }

    private void setGameDirection(DialogInterface dialog, int which) {
        gameDirection = which;
        directionValue.setText(getResources().getStringArray(R.array.gamedirection)[which]);
        playClickSound();
        saveOption("gamedirection", gameDirection);
        dialog.dismiss();
    }

    private void setFinalScore(DialogInterface dialog, int which) {
        // Stores the position in the maxscore array, not a score value. loadOptions accepts
        // positions 0..9 and falls back to 3.
        finalScore = which;
        finalScoreValue.setText(getResources().getStringArray(R.array.maxscore)[which]);
        playClickSound();
        saveOption("finalscore", finalScore);
        dialog.dismiss();
    }

    private void setNDominoesPlayers(DialogInterface dialog, int which) {
        nDominoesPlayers = which;
        nDominoesPlayersValue.setText(getResources().getStringArray(R.array.ndominoesplayers)[which]);
        playClickSound();
        // The key is "ndominoesplayer" (singular), matching loadOptions and the reset action.
        // Changing it in one place only would lose the saved choice.
        saveOption("ndominoesplayer", nDominoesPlayers);
        dialog.dismiss();
    }

    private void setRoundWinner(DialogInterface dialog, int which) {
        roundWinner = which;
        roundWinnerValue.setText(getResources().getStringArray(R.array.roundwinner)[which]);
        playClickSound();
        saveOption("roundwinner", roundWinner);
        dialog.dismiss();
    }

    private void setStartBiggerDominoe(DialogInterface dialog, int which) {
        startBiggerDominoe = which;
        startRoundValue.setText(getResources().getStringArray(R.array.startround)[which]);
        playClickSound();
        saveOption("startbiggerdominoe", startBiggerDominoe);
        dialog.dismiss();
    }

    private void setAiDifficulty(DialogInterface dialog, int which) {
        aiDifficulty = which;
        aiDifficultyValue.setText(getResources().getStringArray(R.array.difficulty_levels)[which]);
        playClickSound();
        saveOption("aidifficulty", aiDifficulty);
        dialog.dismiss();
    }

    /**
     * Each getInt falls back to the field's current value. Because this runs in onCreate before
     * any change, a missing key keeps the field's default.
     */
    private void loadOptions() {
        SharedPreferences sharedPref = getSharedPreferences("dominoesblockdrawoptions", Context.MODE_PRIVATE);

        sound = sharedPref.getInt("sound", sound);
        gameType = sharedPref.getInt("gametype", gameType);
        gameSpeed = sharedPref.getInt("gamespeed", gameSpeed);
        gameDirection = sharedPref.getInt("gamedirection", gameDirection);
        finalScore = sharedPref.getInt("finalscore", finalScore);
        nDominoesPlayers = sharedPref.getInt("ndominoesplayer", nDominoesPlayers);
        roundWinner = sharedPref.getInt("roundwinner", roundWinner);
        startBiggerDominoe = sharedPref.getInt("startbiggerdominoe", startBiggerDominoe);
        aiDifficulty = sharedPref.getInt("aidifficulty", aiDifficulty);

        // Out-of-range stored values are replaced with the defaults before refreshValueLabels uses
        // them as array indexes. For example, a stored finalScore of 12 becomes 3 and a gameSpeed
        // of -1 becomes 0.
        if (sound < 0 || sound > 1) sound = 0;
        if (gameType < 0 || gameType > 1) gameType = 0;
        if (finalScore < 0 || finalScore > 9) finalScore = 3;
        if (gameSpeed < 0 || gameSpeed > 2) gameSpeed = 0;
        if (gameDirection < 0 || gameDirection > 1) gameDirection = 0;
        if (nDominoesPlayers < 0 || nDominoesPlayers > 2) nDominoesPlayers = 2;
        if (roundWinner < 0 || roundWinner > 1) roundWinner = 0;
        if (startBiggerDominoe < 0 || startBiggerDominoe > 1) startBiggerDominoe = 0;
        if (aiDifficulty < 0 || aiDifficulty > 2) aiDifficulty = 1;
    }

    /**
     * Sound plays only when the sound option is 0; any other value keeps every click silent.
     */
    private void playClickSound() {
        if (sound == 0) {
            playSound(clickSoundId);
        }
    }

    /**
     * A new MediaPlayer is created for each click on the application context. The completion
     * listener resets and releases it, so finished players do not pile up.
     */
    private void playSound(int soundId) {
        MediaPlayer mp = MediaPlayer.create(getApplicationContext(), soundId);
        mp.setOnCompletionListener(player -> {
            player.reset();
            player.release();
        });
        mp.start();
    }

    /**
     * Writes one key per call. apply updates the in-memory preferences at once and writes them to
     * disk in the background.
     */
    private void saveOption(String option, int value) {
        SharedPreferences sharedPref = getSharedPreferences("dominoesblockdrawoptions", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(option, value);
        editor.apply();
    }

    /**
     * selectedItem pre-checks the current choice. A tap on an item calls the listener right away
     * without closing the dialog, which is why every setter calls dismiss itself. Cancel closes
     * the dialog without changing anything.
     */
    private void showOptionDialog(int titleResId, int arrayResId, int selectedItem, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this)
            .setTitle(titleResId)
            .setSingleChoiceItems(arrayResId, selectedItem, listener)
            .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
            .show();
    }

    /**
     * Needs the value views bound and every index inside its array. It is called after loadOptions
     * and after a reset.
     */
    private void refreshValueLabels() {
        gameTypeValue.setText(getResources().getStringArray(R.array.gametype)[gameType]);
        speedValue.setText(getResources().getStringArray(R.array.gamespeed)[gameSpeed]);
        directionValue.setText(getResources().getStringArray(R.array.gamedirection)[gameDirection]);
        finalScoreValue.setText(getResources().getStringArray(R.array.maxscore)[finalScore]);
        nDominoesPlayersValue.setText(getResources().getStringArray(R.array.ndominoesplayers)[nDominoesPlayers]);
        roundWinnerValue.setText(getResources().getStringArray(R.array.roundwinner)[roundWinner]);
        startRoundValue.setText(getResources().getStringArray(R.array.startround)[startBiggerDominoe]);
        aiDifficultyValue.setText(getResources().getStringArray(R.array.difficulty_levels)[aiDifficulty]);
    }

    /**
     * Maps each row id to a dialog title, its array, the current index and the setter that applies
     * the choice. A click from any other view does nothing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.gametype_layout) {
            showOptionDialog(R.string.game_type, R.array.gametype, gameType, this::setGameType);
        } else if (id == R.id.speed_layout) {
            showOptionDialog(R.string.gamespeed, R.array.gamespeed, gameSpeed, this::setGameSpeed);
        } else if (id == R.id.direction_layout) {
            showOptionDialog(R.string.gamedirection, R.array.gamedirection, gameDirection, this::setGameDirection);
        } else if (id == R.id.finalscore_layout) {
            showOptionDialog(R.string.finalscore, R.array.maxscore, finalScore, this::setFinalScore);
        } else if (id == R.id.ndominoesplayer_layout) {
            showOptionDialog(R.string.dominoesperplayer, R.array.ndominoesplayers, nDominoesPlayers, this::setNDominoesPlayers);
        } else if (id == R.id.roundwinner_layout) {
            showOptionDialog(R.string.winnerround, R.array.roundwinner, roundWinner, this::setRoundWinner);
        } else if (id == R.id.startround_layout) {
            showOptionDialog(R.string.startbiggerdominoe, R.array.startround, startBiggerDominoe, this::setStartBiggerDominoe);
        } else if (id == R.id.ai_difficulty_layout) {
            showOptionDialog(R.string.ai_difficulty, R.array.difficulty_levels, aiDifficulty, this::setAiDifficulty);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hardware volume keys adjust the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Must come before any findViewById call, since the layout supplies every view bound
        // below.
        setContentView(R.layout.options_menu);

        clickSoundId = R.raw.click;

        // Inicializa el Toolbar
        toolbar = findViewById(R.id.options_toolbar);
        // With the toolbar as action bar, its menu items and the up arrow are delivered to
        // onOptionsItemSelected.
        setSupportActionBar(toolbar);

        // Activa el botón de retroceso (back)
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Applied here as well as on focus changes, so the window is fullscreen from its first
        // frame.
        setupImmersiveMode();
        enableShortEdgesCutout();

        // Enlaces de vistas
        gameTypeValue = findViewById(R.id.gametype_value);
        speedValue = findViewById(R.id.speed_value);
        directionValue = findViewById(R.id.direction_value);
        finalScoreValue = findViewById(R.id.finalscore_value);
        nDominoesPlayersValue = findViewById(R.id.ndominoesplayer_value);
        roundWinnerValue = findViewById(R.id.roundwinner_value);
        startRoundValue = findViewById(R.id.startround_value);
        aiDifficultyValue = findViewById(R.id.ai_difficulty_value);

        gameTypeLayout = findViewById(R.id.gametype_layout);
        speedLayout = findViewById(R.id.speed_layout);
        directionLayout = findViewById(R.id.direction_layout);
        finalScoreLayout = findViewById(R.id.finalscore_layout);
        nDominoesPlayersLayout = findViewById(R.id.ndominoesplayer_layout);
        roundWinnerLayout = findViewById(R.id.roundwinner_layout);
        startRoundLayout = findViewById(R.id.startround_layout);
        aiDifficultyLayout = findViewById(R.id.ai_difficulty_layout);

        // All the rows share this activity as their click listener, and onClick tells them apart
        // by view id.
        gameTypeLayout.setOnClickListener(this);
        speedLayout.setOnClickListener(this);
        directionLayout.setOnClickListener(this);
        finalScoreLayout.setOnClickListener(this);
        nDominoesPlayersLayout.setOnClickListener(this);
        roundWinnerLayout.setOnClickListener(this);
        startRoundLayout.setOnClickListener(this);
        aiDifficultyLayout.setOnClickListener(this);

        // Has to run after the views are bound and before refreshValueLabels, because the labels
        // index the arrays with the loaded and range-checked values.
        loadOptions();
        refreshValueLabels();

        // Manejar botón "atrás"
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Back plays the click and closes the screen, the same as the toolbar's up arrow.
                // Settings are already saved by each setter.
                playClickSound();
                finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the toolbar menu that contains the action_reset item.
        getMenuInflater().inflate(R.menu.options_menu_toolbar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // android.R.id.home is the toolbar's up arrow shown by setDisplayHomeAsUpEnabled.
        if (id == android.R.id.home) {
            playClickSound();
            finish();
            return true;
        }

        // Restores every option except sound to its field default and writes all eight keys with
        // one editor and one apply. refreshValueLabels then updates the screen without reading
        // preferences again.
        if (id == R.id.action_reset) {
            playClickSound();
            gameType = 0;
            finalScore = 3;
            gameSpeed = 0;
            gameDirection = 0;
            nDominoesPlayers = 2;
            roundWinner = 0;
            startBiggerDominoe = 0;
            aiDifficulty = 1;
            SharedPreferences sharedPref = getSharedPreferences("dominoesblockdrawoptions", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt("gametype", gameType);
            editor.putInt("gamespeed", gameSpeed);
            editor.putInt("gamedirection", gameDirection);
            editor.putInt("finalscore", finalScore);
            editor.putInt("ndominoesplayer", nDominoesPlayers);
            editor.putInt("roundwinner", roundWinner);
            editor.putInt("startbiggerdominoe", startBiggerDominoe);
            editor.putInt("aidifficulty", aiDifficulty);
            editor.apply();
            refreshValueLabels();
            return true;
        }

        // Any other menu item is left to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
