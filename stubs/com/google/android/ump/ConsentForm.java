// Plain stand-in for the User Messaging Platform class ConsentForm (not the real service), written from the project's calls.
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class ConsentForm {

    ConsentForm() {
    }

    /** Shows nothing; reports the form dismissed with no error (a null FormError) on the main looper. */
    public void show(Activity activity, OnConsentFormDismissedListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(null));
    }

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
