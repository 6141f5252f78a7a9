package com.dralavo.dominoes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import app.game.DominoSkinPrefs;

import com.android.billingclient.api.BillingClient;
import com.dralavo.dominoes.free.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The themes screen: locked themes, the cancelled and the test-set purchase, the rewarded trial,
 * DominoSkinPrefs' fallback for locked themes, and each skin's whole set of tiles.
 */
public class ThemesTest extends AppTest {

    /**
     * The tests both seed and read the app's "DominoPrefs" file through this, so the key names
     * used below must match the ones the app writes.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("DominoPrefs", Context.MODE_PRIVATE);
    }

    private static ChangeThemeActivity open() {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views can be clicked right after open() returns.
        ChangeThemeActivity activity = Robolectric.buildActivity(ChangeThemeActivity.class).setup().get();
        idle();
        return activity;
    }

    @Test
    public void lockedThemeCannotBeChosenUntilBought() {
        ChangeThemeActivity activity = open();

        // No wood purchase has been added in this test yet, so clicking the locked background must
        // store no choice and leave its tick hidden.
        activity.findViewById(R.id.btn_bg_wood).performClick();
        assertFalse(prefs().contains("selected_bg"));
        assertEquals(View.GONE, activity.findViewById(R.id.check_bg_wood).getVisibility());

        activity.findViewById(R.id.buy_theme_wood).performClick();
        idle();
        assertFalse(prefs().getBoolean("purchased_wood", false));
        assertEquals(View.GONE, activity.findViewById(R.id.btn_bg_wood).getVisibility());
        assertEquals(0, ShadowToast.shownToastCount());

        // The held purchase makes the next flow for wood_theme_id report OK with it. The flow's
        // product list [wood_theme_id] overlaps the purchase's products, so the same buy click now
        // unlocks the theme.
        BillingClient.addTestPurchase("wood_theme_id");
        activity.findViewById(R.id.buy_theme_wood).performClick();
        idle();
        assertTrue(prefs().getBoolean("purchased_wood", false));
        // One purchase of wood_theme_id unlocks wood for both stored choices, the background and
        // the domino skin, and moves the tick off classic.
        assertEquals("wood", prefs().getString("selected_bg", null));
        assertEquals("wood", prefs().getString("selected_domino", null));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.check_bg_wood).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.check_bg_classic).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.buy_theme_wood).getVisibility());
    }

    @Test
    public void purchaseHeldWhenScreenOpensUnlocksTheme() {
        // The purchase is added before the activity is built, so the unlock must come from the
        // screen's own work while opening, with no click at all.
        BillingClient.addTestPurchase("neon_theme_id");
        ChangeThemeActivity activity = open();

        assertTrue(prefs().getBoolean("purchased_neon", false));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.check_dominoe_neon).getVisibility());
        assertEquals("neon", DominoSkinPrefs.getSelectedDomino(activity));
        // Only the neon product was held, so wood must stay unbought.
        assertFalse(prefs().getBoolean("purchased_wood", false));
    }

    @Test
    public void rewardedTrialUnlocksThemeForItsTime() {
        ChangeThemeActivity activity = open();

        // The trial is granted in this test without anything else happening first. It stores an
        // expiry time in the future rather than a purchased flag, and it also selects the wood
        // background.
        activity.findViewById(R.id.trial_container_wood).performClick();
        idle();
        assertTrue(prefs().getLong("trial_wood_expiry", 0) > System.currentTimeMillis());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.check_bg_wood).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.trial_container_wood).getVisibility());
        assertEquals("wood", DominoSkinPrefs.getSelectedBackground(activity));
        // The trial_active string is formatted with the theme name, here "wood".
        assertEquals(activity.getString(R.string.trial_active, "wood"), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().getBoolean("purchased_wood", false));
    }

    @Test
    public void skinPrefsFallBackToClassicForLockedThemes() {
        Context context = RuntimeEnvironment.getApplication();
        // Both stored choices name themes that are neither bought nor on trial, so each getter
        // answers classic instead.
        prefs().edit().putString("selected_bg", "wood").putString("selected_domino", "neon").commit();
        assertEquals("classic", DominoSkinPrefs.getSelectedBackground(context));
        assertEquals("classic", DominoSkinPrefs.getSelectedDomino(context));

        // Neon is now bought and wood has a trial ending 60_000 ms, one minute, from now, so both
        // stored choices are returned as they are.
        prefs().edit().putBoolean("purchased_neon", true)
                .putLong("trial_wood_expiry", System.currentTimeMillis() + 60_000).commit();
        assertEquals("wood", DominoSkinPrefs.getSelectedBackground(context));
        assertEquals("neon", DominoSkinPrefs.getSelectedDomino(context));

        // An expiry 1 ms in the past counts as ended, so the getter gives classic again. The
        // stored selected_bg is still wood, so the getter only masks the value and never rewrites
        // it.
        prefs().edit().putLong("trial_wood_expiry", System.currentTimeMillis() - 1).commit();
        assertEquals("classic", DominoSkinPrefs.getSelectedBackground(context));
        assertEquals("wood", prefs().getString("selected_bg", null));
    }

    /** The boards fall back to the classic tile for each name a skin lacks, so each skin holds all 28 faces and its back. */
    @Test
    public void everySkinHasAllItsFacesAndItsBack() {
        Context context = RuntimeEnvironment.getApplication();
        // For each skin, i runs 0 to 28. That gives names such as wood_d0 through wood_d27, then i
        // = 28 gives wood_dback, so there are 29 lookups per skin. getIdentifier answers 0 for a
        // missing drawable, and the name is the failure message.
        for (String skin : new String[]{"color", "wood", "neon"}) {
            for (int i = 0; i <= 28; i++) {
                String name = skin + (i < 28 ? "_d" + i : "_dback");
                assertNotEquals(name, 0, context.getResources().getIdentifier(name, "drawable", context.getPackageName()));
            }
        }
    }
}
