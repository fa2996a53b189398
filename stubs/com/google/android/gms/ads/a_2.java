package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's ad listener, under the names the app calls.
 */
public abstract class a_2 {

    /** An ad was loaded. */
    public void a() {
    }

    /** No ad was loaded, with the error code. */
    public void a(int errorCode) {
    }
}
