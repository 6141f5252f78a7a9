/*
 * Shows games played, victories and win rate for each of three difficulty indexes, in separate
 * offline and tournament sections. The numbers are read from the "stats" preferences file.
 * loadStats rebuilds both containers from scratch with one text row and divider per difficulty.
 * The toolbar reset action asks for confirmation, clears the whole file and rebuilds the rows, and
 * the window is kept in immersive fullscreen as the options screen does.
 */
package com.dralavo.dominoes;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import app.game.LayoutUtils;

import com.dralavo.dominoes.free.R;
import com.google.android.material.appbar.MaterialToolbar;

public class StatisticsActivity extends AppCompatActivity {

    private MaterialToolbar toolbar;

    /**
     * Hides the status and navigation bars on API 30 and above with swipe-to-reveal. Older
     * versions use the deprecated visibility flags and the fullscreen window flag.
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
     * Hides the bars again whenever focus returns, for example after the reset confirmation dialog
     * closes.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            setupImmersiveMode();
        }
    }

    /**
     * Only on API 28 and above. The attributes go through LayoutUtils with the short-edges cutout
     * mode and are then set back on the window so the change applies.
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
     * Empties both containers first, so calling this again after a reset replaces the rows instead
     * of adding a second set. Missing keys read as 0.
     */
    private void loadStats() {
        // Contenedores de estadísticas offline y de torneo
        LinearLayout offlineLayout = findViewById(R.id.offlineStatsContainer);
        LinearLayout tournamentLayout = findViewById(R.id.tournamentStatsContainer);

        // Limpiar contenedores
        offlineLayout.removeAllViews();
        tournamentLayout.removeAllViews();

        // Obtener preferencias
        SharedPreferences statsPref = getSharedPreferences("stats", MODE_PRIVATE);

        // Obtener nombres de dificultad desde resources
        String[] difficultyLevels = getResources().getStringArray(R.array.difficulty_levels);

        // Mostrar estadísticas del modo offline
        for (int i = 0; i < 3; i++) {
            // Keys end with the difficulty index, such as "offline_games_played_1". The loop reads
            // difficultyLevels[0..2], so that array needs at least three entries.
            int gamesPlayed = statsPref.getInt("offline_games_played_" + i, 0);
            int victories = statsPref.getInt("offline_victories_" + i, 0);

            addStatsRow(offlineLayout, difficultyLevels[i], gamesPlayed, victories);
        }

        // Mostrar estadísticas del torneo
        for (int i = 0; i < 3; i++) {
            // Same index scheme with the "tournament_" prefix, one row per difficulty.
            int gamesPlayed = statsPref.getInt("tournament_games_played_" + i, 0);
            int victories = statsPref.getInt("tournament_victories_" + i, 0);

            addStatsRow(tournamentLayout, difficultyLevels[i], gamesPlayed, victories);
        }
    }

    /**
     * Appends one multi-line text row followed by a full-width divider for a single difficulty.
     */
    private void addStatsRow(LinearLayout container, String difficulty, int gamesPlayed, int victories) {
        // Crear TextView para mostrar las estadísticas
        TextView statsText = new TextView(this);
        statsText.setTextColor(Color.WHITE);
        // setTextSize with one argument uses sp, while the padding values are pixels.
        statsText.setTextSize(16);
        statsText.setPadding(0, 5, 0, 5);

        // With no games the rate is 0, which avoids dividing by zero. For example, 3 victories in
        // 8 games gives 37.5, shown as "37.5%" with the default locale's decimal separator.
        float winRate = gamesPlayed > 0 ? (victories * 100f / gamesPlayed) : 0f;

        // The difficulty name fills the label string's format argument, and each figure sits on
        // its own line indented by two spaces.
        String text = getString(R.string.stats_difficulty_label, difficulty) + "\n" +
                "  " + getString(R.string.stats_games_played) + ": " + gamesPlayed + "\n" +
                "  " + getString(R.string.stats_victories) + ": " + victories + "\n" +
                "  " + getString(R.string.stats_win_rate) + ": " + String.format("%.1f%%", winRate);

        statsText.setText(text);

        View divider = new View(this);
        // The divider is a 1-pixel-high view spanning the container's width.
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 1
        );
        divider.setLayoutParams(dividerParams);
        // ARGB white with alpha 0x40, a faint line between rows.
        divider.setBackgroundColor(0x40FFFFFF);

        // Agregar el TextView y el divider al contenedor
        container.addView(statsText);
        // The text is added before the divider, so every difficulty row, including the last, is
        // followed by a line.
        container.addView(divider);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before loadStats looks up its containers.
        setContentView(R.layout.activity_stats);

        // Inicializa el toolbar
        toolbar = findViewById(R.id.stats_toolbar);
        setSupportActionBar(toolbar);

        // Activa el botón de retroceso (back)
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        setupImmersiveMode();
        enableShortEdgesCutout();

        // The rows reflect the preferences as they were at creation and after a reset. Nothing
        // here reloads them when the screen is resumed.
        loadStats();

        // Manejar botón "atrás"
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the toolbar menu holding the reset action.
        getMenuInflater().inflate(R.menu.stats_menu_toolbar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar up arrow closes the screen the same way the back press does.
        if (id == android.R.id.home) {
            // Botón de retroceso del toolbar
            finish();
            return true;
        }

        // A reset is not applied directly; it goes through a confirmation dialog first.
        if (id == R.id.action_reset) {
            showResetConfirmation();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void showResetConfirmation() {
        // Uses the platform AlertDialog with the dark Holo theme. The null negative listener just
        // closes the dialog.
        new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK)
            .setTitle(R.string.reset_stats)
            .setMessage(R.string.reset_stats_confirm)
            .setPositiveButton(R.string.reset, this::onResetConfirmed)
            .setNegativeButton(android.R.string.cancel, null)
            .show();
    }

    /**
     * clear removes every key in the "stats" file, not only the displayed ones. apply updates
     * memory at once, so the following loadStats already reads zeros.
     */
    private void onResetConfirmed(DialogInterface dialog, int which) {
        SharedPreferences statsPref = getSharedPreferences("stats", MODE_PRIVATE);
        statsPref.edit().clear().apply();

        // Recargar la vista después de resetear
        loadStats();
    }
}
