/*
 * Hosts the game board full screen and asks before leaving it. The system bars are hidden when the
 * screen is created and again whenever it regains focus. Back presses from either back path open a
 * yes/no dialog. The click sound is loaded once into a SoundPool and played on each back press and
 * dialog button, unless the "sound" preference turns it off.
 */
package com.dralavo.dominoes;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.window.OnBackInvokedCallback;

import androidx.appcompat.app.AppCompatActivity;

import app.game.LayoutUtils;
import com.dralavo.dominoes.free.R;

public class GameActivity extends AppCompatActivity {

    private int clickSoundId;
    private SoundPool soundPool;

    // Callback para el botón atrás (Android 13+)
    private OnBackInvokedCallback backCallback;

    /**
     * On API 30 and later this uses the insets controller, and bars swiped into view hide again on
     * their own. Older versions use the immersive-sticky flags instead.
     */
    private void hideSystemBars () {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getWindow().setDecorFitsSystemWindows(false);

            WindowInsetsController controller = getWindow().getInsetsController();
            if (controller != null) {
                controller.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        } else {
            View decor = getWindow().getDecorView();
            decor.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                            View.SYSTEM_UI_FLAG_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            );
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so this call comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View mainView = new DominoBoardView(this);
        mainView.setKeepScreenOn(true);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(mainView);

        hideSystemBars();

        // Lets content draw into the short-edge display cutout area on API 28 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams layoutAttrs = getWindow().getAttributes();
            LayoutUtils.setLayoutInDisplayCutoutMode(layoutAttrs, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
            getWindow().setAttributes(layoutAttrs);
        }

        // Inicializar SoundPool
        soundPool = new SoundPool.Builder()
                .setMaxStreams(5)
                .build();
        // The load is asynchronous, and the returned id is what later play calls refer to.
        clickSoundId = soundPool.load(this, R.raw.click, 1);

        // Where the manifest opts in from API 33, back gestures go to this callback. Otherwise
        // they reach showQuitDialog through onBackPressed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The same dialog is reached through onBackPressed on other versions, so both paths
            // behave the same way.
            backCallback = () -> showQuitDialog();
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
                    android.window.OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                    backCallback
            );
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Dialogs and app switches can bring the bars back, so they are hidden again whenever
        // focus returns.
        if (hasFocus) {
            hideSystemBars();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the callback and releases the SoundPool before super.onDestroy, and nulls
        // both fields so later play calls are skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && backCallback != null) {
            getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(backCallback);
            backCallback = null;
        }
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        showQuitDialog();
    }

    private void showQuitDialog() {
        // These options come from a preferences file separate from the theme screen's file.
        SharedPreferences prefs = getSharedPreferences("dominoesblockdrawoptions", Context.MODE_PRIVATE);
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The current music-stream volume is read once and reused for the click in the dialog
        // handlers.
        float volume = am.getStreamVolume(AudioManager.STREAM_MUSIC);

        // Reproducir click si el sonido no está desactivado (sound == 0)
        if (prefs.getInt("sound", 0) == 0 && soundPool != null) {
            soundPool.play(clickSoundId, volume, volume, 1, 0, 1.0f);
        }

        // Crear AlertDialog con estilo
        new AlertDialog.Builder(this, R.style.CustomAlertDialog)
                .setMessage(R.string.quit_to_menu)
                .setPositiveButton(R.string.yes, (d, w) -> onQuitConfirmed(prefs, volume, d, w))
                .setNegativeButton(R.string.no, (d, w) -> onQuitCancelled(prefs, volume, d, w))
                .show();
    }

    // Métodos para manejar listeners
    private void onQuitConfirmed(SharedPreferences prefs, float volume, DialogInterface d, int w) {
        if (prefs.getInt("sound", 0) == 0 && soundPool != null) {
            soundPool.play(clickSoundId, volume, volume, 1, 0, 1.0f);
        }
        finish();
    }

    /**
     * The dialog dismisses itself, so cancelling only plays the click and the game continues.
     */
    private void onQuitCancelled(SharedPreferences prefs, float volume, DialogInterface d, int w) {
        if (prefs.getInt("sound", 0) == 0 && soundPool != null) {
            soundPool.play(clickSoundId, volume, volume, 1, 0, 1.0f);
        }
        // No se realiza ninguna acción adicional al cancelar
    }
}
