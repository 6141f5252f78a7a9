// Stand-in for androidx.appcompat's ActionBar, written from the project's calls: a thin wrapper over the platform ActionBar.
package androidx.appcompat.app;

/**
 * Wraps the platform action bar that {@link AppCompatActivity#setSupportActionBar} installed.
 */
public class ActionBar {

    final android.app.ActionBar platform;

    ActionBar(android.app.ActionBar platform) {
        this.platform = platform;
    }

    /** Shows or hides the up arrow; tapping it reaches onOptionsItemSelected as android.R.id.home. */
    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        platform.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }
}
