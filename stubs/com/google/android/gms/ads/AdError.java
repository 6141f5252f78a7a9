// Plain stand-in for the Google Mobile Ads SDK class AdError (not the real service), written from the project's calls.
package com.google.android.gms.ads;

/** Never raised by the stand-in ads, which always load and show. */
public class AdError {
}
