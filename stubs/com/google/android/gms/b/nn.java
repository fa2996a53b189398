package com.google.android.gms.b;

import com.google.android.gms.c.b;

/**
 * Stand-in for Play services' register-listener call, under the names mk calls. Its caller hands
 * in the call that registers the listener on the client.
 */
public abstract class nn<A> {
    private final nl.a_2<?> key;

    protected nn(nl.a_2<?> key) {
        this.key = key;
    }

    /** The listener's key, or null. */
    public nl.a_2<?> a() {
        return key;
    }

    public abstract void a(A client, b<Void> completer);
}
