// Stand-in for androidx.activity's OnBackPressedDispatcher, written from the project's calls.
package androidx.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands a back press to the most recently added enabled callback. When no callback is enabled,
 * the fallback given by the activity runs instead, which is the platform's default back handling.
 */
public final class OnBackPressedDispatcher {

    private final Runnable fallback;
    private final List<OnBackPressedCallback> callbacks = new ArrayList<>();

    public OnBackPressedDispatcher(Runnable fallback) {
        this.fallback = fallback;
    }

    /**
     * The owner is the activity that registers the callback. The dispatcher belongs to that same
     * activity, so the callback lives exactly as long as the activity does.
     */
    public void addCallback(Activity owner, OnBackPressedCallback callback) {
        if (owner == null || callback == null) {
            throw new IllegalArgumentException("owner and callback must not be null");
        }
        // The callback is kept whatever the owner's lifecycle state. In androidx, a callback added
        // with an owner is offered back presses only while that owner is started.
        callbacks.add(callback);
    }

    /** Delivers one back press: newest enabled callback first, otherwise the fallback. */
    public void onBackPressed() {
        for (int i = callbacks.size() - 1; i >= 0; i--) {
            OnBackPressedCallback callback = callbacks.get(i);
            if (callback.isEnabled()) {
                callback.handleOnBackPressed();
                return;
            }
        }
        if (fallback != null) {
            fallback.run();
        }
    }
}
