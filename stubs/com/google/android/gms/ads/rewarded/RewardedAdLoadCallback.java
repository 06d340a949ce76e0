package com.google.android.gms.ads.rewarded;

/** Stand-in for AdMob's RewardedAdLoadCallback (play-services-ads, not served here). */
public abstract class RewardedAdLoadCallback {

    public void onAdLoaded(RewardedAd rewardedAd) {
    }
}
