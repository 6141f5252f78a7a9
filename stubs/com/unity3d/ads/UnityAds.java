// Plain stand-in for the Unity Ads class UnityAds (not the real service), written from the project's calls.
package com.unity3d.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Initialization completes on the main looper; isInitialized() turns true then. */
public class UnityAds {

    private static volatile boolean initialized;

    private UnityAds() {
    }

    public static void initialize(Context context, String gameId, boolean testMode) {
        // gameId and testMode are ignored and initialization never fails in this stub, unlike
        // Unity Ads, which contacts its service.
        new Handler(Looper.getMainLooper()).post(() -> initialized = true);
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
