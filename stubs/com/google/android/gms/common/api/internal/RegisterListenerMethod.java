package com.google.android.gms.common.api.internal;

import android.os.RemoteException;

import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Stand-in for Play services' register-listener call, with the members that mk calls. Its caller
 * hands in the call that registers the listener on the client.
 */
public abstract class RegisterListenerMethod<A> {
    private final ListenerHolder.ListenerKey<?> key;

    protected RegisterListenerMethod(ListenerHolder.ListenerKey<?> key) {
        this.key = key;
    }

    /** The listener's key, or null. */
    public ListenerHolder.ListenerKey<?> getListenerKey() {
        return key;
    }

    public abstract void registerListener(A client, TaskCompletionSource<Void> completer) throws RemoteException;
}
