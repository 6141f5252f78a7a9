// Stand-in for androidx.activity's OnBackPressedCallback, written from the project's calls.
package androidx.activity;

/**
 * One handler for back presses, registered with an {@link OnBackPressedDispatcher}. Only an
 * enabled callback is offered a back press.
 */
public abstract class OnBackPressedCallback {

    private boolean enabled;

    public OnBackPressedCallback(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Called for a back press when this is the most recently added enabled callback. */
    public abstract void handleOnBackPressed();
}
