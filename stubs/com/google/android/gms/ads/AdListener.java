package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's ad listener, with the members that the app calls.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
