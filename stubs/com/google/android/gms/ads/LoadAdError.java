package com.google.android.gms.ads;

/**
 * Stand-in for AdMob's LoadAdError (play-services-ads, not served here). The rewarded-ad stand-in
 * always loads, so none is ever made; it is the type of RewardedAdLoadCallback.onAdFailedToLoad.
 */
public class LoadAdError {
    private final String message;

    LoadAdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
