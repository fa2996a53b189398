package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' API, under the names mk calls: c is an API client, handed in by
 * mk's caller.
 */
public class a_2 {

    public interface c {
    }
}
