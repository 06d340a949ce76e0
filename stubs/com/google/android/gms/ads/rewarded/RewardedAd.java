package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

/**
 * Stand-in for AdMob's RewardedAd (play-services-ads, not served here). load always succeeds; show
 * shows no ad and, as a real ad does once the user has watched it, gives the reward. Callbacks are
 * posted on the main looper.
 */
public class RewardedAd {
    private static final Handler main = new Handler(Looper.getMainLooper());

    private RewardedAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, RewardedAdLoadCallback loadCallback) {
        main.post(() -> loadCallback.onAdLoaded(new RewardedAd()));
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        main.post(() -> listener.onUserEarnedReward(new RewardItem()));
    }
}
