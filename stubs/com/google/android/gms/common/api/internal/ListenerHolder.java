package com.google.android.gms.common.api.internal;

/**
 * Stand-in for Play services' listener holder, with the type that mk calls: ListenerKey is a
 * listener's key, equal only to itself.
 */
public class ListenerHolder<L> {

    public static final class ListenerKey<L> {
    }
}
