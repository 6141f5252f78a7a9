// Plain stand-in for the Google Mobile Ads SDK interface OnInitializationCompleteListener (not the real service), written from the project's calls.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
