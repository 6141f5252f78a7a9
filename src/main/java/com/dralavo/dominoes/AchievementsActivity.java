/*
 * Builds the achievements list once, at creation, from win and game counters stored in the "stats"
 * preferences. Each achievement gets one card, marked unlocked or locked by comparing a counter
 * against a threshold. Counters kept under indices 0 to 2 are summed for the overall totals, while
 * the index-2 offline-win counter alone drives the expert rows. The screen runs full screen and,
 * on API 28+, may extend into the display cutout. The toolbar's up arrow and the back press both
 * close it.
 */
package com.dralavo.dominoes;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralavo.dominoes.free.R;

public class AchievementsActivity extends androidx.appcompat.app.AppCompatActivity
{
    private com.google.android.material.appbar.MaterialToolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_achievements);

        toolbar = findViewById(R.id.achievements_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            // This shows the up arrow, whose press reaches onOptionsItemSelected as
            // android.R.id.home and finishes the screen.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        applyImmersiveMode();
        enableShortEdges();
        populateAchievements();

        // The callback is tied to this activity's lifecycle, so the dispatcher drops it on destroy
        // and it needs no manual removal.
        getOnBackPressedDispatcher().addCallback(this, new androidx.activity.OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        // Any other menu item falls through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    private void applyImmersiveMode()
    {
        // On API 30+ content draws behind the bars and both bars are hidden, with a swipe showing
        // them only briefly; older versions use the legacy flags for the same result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getWindow().setDecorFitsSystemWindows(false);
            WindowInsetsController controller = getWindow().getInsetsController();
            if (controller != null) {
                controller.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        } else {
            getWindow().getDecorView().setSystemUiVisibility(
                android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | android.view.View.SYSTEM_UI_FLAG_FULLSCREEN
                    | android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The bars can come back while focus is elsewhere, so they are hidden again whenever focus
        // returns.
        if (hasFocus) applyImmersiveMode();
    }

    private void enableShortEdges() {
        // Cutout modes exist from API 28; SHORT_EDGES lets the window extend into a cutout on the
        // short screen edges. The edited attributes take effect only once they are passed back
        // through setAttributes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            android.view.WindowManager.LayoutParams lp = getWindow().getAttributes();
            app.game.LayoutUtils.setLayoutInDisplayCutoutMode(lp,
                    android.view.WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
            getWindow().setAttributes(lp);
        }
    }

    /**
     * Builds one vertical card holding a title, a description and a status line, and appends it to
     * container. The unlocked flag changes only the colours and the status string: white and green
     * when unlocked, greyer and orange when locked. Padding and margins are raw pixel values and
     * are not scaled by screen density.
     */
    private void addAchievementRow(LinearLayout container, int titleRes, int descRes, boolean unlocked) {
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(32, 24, 32, 24);
        row.setBackgroundResource(R.drawable.bg_glass_card);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 8, 0, 16);
        row.setLayoutParams(lp);

        TextView title = new TextView(this);
        title.setText(getString(titleRes));
        title.setTextColor(Color.parseColor(unlocked ? "#FFFFFF" : "#DDDDDD"));
        title.setTextSize(18);
        title.setTypeface(null, android.graphics.Typeface.BOLD);

        TextView desc = new TextView(this);
        desc.setText(getString(descRes));
        desc.setTextColor(Color.parseColor(unlocked ? "#E0E0E0" : "#BBBBBB"));
        desc.setTextSize(14);
        desc.setPadding(0, 4, 0, 8);

        TextView status = new TextView(this);
        status.setText(getString(unlocked ? R.string.achievement_unlocked : R.string.achievement_locked));
        status.setTextColor(Color.parseColor(unlocked ? "#4CAF50" : "#FF9800"));
        status.setTextSize(14);
        status.setTypeface(null, android.graphics.Typeface.BOLD);
        status.setGravity(android.view.Gravity.END);

        row.addView(title);
        row.addView(desc);
        row.addView(status);
        container.addView(row);
    }

    private void populateAchievements() {
        LinearLayout container = findViewById(R.id.achievementsContainer);
        // Existing rows are cleared first, so a repeated call would not duplicate the list.
        container.removeAllViews();

        SharedPreferences stats = getSharedPreferences("stats", MODE_PRIVATE);

        // Sums offline_victories_0 to _2, with a missing key counting as 0. For example, stored
        // values 2, 0 and 1 give 3, which unlocks the first-win row.
        int offlineWins = 0;
        for (int i = 0; i < 3; i++) {
            offlineWins += stats.getInt("offline_victories_" + i, 0);
        }
        addAchievementRow(container, R.string.ach_first_win_title, R.string.ach_first_win_desc,
                offlineWins >= 1);

        // Only the index-2 counter counts here, so wins stored under indices 0 or 1 never unlock
        // the two expert rows.
        int offlineWinsExpert = stats.getInt("offline_victories_2", 0);
        addAchievementRow(container, R.string.ach_expert_win_title, R.string.ach_expert_win_desc,
                offlineWinsExpert >= 1);

        int tournamentWins = 0;
        for (int i = 0; i < 3; i++) {
            tournamentWins += stats.getInt("tournament_victories_" + i, 0);
        }
        addAchievementRow(container, R.string.ach_tournament_pro_title, R.string.ach_tournament_pro_desc,
                tournamentWins >= 1);

        // These are games played, not wins; a total of 50 across the three indices unlocks the
        // veteran row.
        int totalGames = 0;
        for (int i = 0; i < 3; i++) {
            totalGames += stats.getInt("offline_games_played_" + i, 0);
        }
        addAchievementRow(container, R.string.ach_veteran_title, R.string.ach_veteran_desc,
                totalGames >= 50);

        int pairsWins = stats.getInt("wins_pairs", 0);
        addAchievementRow(container, R.string.ach_pairs_master_title, R.string.ach_pairs_master_desc,
                pairsWins >= 1);

        // The grand total adds offline, tournament and pairs wins plus online_victories. For
        // example, 6 offline, 2 tournament, 1 pairs and 1 online make 10, which unlocks the 10-win
        // tier but not the 25, 50 or 100 tiers.
        int totalVictories = offlineWins + tournamentWins + pairsWins
                + stats.getInt("online_victories", 0);
        addAchievementRow(container, R.string.ach_win_10_title, R.string.ach_win_10_desc,
                totalVictories >= 10);

        addAchievementRow(container, R.string.ach_win_25_title, R.string.ach_win_25_desc,
                totalVictories >= 25);

        addAchievementRow(container, R.string.ach_win_50_title, R.string.ach_win_50_desc,
                totalVictories >= 50);

        addAchievementRow(container, R.string.ach_king_title, R.string.ach_king_desc,
                totalVictories >= 100);

        // The tournament and expert tiers reuse the sums computed above instead of reading the
        // preferences again.
        addAchievementRow(container, R.string.ach_tournament_3_title, R.string.ach_tournament_3_desc,
                tournamentWins >= 3);

        addAchievementRow(container, R.string.ach_tournament_10_title, R.string.ach_tournament_10_desc,
                tournamentWins >= 10);

        addAchievementRow(container, R.string.ach_expert_10_title, R.string.ach_expert_10_desc,
                offlineWinsExpert >= 10);
    }
}
