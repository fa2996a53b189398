package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' API exception: a failure with its status.
 */
public class ApiException extends Exception {

    public ApiException(Status status) {
        super(String.valueOf(status));
    }
}
