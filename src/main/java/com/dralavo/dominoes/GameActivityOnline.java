/*
 * Runs an online dominoes game full screen. onCreate makes an OnlineGameView the whole content,
 * keeps the screen on, hides the system bars and lets the layout extend into display cutouts. A
 * back press arrives through onKeyDown, or through the API 33 back callback, and opens a quit
 * confirmation that finishes the activity on yes. onDestroy unregisters that callback and then has
 * the view leave its room. Click sounds play only when the stored sound value is 0 and the view
 * reported sound on at creation.
 */
package com.dralavo.dominoes;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import androidx.appcompat.app.AppCompatActivity;

import app.game.LayoutUtils;

import com.dralavo.dominoes.free.R;

@SuppressWarnings("deprecation")
public class GameActivityOnline extends AppCompatActivity {
    /**
     * Read from the view once in onCreate. A click sound also needs the stored "sound" preference
     * to be 0, and a missing key counts as 0 here.
     */
    private boolean playSoundOnExit;
    /**
     * Raw resource id of the click clip, assigned in onCreate.
     */
    private static int clickSoundId;
    private OnlineGameView gameView;
    /**
     * Set only on API 33 and above, and kept so that onDestroy can unregister the same instance it
     * registered.
     */
    private OnBackInvokedCallback backCallback;

    /**
     * On API 30 and above the insets controller hides both bars, and a swipe shows them only for a
     * moment. Older versions get the same effect from immersive-sticky UI flags plus
     * FLAG_FULLSCREEN.
     */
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
     * From API 28, asks through LayoutUtils for the short-edges cutout mode. setAttributes is what
     * makes the window apply the changed params.
     */
    private void applyCutoutMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = getWindow().getAttributes();

            LayoutUtils.setLayoutInDisplayCutoutMode(params, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
            getWindow().setAttributes(params);
        }
    }

    /**
     * CLEAR_TOP with SINGLE_TOP brings an existing MenuActivity to the front and closes the
     * activities above it, instead of stacking a new menu. finish then removes this game as well.
     */
    public void returnToMenu(){
        Intent menuIntent = new Intent(this, MenuActivity.class);
        menuIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(menuIntent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        gameView = new OnlineGameView(this);
        // This is read only here, so later changes to the view's sound setting do not affect the
        // exit clicks.
        playSoundOnExit = gameView.getSoundOn();
        gameView.setKeepScreenOn(true);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(gameView);

        clickSoundId = R.raw.click;

        hideSystemBars();
        applyCutoutMode();

        // Where the manifest opts in from API 33, back presses arrive through this callback and
        // onKeyDown does not see KEYCODE_BACK, so the dialog is not shown twice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            backCallback = this::confirmQuit;
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
                    OnBackInvokedDispatcher.PRIORITY_DEFAULT, backCallback);
        }
    }

    @Override
    protected void onDestroy() {
        // The callback is unregistered before super.onDestroy, while the dispatcher still holds
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && backCallback != null) {
            getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(backCallback);
            backCallback = null;
        }
        super.onDestroy();

        if (gameView != null) {
            gameView.leaveRoom();
        }
    }

    /**
     * Plays a click and asks whether to quit to the menu. Yes plays a click and finishes the
     * activity, and no plays a click and leaves the game running. Each button press reads the
     * sound preference again.
     */
    private void confirmQuit() {
        final SharedPreferences sharedPreferences = getSharedPreferences("dominoesblockdrawoptions", Context.MODE_PRIVATE);
        if (sharedPreferences.getInt("sound", 0) == 0 && playSoundOnExit) {
            playSound(clickSoundId);
        }
        new AlertDialog.Builder(this, R.style.CustomAlertDialog)
                .setMessage(R.string.quit_to_menu)
                .setPositiveButton(R.string.yes, (dialog, which) -> onQuitConfirmed(sharedPreferences, dialog, which))
                .setNegativeButton(R.string.no, (dialog, which) -> onQuitCancelled(sharedPreferences, dialog, which))
                .show();
    }

    private void onQuitConfirmed(
            final SharedPreferences sp,
            DialogInterface dialog,
            int which
    ) {
        if (sp.getInt("sound", 0) == 0 && playSoundOnExit) {
            playSound(clickSoundId);
        }
        finish();
    }

    private void onQuitCancelled(
            final SharedPreferences sp,
            DialogInterface dialog,
            int which
    ) {
        if (sp.getInt("sound", 0) == 0 && playSoundOnExit) {
            playSound(clickSoundId);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so the default finish does not happen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmQuit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each call creates its own MediaPlayer, which resets and releases itself when the clip ends.
     * There is no sound check here, so every caller checks the setting first.
     */
    private void playSound(int rSound) {
        MediaPlayer mp = MediaPlayer.create(getApplicationContext(), rSound);
        mp.setOnCompletionListener(mp1 -> {
            mp1.reset();
            mp1.release();
        });
        mp.start();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The bars are hidden again when focus returns, because they can reappear after a dialog
        // or a swipe.
        if (hasFocus) {
            hideSystemBars();
        }
    }
}
