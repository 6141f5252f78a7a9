/*
 * Shows the about screen with a back button and a button that opens the publisher's store search,
 * and plays a click on each press when the saved sound setting allows it. onCreate reads that
 * setting, wires both buttons to onClick and loads the click into a SoundPool. On API 33+ it also
 * registers a back callback, and onDestroy undoes both the SoundPool and the callback. Full-screen
 * immersive mode is applied at creation and again whenever the window regains focus.
 */
package com.dralavo.dominoes;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.Button;

import com.dralavo.dominoes.free.R;

public class AboutMenuActivity extends androidx.appcompat.app.AppCompatActivity implements View.OnClickListener
{
    /**
     * Created in onCreate, then released and set to null in onDestroy, which is why playClickSound
     * checks for null.
     */
    private android.media.SoundPool soundPool;
    private int clickSoundId;
    /**
     * onCreate overwrites this from the saved "sound" preference, where a stored 0 means sound on;
     * a missing key also reads as 0.
     */
    private boolean soundEnabled = true;
    /**
     * The same instance has to be kept here so onDestroy can unregister it.
     */
    private android.window.OnBackInvokedCallback backCallback;

    private void applyImmersiveMode()
    {
        // On API 30+ content is laid out behind the bars and both bars are hidden; a swipe shows
        // them only briefly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getWindow().setDecorFitsSystemWindows(false);
            WindowInsetsController controller = getWindow().getInsetsController();
            if (controller != null) {
                controller.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        } else {
            // Older versions get the same effect from the legacy visibility flags, with sticky
            // immersive hiding the bars again after a swipe.
            getWindow().getDecorView().setSystemUiVisibility(
                android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | android.view.View.SYSTEM_UI_FLAG_FULLSCREEN
                    | android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            );
            getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            );
        }
    }

    private void playClickSound() {
        if (soundEnabled && soundPool != null) {
            android.media.AudioManager audio = (android.media.AudioManager) getSystemService(android.content.Context.AUDIO_SERVICE);
            // Both channels use the current music-stream volume reading, or 1 if the audio service
            // is unavailable.
            float volume = (audio != null) ? audio.getStreamVolume(android.media.AudioManager.STREAM_MUSIC) : 1f;
            soundPool.play(clickSoundId, volume, volume, 1, 0, 1f);
        }
    }

    @Override
    public void onClick(View view) {
        playClickSound();
        int id = view.getId();

        if (id == R.id.back) {
            finish();
        }
        else if (id == R.id.showMore) {
            // resolveActivity checks whether any installed app handles the market scheme; if none
            // does, the same search opens as a web URL.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Sample Publisher"));
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            } else {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=pub:Sample%20Publisher")));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // This request has to come before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The hardware volume keys adjust the music stream, which is the stream playClickSound
        // reads its volume from.
        setVolumeControlStream(android.media.AudioManager.STREAM_MUSIC);
        setContentView(R.layout.about_menu);
        applyImmersiveMode();

        android.content.SharedPreferences prefs = getSharedPreferences("dominoesblockdrawoptions", MODE_PRIVATE);
        soundEnabled = (prefs.getInt("sound", 0) == 0);

        Button backButton=findViewById(R.id.back);
        backButton.setOnClickListener(this);

        Button showMoreButton=findViewById(R.id.showMore);
        showMoreButton.setOnClickListener(this);

        soundPool = new android.media.SoundPool.Builder()
                .setMaxStreams(2)
                .build();
        clickSoundId = soundPool.load(this, R.raw.click, 1);

        // On API 33+ the back gesture goes to this callback, which finishes the screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            backCallback = () -> finish();
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
                android.window.OnBackInvokedDispatcher.PRIORITY_DEFAULT, backCallback);
        }
    }

    @Override
    protected void onDestroy() {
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
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Dialogs or system panels can bring the bars back while focus is elsewhere, so they are
        // hidden again each time focus returns.
        if (hasFocus) {
            applyImmersiveMode();
        }
    }

}
