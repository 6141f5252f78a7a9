/*
 * Shows a full-screen thank-you screen whose back button or hardware Back key plays a click sound,
 * unless muted by the stored settings, and then closes the activity.
 */
package com.dralavo.dominoes;

import android.app.Activity;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;

import com.dralavo.dominoes.free.R;

public class ThankYouMenuActivity extends Activity implements OnClickListener {
	private boolean soundEnabled = true;
	/**
	 * Static, so it is shared by all instances; it is assigned in onCreate.
	 */
	private static int clickSoundResId;
	
	private static void releasePlayer(MediaPlayer player) {
		player.reset();
		player.release();
	}

	private void playSound(int soundResId) {
		// Each call makes a new player, so overlapping clicks can play at once; the completion
		// listener frees each one when its sound ends.
		MediaPlayer mediaPlayer = MediaPlayer.create(getApplicationContext(), soundResId);
		mediaPlayer.setOnCompletionListener(mp -> {releasePlayer(mp);});
		mediaPlayer.start();
	}
 
	@Override
	public void onClick(View view) {
		if (soundEnabled)
			playSound(clickSoundResId);
		// The click sound plays first for any clicked view; only the back view closes the screen.
		if (view.getId() == R.id.back) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
        		WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.thankyou_menu);
		final SharedPreferences settings = getSharedPreferences("dominoesblockdrawoptions", MODE_PRIVATE);
		// A missing key reads as 0 and leaves sound on; any nonzero value mutes it.
		if (settings.getInt("sound", 0) != 0)
			soundEnabled = false;
		findViewById(R.id.back).setOnClickListener(this);
		clickSoundResId = R.raw.click;
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	if (soundEnabled)
    			playSound(clickSoundResId);
        	finish();
    		// Returning true consumes the Back key so the default handling does not also run.
    		return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
