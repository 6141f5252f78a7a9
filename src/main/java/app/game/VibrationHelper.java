/*
 * Gives a short haptic tap, finding the vibrator through VibratorManager on API 31 and up and
 * through the older vibrator service before that.
 */
package app.game;

import android.content.Context;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;

public abstract class VibrationHelper {
    private static Vibrator getVibrator(Context context) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            VibratorManager vm = (VibratorManager) context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
            return vm != null ? vm.getDefaultVibrator() : null;
        }
        return (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public static void vibrateShort(Context context) {
        // 15 milliseconds at the device's default strength.
        vibrate(context, 15, VibrationEffect.DEFAULT_AMPLITUDE);
    }

    private static void vibrate(Context context, long ms, int amplitude) {
        if (context == null) return;
        Vibrator v = getVibrator(context);
        // Nothing happens when the service is missing or the device has no vibrator.
        if (v != null && v.hasVibrator()) {
            // API 26 and later take a one-shot effect; older releases use the plain duration call,
            // which has no amplitude.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) v.vibrate(VibrationEffect.createOneShot(ms, amplitude));
            else v.vibrate(ms);
        }
    }
}
