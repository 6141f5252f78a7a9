/*
 * Every test class extends this base, so the reset below runs before each test, and tests call
 * idle after actions because Robolectric's paused main looper leaves posted work waiting until it
 * is run.
 */
package com.dralavo.dominoes;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Base of the app's tests: gives Robolectric's MediaPlayer media info for the raw sounds, and
 * clears what lives in static state across tests (the shared database, test purchases, the ad
 * cooldown).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @Before
    public void resetSharedState() {
        // A 50 ms duration with no preparation delay lets the app's sounds prepare and play in
        // tests.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(50, 0));
        FirebaseDatabase.getInstance().getReference().removeValue();
        BillingClient.clearTestPurchases();
        MenuActivity.lastFullScreenAdTime = 0;
        // Runs what the resets posted before the test begins.
        idle();
    }

    /** Runs everything posted to the main looper, including what those tasks post. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
