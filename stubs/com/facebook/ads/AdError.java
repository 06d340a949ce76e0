package com.facebook.ads;

/**
 * Stand-in for Facebook Audience Network's AdError (not served here). The interstitial stand-in
 * always loads, so none is ever made; it is the type of InterstitialAdListener.onError.
 */
public class AdError {
    private String errorMessage;

    public String getErrorMessage() {
        return errorMessage;
    }
}
