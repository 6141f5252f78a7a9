/*
 * Reads win and play counters from the private "stats" preferences, derives totals, and unlocks
 * each achievement whose threshold is met. An unlock is stored as a "<key>_unlocked" flag in the
 * same preferences, so later checks skip it. The toast is shown only when the context is an
 * Activity. A null context makes the check do nothing.
 */
package app.game;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.dralavo.dominoes.free.R;

public abstract class AchievementTracker {
    public static void checkAchievements(Context context) {
        if (context == null) return;
        SharedPreferences stats = context.getSharedPreferences("stats", Context.MODE_PRIVATE);
        
        // Base counts for logic
        int offlineTotal = stats.getInt("offline_victories_0", 0) + stats.getInt("offline_victories_1", 0) + stats.getInt("offline_victories_2", 0);
        // Offline wins sum the counters with suffixes 0 to 2, but only the suffix-2 counter feeds
        // the two expert achievements.
        int offlineWinsExpert = stats.getInt("offline_victories_2", 0);
        
        int onlineWins = stats.getInt("online_victories", 0);
        int offlineGames = stats.getInt("offline_games_played_0", 0) + stats.getInt("offline_games_played_1", 0) + stats.getInt("offline_games_played_2", 0);
        int tournamentWins = stats.getInt("tournament_victories_0", 0) + stats.getInt("tournament_victories_1", 0) + stats.getInt("tournament_victories_2", 0);
        int pairsWins = stats.getInt("wins_pairs", 0);
        // All four sources add up; for example 4 offline, 3 online, 2 tournament and 1 pairs win
        // give 10, which unlocks ach_win_10 on this call.
        int totalWins = offlineTotal + onlineWins + tournamentWins + pairsWins;

        // Check each achievement
        unlockAchievement(context, stats, "ach_first_win", R.string.ach_first_win_title, offlineTotal >= 1);
        unlockAchievement(context, stats, "ach_expert_win", R.string.ach_expert_win_title, offlineWinsExpert >= 1);
        unlockAchievement(context, stats, "ach_tournament_pro", R.string.ach_tournament_pro_title, tournamentWins >= 1);
        unlockAchievement(context, stats, "ach_veteran", R.string.ach_veteran_title, offlineGames >= 50);
        unlockAchievement(context, stats, "ach_pairs_master", R.string.ach_pairs_master_title, pairsWins >= 1);
        // Several achievements can unlock in one call, each with its own toast, and ach_king is
        // requested before the smaller win milestones.
        unlockAchievement(context, stats, "ach_king", R.string.ach_king_title, totalWins >= 100);
        unlockAchievement(context, stats, "ach_win_10", R.string.ach_win_10_title, totalWins >= 10);
        unlockAchievement(context, stats, "ach_win_25", R.string.ach_win_25_title, totalWins >= 25);
        unlockAchievement(context, stats, "ach_win_50", R.string.ach_win_50_title, totalWins >= 50);
        unlockAchievement(context, stats, "ach_tournament_3", R.string.ach_tournament_3_title, tournamentWins >= 3);
        unlockAchievement(context, stats, "ach_tournament_10", R.string.ach_tournament_10_title, tournamentWins >= 10);
        unlockAchievement(context, stats, "ach_expert_10", R.string.ach_expert_10_title, offlineWinsExpert >= 10);
    }

    /**
     * Acts only on a change from locked to unlocked: a met condition with the flag already set
     * does nothing, and an unmet condition never clears a flag.
     */
    private static void unlockAchievement(Context context, SharedPreferences stats, String key, int titleResId, boolean condition) {
        boolean alreadyUnlocked = stats.getBoolean(key + "_unlocked", false);
        if (condition && !alreadyUnlocked) {
            // apply writes to disk asynchronously, but the in-memory preferences change at once,
            // so an immediate second check already sees the flag.
            stats.edit().putBoolean(key + "_unlocked", true).apply();
            
            // With a non-Activity context the flag is still saved but no toast appears, so that
            // unlock stays silent for good.
            if (context instanceof android.app.Activity) {
                ((android.app.Activity) context).runOnUiThread(() -> {
                    String titleText = context.getString(titleResId);
                    String message = "🏆 " + titleText + " 🏆\n" + context.getString(R.string.achievement_unlocked);
                    
                    Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
                    // Any exception from setGravity is ignored, so the toast still shows at its
                    // default place instead of 150 pixels below the top.
                    try {
                        // Standard Toast can be moved
                        toast.setGravity(android.view.Gravity.TOP | android.view.Gravity.CENTER_HORIZONTAL, 0, 150);
                    } catch (Exception e) {}
                    
                    toast.show();
                });
            }
        }
    }
}
