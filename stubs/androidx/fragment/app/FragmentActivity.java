// Stand-in for androidx.fragment's FragmentActivity, written from the project's calls: fragments are the platform's.
package androidx.fragment.app;

import android.app.Activity;

/**
 * An Activity whose support fragment manager wraps the platform fragment manager.
 */
@SuppressWarnings("deprecation")
public class FragmentActivity extends Activity {

    private FragmentManager supportFragmentManager;

    public FragmentManager getSupportFragmentManager() {
        if (supportFragmentManager == null) {
            supportFragmentManager = new FragmentManager(getFragmentManager());
        }
        return supportFragmentManager;
    }
}
