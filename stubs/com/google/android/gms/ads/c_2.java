package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's ad request and its builder a_2, under the names the app calls.
 */
public class c_2 {

    public static class a_2 {
        public c_2 a() {
            return new c_2();
        }
    }
}
