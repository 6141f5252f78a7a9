/*
 * Starts each of the two screens twice, fresh each time, so the on-screen back view and the system
 * back key are each checked on a screen that is not already closing.
 */
package com.dralavo.dominoes;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;

import com.dralavo.dominoes.free.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

/**
 * The about and thank-you screens close on their back button and on the system back key.
 */
public class AboutTest extends AppTest {

    private static Activity start(Class<? extends Activity> type) {
        Activity activity = Robolectric.buildActivity(type).setup().get();
        idle();
        // A screen already finishing at start would make the later isFinishing checks pass for
        // nothing.
        assertFalse(activity.isFinishing());
        return activity;
    }

    @Test
    public void backClosesAboutAndThankYou() {
        for (Class<? extends Activity> type
                : List.of(AboutMenuActivity.class, ThankYouMenuActivity.class)) {
            Activity tapped = start(type);
            tapped.findViewById(R.id.back).performClick();
            assertTrue(tapped.isFinishing());
            Activity keyed = start(type);
            // The up event is sent too, as the default back handling of an Activity acts on the
            // key's release.
            keyed.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            keyed.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            assertTrue(keyed.isFinishing());
        }
    }
}
