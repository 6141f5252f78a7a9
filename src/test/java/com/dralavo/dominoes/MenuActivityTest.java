/*
 * Drives MenuActivity's buttons and reads what they start from Robolectric's queue of started
 * intents, and each next or assertGame call takes one intent from that queue. Options are stored
 * as the indices the options screen writes, and the game intent carries the values the menu
 * derives from them. Static ad state and test purchases rely on AppTest's reset, and several tests
 * pause and resume the activity because resuming releases the menu's lock against a second launch.
 */
package com.dralavo.dominoes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.dralavo.dominoes.free.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/**
 * The menu: its buttons open their screens, the player-count dialog starts the game with the
 * stored options, the interstitial before the lobby, and the remove-ads purchase and reward.
 */
public class MenuActivityTest extends AppTest {

    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Stores the option indices the options screen writes, in this order. */
    private static void store(int... values) {
        // Keys hold indices, not values: finalscore index 5 becomes maxscore 200 and gamespeed
        // index 2 becomes 1000.
        String[] keys = {"sound", "gametype", "finalscore", "gamespeed", "gamedirection",
                "ndominoesplayer", "roundwinner", "startbiggerdominoe", "aidifficulty"};
        SharedPreferences.Editor editor = prefs("dominoesblockdrawoptions").edit();
        for (int i = 0; i < keys.length; i++) {
            editor.putInt(keys[i], values[i]);
        }
        editor.commit();
    }

    private static MenuActivity startMenu() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        idle();
        return menu;
    }

    /** The class name of the next activity the menu started, or null. */
    private static String next(MenuActivity menu) {
        Intent intent = shadowOf(menu).getNextStartedActivity();
        // getNextStartedActivity removes the intent it returns, so a second call sees only later
        // starts.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** Checks the game intent's class and extras, in the order startGame puts them. */
    private static void assertGame(MenuActivity menu, Class<?> type, int... values) {
        Intent game = shadowOf(menu).getNextStartedActivity();
        assertEquals(type.getName(), game.getComponent().getClassName());
        String[] keys = {"nplayers", "sound", "gametype", "maxscore", "gamespeed", "gamedirection",
                "ndominoesplayer", "roundwinner", "startround", "aidifficulty"};
        for (int i = 0; i < keys.length; i++) {
            // The key is the assertion message, so a failure names the wrong extra; -1 marks one
            // that is absent.
            assertEquals(keys[i], values[i], game.getIntExtra(keys[i], -1));
        }
    }

    @Test
    public void buttonsOpenTheirScreens() {
        ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class).setup();
        MenuActivity menu = controller.get();
        int[] buttons = {R.id.startTournament, R.id.showOptions, R.id.showThemes, R.id.showStats,
                R.id.showAchievements, R.id.openAboutLink};
        Class<?>[] screens = {TournamentGameActivity.class, OptionsMenuActivity.class,
                ChangeThemeActivity.class, StatisticsActivity.class, AchievementsActivity.class,
                AboutMenuActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            menu.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), next(menu));
            // Resuming releases the click lock, so the next button can launch its screen.
            controller.pause().resume();
        }
    }

    @Test
    public void playOnlineShowsInterstitialThenOpensLobby() {
        MenuActivity menu = startMenu();
        long before = System.currentTimeMillis();
        menu.findViewById(R.id.playOnline).performClick();
        // Nothing starts on the click itself; the lobby opens only after posted work runs, and the
        // ad time is then at least the clock read before the click.
        assertNull(next(menu));
        idle();
        assertEquals(OnlineLobbyActivity.class.getName(), next(menu));
        assertTrue(MenuActivity.lastFullScreenAdTime >= before);
    }

    @Test
    public void anInterstitialLoadedAfterTheTimeoutOpensNoSecondLobby() throws Exception {
        MenuActivity menu = startMenu();
        menu.findViewById(R.id.playOnline).performClick();
        // Reflection fires the timeout at once instead of waiting for it; the timeout opens the
        // lobby by itself.
        Field timer = MenuActivity.class.getDeclaredField("interstitialTimeoutTimer");
        timer.setAccessible(true);
        ((CountDownTimer) timer.get(menu)).onFinish();
        assertEquals(OnlineLobbyActivity.class.getName(), next(menu));
        idle();
        // Running the late ad's posted work afterwards starts no second lobby.
        assertNull(next(menu));
    }

    @Test
    public void playerDialogStartsGameWithStoredOptions() {
        store(1, 1, 5, 2, 1, 0, 1, 1, 2);
        MenuActivity menu = startMenu();
        menu.findViewById(R.id.startNewGame).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.selectplayers_3).performClick();
        assertFalse(dialog.isShowing());
        // The three players come from the dialog's button; index 0 for dominoes per player gives
        // 5, and startbiggerdominoe 1 becomes startround 1.
        assertGame(menu, GameActivity.class, 3, 1, 1, 200, 1000, 1, 5, 1, 1, 2);
    }

    @Test
    public void cancelledPurchaseKeepsAdsAndTestPurchaseHidesThem() {
        MenuActivity menu = startMenu();
        View ads = menu.findViewById(R.id.adContainer);
        menu.findViewById(R.id.removeads).performClick();
        // No test purchase is registered, so the purchase flow ends without one and the ads stay.
        idle();
        assertEquals(View.VISIBLE, ads.getVisibility());
        assertFalse(prefs("billing_prefs").getBoolean("no_ads", false));
        // With remove_ads registered the same click completes a purchase, hides both ad views and
        // stores no_ads.
        BillingClient.addTestPurchase("remove_ads");
        menu.findViewById(R.id.removeads).performClick();
        idle();
        assertEquals(View.GONE, ads.getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.removeads).getVisibility());
        assertTrue(prefs("billing_prefs").getBoolean("no_ads", false));
    }

    @Test
    public void rewardedAdGivesThirtyAdFreeMinutesThenAdsReturn() {
        ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class).setup();
        MenuActivity menu = controller.get();
        idle();
        long before = System.currentTimeMillis();
        menu.findViewById(R.id.removeAdsTop).performClick();
        idle();
        long expiry = prefs("dominoes_ads_prefs").getLong("temp_no_ads_expiry", 0);
        // 1800000 ms is 30 minutes, bounded by the clock read before the click and after it.
        assertTrue(expiry >= before + 1800000L && expiry <= System.currentTimeMillis() + 1800000L);
        int[] adViews = {R.id.adContainer, R.id.adView, R.id.removeAdsTop, R.id.removeads, R.id.manageConsentLink};
        for (int id : adViews) {
            assertEquals(View.GONE, menu.findViewById(id).getVisibility());
        }
        // An expiry in the past, read again on resume, brings every ad view back.
        prefs("dominoes_ads_prefs").edit().putLong("temp_no_ads_expiry", System.currentTimeMillis() - 1).commit();
        controller.pause().resume();
        idle();
        for (int id : adViews) {
            assertEquals(View.VISIBLE, menu.findViewById(id).getVisibility());
        }
    }

    @Test
    public void outOfRangeOptionsFallBackToDefaultsInTournament() {
        store(2, 2, 10, 3, -1, -1, 2, 2, 3);
        MenuActivity menu = startMenu();
        menu.findViewById(R.id.startTournament).performClick();
        // Every out-of-range index falls back: finalscore 10 to 100, gamespeed 3 to 2000,
        // ndominoesplayer -1 to 7, aidifficulty 3 to 1, and the rest to 0; the tournament starts
        // with 2 players and no dialog.
        assertGame(menu, TournamentGameActivity.class, 2, 0, 0, 100, 2000, 0, 7, 0, 0, 1);
    }

    @Test
    public void clickLockStopsDoubleLaunchUntilResumeOrDialogCancel() {
        ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class).setup();
        MenuActivity menu = controller.get();
        menu.findViewById(R.id.startTournament).performClick();
        menu.findViewById(R.id.showOptions).performClick();
        assertEquals(TournamentGameActivity.class.getName(), next(menu));
        // The second click came while the lock was held, so only the tournament started.
        assertNull(next(menu));
        controller.pause().resume();
        menu.findViewById(R.id.startNewGame).performClick();
        Dialog first = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.startNewGame).performClick();
        // While the player dialog is open a second click shows no new dialog; cancelling it
        // releases the lock.
        assertSame(first, ShadowDialog.getLatestDialog());
        first.cancel();
        idle();
        menu.findViewById(R.id.startNewGame).performClick();
        assertNotSame(first, ShadowDialog.getLatestDialog());
    }

    @Test
    public void adCooldownAndAdFreeWindowSkipTheInterstitial() {
        MenuActivity menu = startMenu();
        // An ad shown two minutes ago is still inside the cooldown, so the lobby opens on the
        // click with no interstitial.
        MenuActivity.lastFullScreenAdTime = System.currentTimeMillis() - 120000L;
        menu.findViewById(R.id.playOnline).performClick();
        assertEquals(OnlineLobbyActivity.class.getName(), next(menu));

        MenuActivity.lastFullScreenAdTime = 0;
        prefs("dominoes_ads_prefs").edit()
                .putLong("temp_no_ads_expiry", System.currentTimeMillis() + 60000L).commit();
        MenuActivity adFree = startMenu();
        adFree.findViewById(R.id.playOnline).performClick();
        assertEquals(OnlineLobbyActivity.class.getName(), next(adFree));
        // Inside the ad-free window no interstitial is shown, so the ad time stays 0.
        assertEquals(0, MenuActivity.lastFullScreenAdTime);
    }
}
