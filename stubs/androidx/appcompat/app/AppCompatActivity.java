// Stand-in for androidx.appcompat's AppCompatActivity, written from the project's calls: toolbar and back handling on the platform Activity.
package androidx.appcompat.app;

import android.widget.Toolbar;

import androidx.activity.OnBackPressedDispatcher;
import androidx.fragment.app.FragmentActivity;

/**
 * The support action bar is the platform one: setSupportActionBar installs the toolbar with
 * setActionBar, which needs a theme without a window action bar. A back press goes to the
 * enabled callbacks of {@link #getOnBackPressedDispatcher()} before the platform's default.
 */
public class AppCompatActivity extends FragmentActivity {

    private final OnBackPressedDispatcher onBackPressedDispatcher =
            new OnBackPressedDispatcher(this::onBackPressedByPlatform);
    private ActionBar supportActionBar;

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    /** Null while the window has no action bar. */
    public ActionBar getSupportActionBar() {
        android.app.ActionBar platform = getActionBar();
        if (platform == null) {
            return null;
        }
        if (supportActionBar == null || supportActionBar.platform != platform) {
            supportActionBar = new ActionBar(platform);
        }
        return supportActionBar;
    }

    public OnBackPressedDispatcher getOnBackPressedDispatcher() {
        return onBackPressedDispatcher;
    }

    /**
     * The back key reaches this method, as does a direct call. The dispatcher offers the press to
     * its callbacks and falls back to the platform's handling when none is enabled.
     */
    @Override
    @SuppressWarnings("deprecation")
    public void onBackPressed() {
        onBackPressedDispatcher.onBackPressed();
    }

    @SuppressWarnings("deprecation")
    private void onBackPressedByPlatform() {
        super.onBackPressed();
    }
}
