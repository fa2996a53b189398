package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.api.Api;

/**
 * Stand-in for Play services' listener registration, with the members that mk calls: the
 * register and the unregister call.
 */
public class RegistrationMethods {
    public final RegisterListenerMethod<Api.Client> register;
    public final UnregisterListenerMethod<Api.Client> unregister;

    public RegistrationMethods(RegisterListenerMethod<Api.Client> register, UnregisterListenerMethod<Api.Client> unregister) {
        this.register = register;
        this.unregister = unregister;
    }
}
