// Plain stand-in for the Google Mobile Ads SDK interface OnUserEarnedRewardListener (not the real service), written from the project's calls.
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}
