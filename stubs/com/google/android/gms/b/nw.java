package com.google.android.gms.b;

import com.google.android.gms.c.b;

/**
 * Stand-in for Play services' unregister-listener call, under the names mk calls. Its caller hands
 * in the call that unregisters the listener from the client.
 */
public abstract class nw<A> {
    private final nl.a_2<?> key;

    protected nw(nl.a_2<?> key) {
        this.key = key;
    }

    /** The listener's key, or null. */
    public nl.a_2<?> a() {
        return key;
    }

    public abstract void a(A client, b<Void> completer);
}
