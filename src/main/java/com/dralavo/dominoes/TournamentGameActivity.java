/*
 * Hosts a tournament game in a full-screen board view and keeps it immersive. The back key or back
 * gesture always opens a yes/no quit dialog instead of leaving at once. onCreate sets up the
 * window, the board, the click sound and, from API 33, a back callback. onDestroy undoes the
 * callback and the sound pool. Clicks play only when the shared "sound" preference is 0, the same
 * encoding the options dialog writes.
 */
package com.dralavo.dominoes;

import android.media.SoundPool;

import com.dralavo.dominoes.free.R;

public class TournamentGameActivity extends androidx.appcompat.app.AppCompatActivity {

    private SoundPool soundPool;
    private int clickSoundId;
    private android.window.OnBackInvokedCallback backCallback;

    /**
     * From API 30 the insets controller hides the status and navigation bars, and a swipe shows
     * them only for a while. Older versions set the equivalent sticky immersive flags on the decor
     * view.
     */
    private void setImmersiveMode() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            getWindow().setDecorFitsSystemWindows(false);
            android.view.WindowInsetsController controller = getWindow().getInsetsController();
            if (controller != null) {
                controller.hide(android.view.WindowInsets.Type.statusBars() | android.view.WindowInsets.Type.navigationBars());
                controller.setSystemBarsBehavior(android.view.WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        } else {
            getWindow().getDecorView().setSystemUiVisibility(
                android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | android.view.View.SYSTEM_UI_FLAG_FULLSCREEN
                | android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            );
        }
    }

    /**
     * The click plays before finish(), because finishing leads to onDestroy, which releases the
     * pool.
     */
    private void onQuitConfirmed(android.content.SharedPreferences preferences, float volume, android.content.DialogInterface dialog, int which) {
        if (preferences.getInt("sound", 0) == 0 && soundPool != null) {
            soundPool.play(clickSoundId, volume, volume, 1, 0, 1f);
        }
        finish();
    }

    private void onQuitCancelled(android.content.SharedPreferences preferences, float volume, android.content.DialogInterface dialog, int which) {
        if (preferences.getInt("sound", 0) == 0 && soundPool != null) {
            soundPool.play(clickSoundId, volume, volume, 1, 0, 1f);
        }
    }

    /**
     * The preferences and volume are read once when the dialog opens, and both buttons reuse them.
     * A click plays on opening and another on either answer. Only "yes" ends the activity.
     */
    private void showQuitDialog() {
        android.content.SharedPreferences preferences = getSharedPreferences("dominoesblockdrawoptions", MODE_PRIVATE);
        android.media.AudioManager audioManager = (android.media.AudioManager) getSystemService(AUDIO_SERVICE);
        float volume = audioManager.getStreamVolume(android.media.AudioManager.STREAM_MUSIC);
        if (preferences.getInt("sound", 0) == 0 && soundPool != null) {
            soundPool.play(clickSoundId, volume, volume, 1, 0, 1f);
        }
        new android.app.AlertDialog.Builder(this, R.style.CustomAlertDialog)
            .setMessage(R.string.quit_to_menu)
            .setPositiveButton(R.string.yes, (dialog, which) -> onQuitConfirmed(preferences, volume, dialog, which))
            .setNegativeButton(R.string.no, (dialog, which) -> onQuitCancelled(preferences, volume, dialog, which))
            .show();
    }

    @Override
    public void onBackPressed() {
        // Where the manifest opts in from API 33, the callback registered in onCreate shows the
        // quit dialog and this override is not called.
        showQuitDialog();
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or the window feature request fails.
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        // The board view is the whole content, and it keeps the screen on during play.
        DominoBoardView2 boardView = new DominoBoardView2(this);
        boardView.setKeepScreenOn(true);
        setVolumeControlStream(android.media.AudioManager.STREAM_MUSIC);
        setContentView(boardView);
        setImmersiveMode();
        // From API 28 the layout may extend into the display cutout on the short edges, so the
        // full-screen board can use that area.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            android.view.WindowManager.LayoutParams lp = getWindow().getAttributes();
            app.game.LayoutUtils.setLayoutInDisplayCutoutMode(lp, android.view.WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
            getWindow().setAttributes(lp);
        }
        // Up to five clicks may play at once. The pool lives until onDestroy, and each play checks
        // it for null.
        soundPool = new SoundPool.Builder().setMaxStreams(5).build();
        clickSoundId = soundPool.load(this, R.raw.click, 1);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            backCallback = () -> {
                // Handle the system back gesture.
                showQuitDialog();
            };
            // From API 33, back gestures reach this callback, which opens the same quit dialog
            // that onBackPressed shows on older versions.
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
                android.window.OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                backCallback
            );
        }
    }

    @Override
    protected void onDestroy() {
        // The callback is unregistered before the activity is torn down, and the pool is released
        // before super.onDestroy.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU && backCallback != null) {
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
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Immersive mode is reapplied whenever the window regains focus, for example after the
        // quit dialog closes.
        if (hasFocus) {
            setImmersiveMode();
        }
    }
}
