package com.google.android.gms.common.api.internal;

import android.os.RemoteException;

import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Stand-in for Play services' unregister-listener call, with the members that mk calls. Its
 * caller hands in the call that unregisters the listener from the client.
 */
public abstract class UnregisterListenerMethod<A> {
    private final ListenerHolder.ListenerKey<?> key;

    protected UnregisterListenerMethod(ListenerHolder.ListenerKey<?> key) {
        this.key = key;
    }

    /** The listener's key, or null. */
    public ListenerHolder.ListenerKey<?> getListenerKey() {
        return key;
    }

    public abstract void unregisterListener(A client, TaskCompletionSource<Void> completer) throws RemoteException;
}
