/*
 * Picks the background and domino skin from the "DominoPrefs" preferences, falling back to
 * "classic" when a stored "wood" or "neon" choice is neither purchased nor in an active trial.
 * Trials are stored as expiry times in milliseconds.
 */
package app.game;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class DominoSkinPrefs {
    public static String getSelectedBackground(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("DominoPrefs", Context.MODE_PRIVATE);
        String bg = prefs.getString("selected_bg", "classic");
        // One purchased flag per skin name unlocks both the background and the domino of that
        // name.
        if (bg.equals("wood") && !prefs.getBoolean("purchased_wood", false) && !isTrialActive(context, "wood")) return "classic";
        if (bg.equals("neon") && !prefs.getBoolean("purchased_neon", false) && !isTrialActive(context, "neon")) return "classic";
        return bg;
    }
    public static String getSelectedDomino(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("DominoPrefs", Context.MODE_PRIVATE);
        String domino = prefs.getString("selected_domino", "classic");
        if (domino.equals("wood") && !prefs.getBoolean("purchased_wood", false) && !isTrialActive(context, "wood")) return "classic";
        if (domino.equals("neon") && !prefs.getBoolean("purchased_neon", false) && !isTrialActive(context, "neon")) return "classic";
        return domino;
    }
    public static boolean isTrialActive(Context context, String type) {
        SharedPreferences prefs = context.getSharedPreferences("DominoPrefs", Context.MODE_PRIVATE);
        // Any other type, or a missing key, gives expiry 0, so such a trial is never active.
        long expiry = type.equals("wood") ? prefs.getLong("trial_wood_expiry", 0) : (type.equals("neon") ? prefs.getLong("trial_neon_expiry", 0) : 0);
        return System.currentTimeMillis() < expiry;
    }
}
