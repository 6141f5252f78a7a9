// Plain stand-in for the Google Mobile Ads SDK class InitializationStatus (not the real service), written from the project's calls.
package com.google.android.gms.ads.initialization;

/** Carries nothing: the project only waits for initialization to complete. */
public class InitializationStatus {
}
