package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's ad request and its Builder, with the members that the app calls.
 */
public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
