package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' API, with the type that mk calls: Client is an API client, handed
 * in by mk's caller.
 */
public class Api {

    public interface Client {
    }
}
