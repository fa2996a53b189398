package com.google.android.gms.b;

/**
 * Stand-in for Play services' listener holder, under the names mk calls: a_2 is a listener's key,
 * equal only to itself.
 */
public class nl<L> {

    public static final class a_2<L> {
    }
}
