package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' API exception, under the name mk calls: a failure with its status.
 */
public class l extends Exception {

    public l(Status status) {
        super(String.valueOf(status));
    }
}
