package com.google.android.gms.ads.rewarded;

/** Stand-in for AdMob's RewardItem (play-services-ads, not served here): the reward a watched ad gives. */
public final class RewardItem {

    RewardItem() {
    }
}
