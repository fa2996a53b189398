package com.google.android.gms.b;

/**
 * Stand-in for Play services' task group that mk's tasks may be handed; mk calls none of its
 * members.
 */
public class nv {
}
