package com.google.android.gms.b;

import com.google.android.gms.common.api.a_2;

/**
 * Stand-in for Play services' listener registration, under the names mk calls: the register
 * holder a and the unregister holder b.
 */
public class no {
    public final nn<a_2.c> a;
    public final nw<a_2.c> b;

    public no(nn<a_2.c> register, nw<a_2.c> unregister) {
        this.a = register;
        this.b = unregister;
    }
}
