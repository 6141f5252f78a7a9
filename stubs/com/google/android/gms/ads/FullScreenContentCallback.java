// Plain stand-in for the Google Mobile Ads SDK class FullScreenContentCallback (not the real service), written from the project's calls.
package com.google.android.gms.ads;

/** Every method is optional; the project overrides the ones it needs. */
public abstract class FullScreenContentCallback {

    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }
}
