// Stand-in for androidx.fragment's DialogFragment, written from the project's calls: the platform DialogFragment does the work.
package androidx.fragment.app;

import android.content.Context;

/**
 * The platform dialog fragment, shown through the support fragment manager. Lifecycle callbacks,
 * getDialog, dismiss, getActivity and getView are the platform's.
 */
@SuppressWarnings("deprecation")
public class DialogFragment extends android.app.DialogFragment {

    /** Adds this fragment under the tag; like the platform show, the transaction runs on the next main-loop pass. */
    public void show(FragmentManager manager, String tag) {
        show(manager.getPlatformManager(), tag);
    }

    /** The attached context, or IllegalStateException when the fragment is not attached. */
    public final Context requireContext() {
        Context context = getContext();
        if (context == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to a context.");
        }
        return context;
    }
}
