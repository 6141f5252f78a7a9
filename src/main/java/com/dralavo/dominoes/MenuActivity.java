/*
 * Runs the main menu of a dominoes game: it starts local, tournament and online games, opens side
 * screens, and handles ads, privacy consent and ad removal. On create it either hides the ad views
 * when ads were bought, or starts a consent request whose every outcome, success or error, ends in
 * loadAds, which passes consent to the ad networks and loads the banner. Each resume rereads the
 * game options from preferences, clamps them and turns stored indices into the values passed to
 * the game screens. The clickLocked flag blocks a second tap while another screen opens; it is
 * cleared on resume or when the player dialog closes.
 */
package com.dralavo.dominoes;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.game.LayoutUtils;
import app.game.VibrationHelper;

import com.dralavo.dominoes.free.R;
import com.google.ads.mediation.inmobi.InMobiConsent;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;

/**
 * Acts as the click listener for the buttons routed through onClick and as the billing listener,
 * so purchase results arrive in onPurchased and onError.
 */
public class MenuActivity
	extends androidx.appcompat.app.AppCompatActivity
	implements View.OnClickListener, BillingManager.BillingListener {

	/**
	 * 0 means clicks play a sound; onResume forces anything outside 0..1 back to 0.
	 */
	private int soundSetting = 0;
	/**
	 * Set before opening another screen or the player dialog so repeated taps are ignored until
	 * onResume or the dialog's dismiss listener clears it.
	 */
	private boolean clickLocked = false;

	/**
	 * Passed as the nplayers extra; 5 stands for the two-by-two choice in the player dialog.
	 */
	private int numPlayers = 4;
	private int gameType = 0;
	/**
	 * After onResume this holds points (25 to 500) mapped from the stored index 0..9, not the
	 * index itself.
	 */
	private int maxScore = 3;
	/**
	 * Holds a stored index only briefly: onResume turns 0, 1, 2 into 2000, 1500, 1000 before a
	 * game can start.
	 */
	private int gameSpeed = 0;
	private int gameDirection = 0;
	/**
	 * After onResume this holds a tile count of 5, 6 or 7, mapped from the stored index 0, 1 or 2.
	 */
	private int dominoesPerPlayer = 2;
	private int roundWinner = 0;
	private int startBiggerDominoe = 0;
	private int aiDifficulty = 1;
	/**
	 * Static and set at the end of onCreate; every click sound in this screen plays it.
	 */
	private static int clickSoundResId;
	private boolean firstRun = true;
	private String playerName = "player";
	private android.widget.Button playOnlineButton;

	private BillingManager removeAdsHelper;
	/**
	 * Works with lastFullScreenAdTime: an interstitial is offered only when more than this many
	 * milliseconds have passed since the last one was shown.
	 */
	private static final long FULL_SCREEN_AD_COOLDOWN = 180000L; // 3 minutos
	/**
	 * Static, so the cooldown spans every instance of this screen in the process; starting at 0
	 * means the first online tap is always outside the cooldown.
	 */
	public static long lastFullScreenAdTime = 0;


	/**
	 * Every consent path ends here. Ad-free users get the ad views hidden through onPurchased.
	 * Otherwise, when consent allows ad requests, consent is handed to Unity Ads and InMobi before
	 * the Mobile Ads SDK is initialized and the banner request is sent. When consent does not
	 * allow requests, only the online button is re-enabled and no ad is requested.
	 */
	private void loadAds() {
		if (BillingManager.hasAdsRemoved(this) || isAdsTemporarilyRemoved()) {
			onPurchased();
			playOnlineButton.setEnabled(true);
		} else {
			// consentInformation stays null until requestConsentInfo runs, and that runs only for
			// users who have not bought ad removal.
			if (consentInformation != null && consentInformation.canRequestAds()) {
				applyGdprConsent();
				applyCcpaConsent();
				initUnityAds();
				setInMobiGdprConsent();

				MobileAds.initialize(this, initializationStatus -> {});

				bannerAdView = findViewById(R.id.adView);
				AdRequest adRequest = new AdRequest.Builder().build();
				bannerAdView.loadAd(adRequest);
			} else {
				playOnlineButton.setEnabled(true);
			}
		}
	}

	/**
	 * Filled by requestConsentInfo and read by loadAds and by the consent helpers, which return
	 * early on null.
	 */
	private ConsentInformation consentInformation;
	private ConsentForm consentForm;

	/**
	 * Guards against repeat initialization, since loadAds can run again on each resume while no
	 * banner is visible.
	 */
	private boolean unityAdsInitRequested = false;
	private void initUnityAds() {
		if (!unityAdsInitRequested && !com.unity3d.ads.UnityAds.isInitialized()) {
			unityAdsInitRequested = true;
			String gameId = "YOUR_UNITY_GAME_ID"; // altere se necessário
			// The third argument turns test mode off.
			UnityAds.initialize(this, gameId, false);
		}
	}

	/**
	 * True only while the expiry stored by grantTemporaryAdFree lies in the future; with nothing
	 * stored, the default 0 makes it false.
	 */
	private boolean isAdsTemporarilyRemoved() {
		android.content.SharedPreferences prefs = getSharedPreferences("dominoes_ads_prefs", MODE_PRIVATE);
		long expirationTime = prefs.getLong("temp_no_ads_expiry", 0);
		return System.currentTimeMillis() < expirationTime;
	}

	/**
	 * Whether the form closed normally or with an error, ads are then handled by loadAds.
	 */
	private void onConsentFormDismissed(FormError formError) {
		loadAds();
	}

	/**
	 * The form is shown only when the status is REQUIRED; any other status, such as OBTAINED or
	 * NOT_REQUIRED, goes straight to loadAds.
	 */
	private void showConsentForm(ConsentForm consentForm) {
		this.consentForm = consentForm;

		if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
			consentForm.show(MenuActivity.this, formError -> onConsentFormDismissed(formError));
		} else {
			loadAds();
		}
	}

	private void onConsentFormError(FormError formError) {
		loadAds();
	}

	/**
	 * Plays the click feedback, then opens the store page; if the activity can't be started, a
	 * short toast is shown instead.
	 */
	private void onPromoStoreClick(View view) {
		if (soundSetting == 0) playClickSound(clickSoundResId);
		VibrationHelper.vibrateShort(this);
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://play.google.com/store/apps/details?id=com.examplestudio.tilematch"));
			startActivity(intent);
		} catch (Exception e) {
			android.widget.Toast.makeText(this, "Unable to open store", android.widget.Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Hides the card for now and stores the dismissed flag in the preferences passed in, which
	 * onCreate reads to keep the card hidden on later starts.
	 */
	private void dismissPromo(View promoContainerView, SharedPreferences prefs, View view) {
		if (soundSetting == 0) playClickSound(clickSoundResId);
		VibrationHelper.vibrateShort(this);
		promoContainerView.setVisibility(View.GONE);
		prefs.edit().putBoolean("promo_tilematch_dismissed", true).apply();
	}

	/**
	 * Each side-screen opener plays the click sound when sound is on and vibrates before starting
	 * its activity.
	 */
	private void openThemes(View view) {
		if (soundSetting == 0) playClickSound(clickSoundResId);
		VibrationHelper.vibrateShort(this);
		Intent i = new Intent(this, ChangeThemeActivity.class);
		startActivity(i);
	}

	private void openStatistics(View view) {
		if (soundSetting == 0) playClickSound(clickSoundResId);
		VibrationHelper.vibrateShort(this);
		startActivity(new Intent(this, StatisticsActivity.class));
	}

	private void openAchievements(View view) {
		if (soundSetting == 0) playClickSound(clickSoundResId);
		VibrationHelper.vibrateShort(this);
		startActivity(new Intent(this, AchievementsActivity.class));
	}

	private void onPrivacyOptionsClick(View view) {
		showPrivacyOptionsForm();
	}

	private void onNewsClick(View view) {
		openNewsLink();
	}

	/**
	 * Runs as the billing helper's connect callback; it re-enables the online button only if the
	 * stored removal flag is set when checked after queryPurchases.
	 */
	private void onRemoveAdsStateChanged() {
		removeAdsHelper.queryPurchases();
		if (BillingManager.hasAdsRemoved(this)) {
			if (playOnlineButton != null) playOnlineButton.setEnabled(true);
		}
	}

	/**
	 * A failed privacy options form still goes on to loadAds, so ads are handled with whatever
	 * consent is stored.
	 */
	private void onPrivacyFormError(FormError formError) {
		loadAds();
	}

	/**
	 * Undoes the loading state that onClick puts on the online button while an interstitial loads.
	 */
	private void resetPlayOnlineButton() {
		if (playOnlineButton != null) {
			playOnlineButton.setText(R.string.play_online);
			playOnlineButton.setEnabled(true);
		}
	}
	/**
	 * The dialog sends each button to startGame with its player count; closing it by any means
	 * clears clickLocked, which onClick set before opening it.
	 */
	private void showPlayerCountDialog() {
		final Dialog d = new Dialog(this);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setCancelable(true);
		d.setContentView(R.layout.selectplayers);
		// Also fires when the dialog is cancelled, since it is cancelable, so backing out unlocks
		// the menu.
		d.setOnDismissListener(dialog -> onPlayerDialogDismissed(dialog));
		Button btn2 = d.findViewById(R.id.selectplayers_2);
		btn2.setOnClickListener(v -> onTwoPlayersSelected(d, v));
		Button btn3 = d.findViewById(R.id.selectplayers_3);
		btn3.setOnClickListener(v -> onThreePlayersSelected(d, v));
		Button btn4 = d.findViewById(R.id.selectplayers_4);
		btn4.setOnClickListener(v -> onFourPlayersSelected(d, v));
		Button btn2x2 = d.findViewById(R.id.selectplayers_2x2);
		btn2x2.setOnClickListener(v -> onTwoByTwoSelected(d, v));
		d.show();
	}

	private void onPlayerDialogDismissed(DialogInterface dialog) {
		clickLocked = false;
	}

	private void onTwoPlayersSelected(Dialog d, View v) {
		d.dismiss();
		startGame(2);
	}

	private void onThreePlayersSelected(Dialog d, View v) {
		d.dismiss();
		startGame(3);
	}

	private void onFourPlayersSelected(Dialog d, View v) {
		d.dismiss();
		startGame(4);
	}

	/**
	 * The two-by-two choice is passed as 5 players to tell it apart from the plain 4.
	 */
	private void onTwoByTwoSelected(Dialog d, View v) {
		d.dismiss();
		startGame(5);
	}

	/**
	 * Stores an expiry 30 minutes ahead, so a reward at time T gives T + 1800000 ms, then hides
	 * the ad views through onPurchased; isAdsTemporarilyRemoved compares the clock against this
	 * value.
	 */
	private void grantTemporaryAdFree(com.google.android.gms.ads.rewarded.RewardItem rewardItem) {
		long thirtyMinutesMillis = 1800000L;
		long expiry = System.currentTimeMillis() + thirtyMinutesMillis;

		SharedPreferences prefs = getSharedPreferences("dominoes_ads_prefs", MODE_PRIVATE);
		prefs.edit().putLong("temp_no_ads_expiry", expiry).apply();

		onPurchased();
		android.widget.Toast.makeText(this, R.string.adsremoved1h, android.widget.Toast.LENGTH_LONG).show();
	}

    /**
     * Success callback of the consent info update: it loads a form only if one is available,
     * otherwise it goes on to loadAds.
     */
    private void showConsentFormIfAvailable() {
		if (consentInformation.isConsentFormAvailable()) {
			loadConsentForm();
		} else {
			loadAds();
		}
	}

	private void onConsentInfoError(FormError formError) {
		loadAds();
	}

	/**
	 * Cached interstitial. Non-null means one is ready for the next eligible online tap; it is
	 * cleared once the ad closes or fails to show.
	 */
	private InterstitialAd interstitialAd;
	private RewardedAd rewardedAd; // Rewarded Ad
	/**
	 * Set while an interstitial is on screen; onResume clears it.
	 */
	private boolean adShowing = false;
	/**
	 * Set when the reward button is tapped before a rewarded ad has loaded, so the load callback
	 * shows the ad as soon as it arrives.
	 */
	private boolean rewardPending = false;
	private CountDownTimer interstitialTimeoutTimer;

	private AdView bannerAdView;

	/**
	 * Restores the opacity that animateMenuIn set to 0, then slides the view in.
	 */
	private void animateButtonIn(View v) {
		v.setAlpha(1f);
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom_overshoot);
		v.startAnimation(anim);
	}

	/**
	 * Success leads to showConsentForm and failure to onConsentFormError; both end in loadAds.
	 */
	private void loadConsentForm() {
		UserMessagingPlatform.loadConsentForm(this,
			MenuActivity.this::showConsentForm,
			MenuActivity.this::onConsentFormError);
	}

	/**
	 * Starts a 5 s timeout together with the load. Whichever of timeout or load failure first
	 * finds clickLocked false opens the lobby and sets the lock, so the lobby opens once. A
	 * successful load cancels the timer and, unless the lobby has opened already, shows the ad at
	 * once; the lobby then opens from the ad's own callbacks. A late ad is kept for the next tap.
	 */
	private void loadInterstitialAd() {
		AdRequest adRequest = new AdRequest.Builder().build();
		// Abre o lobby se o anúncio não carregar em 5 segundos
		interstitialTimeoutTimer = new CountDownTimer(5000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {}
			@Override
			public void onFinish() {
				// Does nothing if an ad has loaded or clickLocked is already set, as it is after
				// the failure path opened the lobby.
				if (interstitialAd == null && !clickLocked) {
					clickLocked = true;
					triggerPlayButtonRefresh();
					openOnlineLobby();
				}
			}
		}.start();
		InterstitialAd.load(
			this,
			"YOUR_INTERSTITIAL_AD_UNIT_ID",
			adRequest,
			new InterstitialAdLoadCallback() {
				@Override
				public void onAdLoaded(@NonNull InterstitialAd ad) {
					interstitialAd = ad;
					if (interstitialTimeoutTimer != null) interstitialTimeoutTimer.cancel();
					// The button leaves its loading state whichever way the load ends.
					triggerPlayButtonRefresh();
					// With clickLocked still false the tap is still waiting, so the ad plays now
					// and the lobby opens from its dismiss or failure callback.
					if (!clickLocked) showInterstitialAd();
				}

				@Override
				public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
					interstitialAd = null;
					if (interstitialTimeoutTimer != null) interstitialTimeoutTimer.cancel();
					triggerPlayButtonRefresh();
					if (!clickLocked) {
						clickLocked = true;
						openOnlineLobby();
					}
				}
			}
		);
	}

	/**
	 * Returns early when an ad is already cached, so repeated taps don't start parallel loads.
	 */
	private void loadRewardedAd() {
		if (rewardedAd != null) return;

		AdRequest adRequest = new AdRequest.Builder().build();
		RewardedAd.load(this, "YOUR_REWARDED_AD_UNIT_ID", adRequest,
			new RewardedAdLoadCallback() {
				@Override
				public void onAdLoaded(@NonNull RewardedAd ad) {
					MenuActivity.this.rewardedAd = ad;
					// Shows the ad only if the tap is still pending, then clears the flag.
					if (MenuActivity.this.rewardPending) {
						showRewardedAd();
						MenuActivity.this.rewardPending = false;
					}
				}

				@Override
				public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
					// Clearing rewardPending means a later load won't pop up an ad the user
					// stopped waiting for; the toast tells them it is unavailable.
					MenuActivity.this.rewardedAd = null;
					rewardPending = false;
					android.widget.Toast.makeText(MenuActivity.this, getString(R.string.video_unavailable), android.widget.Toast.LENGTH_SHORT).show();
				}
			});
	}

	/**
	 * Opens the news page through a chooser; if that throws, a toast reports the failure.
	 */
	private void openNewsLink() {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://buymeacoffee.com/examplestudio/posts"));
			startActivity(Intent.createChooser(intent, getString(R.string.follow_news)));
		} catch (Exception e) {
			Toast.makeText(this, "Unable to open the link.", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Failure goes to onPrivacyFormError, which calls loadAds.
	 */
	private void showPrivacyOptionsForm() {
		UserMessagingPlatform.showPrivacyOptionsForm(
			this,
			MenuActivity.this::onPrivacyFormError);
	}

	/**
	 * Creates a new player for each click and releases it in its completion listener, so
	 * overlapping clicks each play in full without sharing one player.
	 */
	private void playClickSound(int resid) {
		MediaPlayer mClick = MediaPlayer.create(getApplicationContext(), resid);
		mClick.setOnCompletionListener(mp -> {
			mp.reset();
			mp.release();
		});
		mClick.start();
	}

	// Aplica o fator de escala a todas as Views
    private void applyScaling(View view) {
        // Scaled views recompute their size, then request layout and a redraw so the new size
        // shows.
        if (view instanceof com.dralavo.dominoes.ScaledButton) {
            ((com.dralavo.dominoes.ScaledButton) view).refresh();
            view.requestLayout();
            view.invalidate();
        } else if (view instanceof com.dralavo.dominoes.ScaledTextView) {
            ((com.dralavo.dominoes.ScaledTextView) view).refresh();
            view.requestLayout();
            view.invalidate();
        }
        // Recurses into every child, so a call on the content root reaches every view on screen.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyScaling(group.getChildAt(i));
            }
        }
    }

	/**
	 * Posts the reset through runOnUiThread so the button is changed on the UI thread, whichever
	 * thread the ad or timer callback runs on.
	 */
	private void triggerPlayButtonRefresh() {
		runOnUiThread(() -> resetPlayOnlineButton());
	}
	
    /**
     * Needs interstitialAd to be non-null. The lobby opens only after the ad closes or fails to
     * show, and both callbacks clear the reference so the next eligible tap loads a new ad.
     */
    private void showInterstitialAd() {
		adShowing = true;
		interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
			@Override
			public void onAdDismissedFullScreenContent() {
				interstitialAd = null;
				openOnlineLobby();
			}

			@Override
			public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
				interstitialAd = null;
				openOnlineLobby();
			}

			@Override
			public void onAdShowedFullScreenContent() {
				// O anúncio começou a ser mostrado.
				lastFullScreenAdTime = System.currentTimeMillis();
			}
		});
		interstitialAd.show(MenuActivity.this);
	}

	/**
	 * Does nothing when no ad is cached; the reward callback grants the 30-minute ad-free window.
	 */
	private void showRewardedAd() {
		if (rewardedAd != null) {
			rewardedAd.setFullScreenContentCallback(new com.google.android.gms.ads.FullScreenContentCallback() {
				@Override
				public void onAdDismissedFullScreenContent() { rewardedAd = null; }
				@Override
				public void onAdFailedToShowFullScreenContent(@NonNull com.google.android.gms.ads.AdError adError) {
					rewardedAd = null;
					android.widget.Toast.makeText(MenuActivity.this, getString(R.string.video_unavailable), android.widget.Toast.LENGTH_SHORT).show();
				}
			});
			rewardedAd.show(MenuActivity.this, rewardItem -> grantTemporaryAdFree(rewardItem));
			// Cleared right after show because each ad object is shown only once; the next tap
			// loads a new one.
			rewardedAd = null;
		}
	}

	/**
	 * Requests a consent status update without the under-age tag. Success goes to
	 * showConsentFormIfAvailable and errors go to onConsentInfoError, so every outcome ends in
	 * loadAds.
	 */
	private void requestConsentInfo() {
		ConsentRequestParameters params = new ConsentRequestParameters
			.Builder()
			.setTagForUnderAgeOfConsent(false)
			.build();
		consentInformation = UserMessagingPlatform.getConsentInformation(this);
		consentInformation.requestConsentInfoUpdate(
			this,
			params,
			() -> showConsentFormIfAvailable(),
			this::onConsentInfoError);
	}

	/**
	 * Missing views are skipped, so a layout without a logo, title or button container still
	 * animates the rest.
	 */
	private void animateMenuIn() {
		View logo = findViewById(R.id.mainLogo);
		View title = findViewById(R.id.app_name);
		ViewGroup buttons = findViewById(R.id.menuButtonsContainer);
		View bottomLinks = findViewById(R.id.bottomLinks);

		// Animação da marca (logo e nome do app)
		Animation brandingAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_top_overshoot);
		// One animation instance drives both the logo and the title, so they move together.
		if (logo != null) logo.startAnimation(brandingAnim);
		if (title != null) title.startAnimation(brandingAnim);

		// Animação dos botões com leve atraso
		if (buttons != null) {
			for (int i = 0; i < buttons.getChildCount(); i++) {
				View child = buttons.getChildAt(i);
				child.setAlpha(0f);
				// Staggers the buttons 100 ms apart: child 0 starts at once and child 3 after 300
				// ms.
				child.postDelayed(() -> animateButtonIn(child), i * 100L);
			}
		}

		// Links inferiores fazem fade-in
		Animation linksAnim = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		if (bottomLinks != null) bottomLinks.startAnimation(linksAnim);
	}

    /**
     * Records the player count and sends every game setting as an extra; the values are the ones
     * onResume already converted, such as speed 2000 and score 100 rather than their indices.
     */
    private void startGame(int players) {
        numPlayers = players;
		if (soundSetting == 0)
			playClickSound(clickSoundResId);
		VibrationHelper.vibrateShort(this);

        Intent gameIntent = new Intent(getApplicationContext(), GameActivity.class);
        gameIntent.putExtra("nplayers", numPlayers);
        gameIntent.putExtra("sound", soundSetting);
        gameIntent.putExtra("gametype", gameType);
        gameIntent.putExtra("maxscore", maxScore);
        gameIntent.putExtra("gamespeed", gameSpeed);
        gameIntent.putExtra("gamedirection", gameDirection);
        gameIntent.putExtra("ndominoesplayer", dominoesPerPlayer);
        gameIntent.putExtra("roundwinner", roundWinner);
        gameIntent.putExtra("startround", startBiggerDominoe);
        gameIntent.putExtra("aidifficulty", aiDifficulty);

        startActivity(gameIntent);
    }

	/**
	 * Reached from every lobby path: direct taps, the interstitial timeout, a failed load and the
	 * ad's callbacks.
	 */
	private void openOnlineLobby() { startActivity(new Intent(this, OnlineLobbyActivity.class)); }

	/**
	 * Sends the same settings as startGame but always with 2 players: one player against the
	 * computer.
	 */
	private void startTournamentGame() {
		numPlayers = 2; // Um jogador contra a máquina

		Intent tournamentActivityIntent = new Intent(getApplicationContext(), TournamentGameActivity.class);
		tournamentActivityIntent.putExtra("nplayers", numPlayers);
		tournamentActivityIntent.putExtra("sound", soundSetting);
		tournamentActivityIntent.putExtra("gametype", gameType);
		tournamentActivityIntent.putExtra("maxscore", maxScore);
		tournamentActivityIntent.putExtra("gamespeed", gameSpeed);
		tournamentActivityIntent.putExtra("gamedirection", gameDirection);
		tournamentActivityIntent.putExtra("ndominoesplayer", dominoesPerPlayer);
		tournamentActivityIntent.putExtra("roundwinner", roundWinner);
		tournamentActivityIntent.putExtra("startround", startBiggerDominoe);
		tournamentActivityIntent.putExtra("aidifficulty", aiDifficulty);

		startActivity(tournamentActivityIntent);
	}

	/**
	 * On Android 11 and up, hides the status and navigation bars through the insets controller and
	 * lets a swipe show them briefly; older versions get the same effect through system UI flags
	 * and the fullscreen window flag.
	 */
	private void enableImmersiveMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getWindow().setDecorFitsSystemWindows(false);
            WindowInsetsController controller = getWindow().getInsetsController();
            if (controller != null) {
                controller.hide(
                    WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                controller.setSystemBarsBehavior(
                    WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        } else {
            // flag deprecated mas necessária para API <30
            getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

	/**
	 * Consent counts as given when the status is OBTAINED or NOT_REQUIRED; any other status, such
	 * as REQUIRED or UNKNOWN, sends "0".
	 */
	private void setInMobiGdprConsent() {
		if (consentInformation == null) return;

		// Converte o status do Google para GDPR do InMobi (1 ou 0)
		boolean consent = (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED)
			|| (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.NOT_REQUIRED);

		try {
			org.json.JSONObject consentObj = new org.json.JSONObject();
			consentObj.put("gdpr_consent_available", true);
			consentObj.put("gdpr", consent ? "1" : "0");

			InMobiConsent.updateGDPRConsent(consentObj);
			android.util.Log.d("PRIVACY_TEST", "InMobi GDPR via Constantes: " + consentObj.toString());
		} catch (org.json.JSONException e) {
			android.util.Log.e("PRIVACY_TEST", "Erro ao criar JSON do InMobi", e);
		}
	}

	/**
	 * Reads the IAB US Privacy string from the default preferences and sets Unity's
	 * privacy.consent; a missing or short string defaults consent to true.
	 */
	private void applyCcpaConsent() {
		android.content.SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		String usPrivacyString = sharedPref.getString("IABUSPrivacy_String", "");

		MetaData metaData = new MetaData(this);

		// For example, "1YNN" has 'N' at index 2, so consent stays true, while "1YYN" has 'Y' and
		// sets it to false.
		if (!usPrivacyString.isEmpty() && usPrivacyString.length() >= 3) {
			// Na string IABUSPrivacy, o 3º caractere indica sale opt-out (CCPA)
			char optOut = usPrivacyString.charAt(2);
			boolean consent = (optOut != 'Y'); // Se Y (Yes), o usuário deu opt-out.

			metaData.set("privacy.consent", consent);
			android.util.Log.d("PRIVACY_TEST", "CCPA String encontrada: " + usPrivacyString + " -> Consentimento Unity: " + consent);
		} else {
			metaData.set("privacy.consent", true);
			android.util.Log.d("PRIVACY_TEST", "CCPA String vazia -> Consentimento Unity: true");
		}

		metaData.commit();
	}

	/**
	 * Sets Unity's gdpr.consent to true only for OBTAINED or NOT_REQUIRED; with no consent data it
	 * sets nothing.
	 */
	private void applyGdprConsent() {
		if (consentInformation == null)
			return;
		boolean consent = (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED)
			|| (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.NOT_REQUIRED);
		MetaData metaData = new MetaData(this);
		metaData.set("gdpr.consent", consent);
		metaData.commit();
	}

    /**
     * On Android 9 and up, lets the window draw into the display cutout along the short edges.
     */
    private void allowCutoutDisplay() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            LayoutUtils.setLayoutInDisplayCutoutMode(lp, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
            getWindow().setAttributes(lp);
        }
    }

	/**
	 * Billing failure callback; the toast shows only the response code, not the message.
	 */
	@Override
	public void onError(int responseCode, String errorMessage) {
		android.widget.Toast.makeText(this, "Error: (" + responseCode + ")", android.widget.Toast.LENGTH_SHORT).show();
	}
	/**
	 * Also runs for the temporary ad-free window, so it mostly hides views; the banner is
	 * destroyed only when ads were bought. The remove-ads buttons and the consent link are hidden
	 * along with the ads.
	 */
	@Override
	public void onPurchased() {
		if (bannerAdView == null) {
			bannerAdView = findViewById(R.id.adView);
		}
		if (bannerAdView != null) {
			// An ad-free window only hides the banner, which loads again once the window ends.
			if (BillingManager.hasAdsRemoved(this)) bannerAdView.destroy();
			bannerAdView.setVisibility(View.GONE);
		}
		View adContainer = findViewById(R.id.adContainer);
		if (adContainer != null) {
			adContainer.setVisibility(View.GONE);
		}
		View removeAdsButton = findViewById(R.id.removeads);
		View removeAdsTopButton = findViewById(R.id.removeAdsTop);
		View manageConsentLink = findViewById(R.id.manageConsentLink);
		if (removeAdsButton != null) {
			removeAdsButton.setVisibility(View.GONE);
		}
		if (removeAdsTopButton != null) {
			removeAdsTopButton.setVisibility(View.GONE);
		}
		if (manageConsentLink != null) {
			manageConsentLink.setVisibility(View.GONE);
		}
	}
	/**
	 * Ignores every tap while clickLocked is set. New game, tournament, options and about set the
	 * lock before opening; the online and remove-ads buttons handle locking on their own.
	 */
	@Override
	public void onClick(View v) {
		if (clickLocked)
			return;
		int id = v.getId();
		if (id == R.id.startNewGame) {
			clickLocked = true;
			if (soundSetting == 0)
				playClickSound(clickSoundResId);
			VibrationHelper.vibrateShort(this);
			showPlayerCountDialog();
		} else if (id == R.id.startTournament) {
			clickLocked = true;
			if (soundSetting == 0)
				playClickSound(clickSoundResId);
			VibrationHelper.vibrateShort(this);
			startTournamentGame();
		} else if (id == R.id.playOnline) {
			if (soundSetting == 0) 
				playClickSound(clickSoundResId);
			VibrationHelper.vibrateShort(this);

			// Ad-free users skip the interstitial and go straight to the lobby.
			if (BillingManager.hasAdsRemoved(this) || isAdsTemporarilyRemoved()) {
				clickLocked = true;
				openOnlineLobby();
				return;
			}

			long currentTime = System.currentTimeMillis();
			// For example, with the last ad at 0, a tap at 120000 ms is not over 180000, so the
			// lobby opens at once; a tap at 200000 ms gets an ad.
			if (currentTime - lastFullScreenAdTime > FULL_SCREEN_AD_COOLDOWN) {
				// A cached ad plays at once; otherwise the button shows a loading text and is
				// disabled while loadInterstitialAd waits up to 5 seconds.
				if (interstitialAd != null) { showInterstitialAd(); }
				else { playOnlineButton.setText(getString(R.string.loading_video)); playOnlineButton.setEnabled(false); loadInterstitialAd(); }
			} else {
				clickLocked = true;
				openOnlineLobby();
			}
		} else if (id == R.id.showOptions) {
			clickLocked = true;
			startActivity(new Intent(MenuActivity.this, OptionsMenuActivity.class));
		} else if (id == R.id.openAboutLink) {
			clickLocked = true;
			if (soundSetting == 0)
				playClickSound(clickSoundResId);
			VibrationHelper.vibrateShort(this);
			startActivity(new Intent(MenuActivity.this, AboutMenuActivity.class));
		} else if (id == R.id.removeads) {
			if (soundSetting == 0)
				playClickSound(clickSoundResId);
			VibrationHelper.vibrateShort(this);
			if (removeAdsHelper != null) {
				// Asks the billing helper for product details; what follows is up to
				// BillingManager.
				removeAdsHelper.queryProductDetails();
			}
		} else if (id == R.id.removeAdsTop) {
			if (soundSetting == 0)
				playClickSound(clickSoundResId);
			VibrationHelper.vibrateShort(this);
			// A cached rewarded ad plays now; otherwise rewardPending makes the load callback show
			// it when it is ready.
			if (rewardedAd != null) {
				showRewardedAd();
			} else {
				rewardPending = true;
				loadRewardedAd();
				android.widget.Toast.makeText(this, getString(R.string.loading_video), android.widget.Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * Builds the menu: wires the buttons, hides a dismissed promo card, sets the window modes and
	 * connects billing. It then either hides the ad views for buyers or starts the consent
	 * request.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	   	setContentView(R.layout.activity_menu);

		final View removeAdsButton = findViewById(R.id.removeads);
		final View removeAdsTopButton = findViewById(R.id.removeAdsTop);
		final View manageConsentLink = findViewById(R.id.manageConsentLink);
        
        View promoCard = findViewById(R.id.btnNewGame);
        View btnClosePromo = findViewById(R.id.btnClosePromo);
        
        // Promo dismissal lives in its own preference file, apart from the file that holds the
        // ad-free expiry.
        android.content.SharedPreferences promoPrefs = getSharedPreferences("dominoes_promo_prefs", android.content.Context.MODE_PRIVATE);
        boolean promoDismissed = promoPrefs.getBoolean("promo_tilematch_dismissed", false);
        
        if (promoCard != null) {
            if (promoDismissed) {
                promoCard.setVisibility(View.GONE);
            } else {
                promoCard.setVisibility(View.VISIBLE);
                promoCard.setOnClickListener(v -> onPromoStoreClick(v));
                
                if (btnClosePromo != null) {
                    btnClosePromo.setOnClickListener(v -> dismissPromo(promoCard, promoPrefs, v));
                }
            }
        }
        findViewById(R.id.showThemes).setOnClickListener(v -> openThemes(v));
        findViewById(R.id.showStats).setOnClickListener(v -> openStatistics(v));
		findViewById(R.id.showAchievements).setOnClickListener(v -> openAchievements(v));

		// manageConsentLink and removeAdsButton are used here without a null check, so the layout
		// must contain them.
		manageConsentLink.setOnClickListener(v -> onPrivacyOptionsClick(v));

		removeAdsButton.setOnClickListener(this);
		if (removeAdsTopButton != null) {
			removeAdsTopButton.setOnClickListener(this);
			// A running ad-free window hides the reward button right away.
			if (BillingManager.hasAdsRemoved(this) || isAdsTemporarilyRemoved()) {
				removeAdsTopButton.setVisibility(View.GONE);
			}
		}
		findViewById(R.id.openNewsLink).setOnClickListener(v -> onNewsClick(v));

		enableImmersiveMode();
		allowCutoutDisplay();

		findViewById(R.id.startNewGame).setOnClickListener(this);
		findViewById(R.id.startTournament).setOnClickListener(this);
		playOnlineButton = findViewById(R.id.playOnline);
		playOnlineButton.setOnClickListener(this);
		playOnlineButton.setText(R.string.play_online);
		playOnlineButton.setEnabled(true);
		findViewById(R.id.showOptions).setOnClickListener(this);
		findViewById(R.id.openAboutLink).setOnClickListener(this);
		removeAdsHelper = new BillingManager(this, this);
		// The callback refreshes purchase state once the billing connection is set up.
		removeAdsHelper.connect(() -> onRemoveAdsStateChanged());
		if (BillingManager.hasAdsRemoved(this)) {
            onPurchased();
			if (removeAdsButton != null)
				removeAdsButton.setVisibility(View.GONE);
			if (removeAdsTopButton != null)
				removeAdsTopButton.setVisibility(View.GONE);
			if (manageConsentLink != null)
				manageConsentLink.setVisibility(View.GONE);
			playOnlineButton.setEnabled(true);
		} else {
			// Only users who have not bought ad removal go through consent; buyers never reach
			// loadAds from here.
			requestConsentInfo();
		}
		// Set after the listeners are attached, but taps can only arrive once onCreate has
		// returned.
		clickSoundResId = R.raw.click;
		animateMenuIn();
	}

	/**
	 * Runs on first start and on every return from another screen, a game or an ad.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (adShowing)
			adShowing = false;
		else
			clickLocked = false;
		// Both flags are cleared whatever the branch above did, so every return unlocks the menu.
		clickLocked = false;
		adShowing = false;
		triggerPlayButtonRefresh();

        // Options are reread on each resume, so changes made in the options screen apply to the
        // next game.
        SharedPreferences sharedPreferences = getSharedPreferences("dominoesblockdrawoptions", MODE_PRIVATE);

		// A missing key falls back to the current field, which may already be converted: a speed
		// of 2000 fails the 0..2 check, resets to 0 and converts back to 2000, so the result stays
		// the same.
		soundSetting = sharedPreferences.getInt("sound", soundSetting);
		gameType = sharedPreferences.getInt("gametype", gameType);
		gameSpeed = sharedPreferences.getInt("gamespeed", gameSpeed);
		gameDirection = sharedPreferences.getInt("gamedirection", gameDirection);
		maxScore = sharedPreferences.getInt("finalscore", maxScore);
			dominoesPerPlayer = sharedPreferences.getInt("ndominoesplayer", dominoesPerPlayer);
			startBiggerDominoe = sharedPreferences.getInt("startbiggerdominoe", startBiggerDominoe);
			// aiDifficulty falls back to 1 directly rather than to the current field.
			aiDifficulty = sharedPreferences.getInt("aidifficulty", 1);
			roundWinner = sharedPreferences.getInt("roundwinner", roundWinner);

			// hard limits
			if (soundSetting < 0 || soundSetting > 1) {
				soundSetting = 0;
			}
			if (gameType < 0 || gameType > 1) {
				gameType = 0;
			}
			if (maxScore < 0 || maxScore > 9) {
				maxScore = 3;
			}
			if (gameSpeed < 0 || gameSpeed > 2) {
				gameSpeed = 0;
			}
			if (gameDirection < 0 || gameDirection > 1) {
				gameDirection = 0;
			}
			if (dominoesPerPlayer < 0 || dominoesPerPlayer > 2) {
				dominoesPerPlayer = 2;
			}
			if (aiDifficulty < 0 || aiDifficulty > 2) {
				aiDifficulty = 1;
			}
			if (roundWinner < 0 || roundWinner > 1) {
				roundWinner = 0;
			}
			if (startBiggerDominoe < 0 || startBiggerDominoe > 1) {
				startBiggerDominoe = 0;
			}

			// Game Speed
			if (gameSpeed == 0) {
				// Index 0 maps to 2000, 1 to 1500, and 2 (the only other index left) to 1000.
				gameSpeed = 2000;
			} else if (gameSpeed == 1) {
				gameSpeed = 1500;
			} else {
				gameSpeed = 1000;
			}

			// Max Score
			if (maxScore == 0) {
				// For example, index 3 maps to 100; index 9 is the only one left for the final
				// branch and gives 500.
				maxScore = 25;
			} else if (maxScore == 1) {
				maxScore = 50;
			} else if (maxScore == 2) {
				maxScore = 75;
			} else if (maxScore == 3) {
				maxScore = 100;
			} else if (maxScore == 4) {
				maxScore = 150;
			} else if (maxScore == 5) {
				maxScore = 200;
			} else if (maxScore == 6) {
				maxScore = 250;
	        } else if (maxScore == 7) {
	            maxScore = 300;
	        } else if (maxScore == 8) {
	            maxScore = 400;
	        } else {
	            maxScore = 500;
	        }

			// Dominoes per Player
	        if (dominoesPerPlayer == 0) {
				// Index 0 gives 5 tiles, 1 gives 6, and 2 falls to the final branch and gives 7.
				dominoesPerPlayer = 5;
			} else if (dominoesPerPlayer == 1) {
				dominoesPerPlayer = 6;
			} else {
				dominoesPerPlayer = 7;
	        }

        // Both ad-free cases hide the ad views again on every resume.
        if (BillingManager.hasAdsRemoved(this)) {
            onPurchased();
		} else if (isAdsTemporarilyRemoved()) {
			onPurchased();
			View removeAdsTopButton = findViewById(R.id.removeAdsTop);
			if (removeAdsTopButton != null) removeAdsTopButton.setVisibility(View.GONE);
		} else {
			// Ads reload only while no banner is visible, so resumes with a showing banner don't
			// request again. Once an ad-free window has expired, the views that onPurchased hid
			// return as on a fresh start.
			if (bannerAdView == null || bannerAdView.getVisibility() != View.VISIBLE) {
				for (int viewId : new int[] {R.id.removeAdsTop, R.id.removeads, R.id.manageConsentLink, R.id.adContainer, R.id.adView}) {
					View hiddenView = findViewById(viewId);
					if (hiddenView != null)
						hiddenView.setVisibility(View.VISIBLE);
				}
				loadAds();
			}
		}
		// Rescales every scaled view under the content root on each resume.
		View root = findViewById(android.R.id.content);
		applyScaling(root);
	}

    /**
     * Reapplies immersive mode whenever the window regains focus, so the bars are hidden again
     * after a dialog, ad or other screen hands focus back.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) enableImmersiveMode();
    }
}
