// Stand-in for androidx.fragment's FragmentManager, written from the project's calls: a wrapper over the platform FragmentManager.
package androidx.fragment.app;

/**
 * Carries the activity's platform fragment manager to {@link DialogFragment#show}.
 */
@SuppressWarnings("deprecation")
public class FragmentManager {

    private final android.app.FragmentManager platform;

    FragmentManager(android.app.FragmentManager platform) {
        this.platform = platform;
    }

    android.app.FragmentManager getPlatformManager() {
        return platform;
    }
}
