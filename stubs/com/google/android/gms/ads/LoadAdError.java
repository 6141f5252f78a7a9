// Plain stand-in for the Google Mobile Ads SDK class LoadAdError (not the real service), written from the project's calls.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
