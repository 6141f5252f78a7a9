// Plain stand-in for the Google Mobile Ads SDK class RewardItem (not the real service), written from the project's calls.
package com.google.android.gms.ads.rewarded;

/** The reward a rewarded ad reports once it has been watched. */
public class RewardItem {
}
