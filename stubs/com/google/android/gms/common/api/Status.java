package com.google.android.gms.common.api;

import android.app.PendingIntent;

/**
 * Stand-in for Play services' status, with the members that mk calls: a status code, its message and
 * an optional resolution.
 */
public final class Status {
    /** The task's client was gone. */
    public static final Status RESULT_DEAD_CLIENT = new Status(18, "Dead client.", null);
    /** A listener was unregistered without a registration. */
    public static final Status c_3 = new Status(4002, "Listener not registered.", null);

    private final int code;
    private final String message;

    public Status(int code, String message, PendingIntent resolution) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return code + ": " + message;
    }
}
