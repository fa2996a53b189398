package com.google.android.gms.b;

import android.util.SparseArray;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.a_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;

/** Job 16: the listener tasks of mk. */
@RunWith(RobolectricTestRunner.class)
public class mkTest {
    private final a_2.c client = new a_2.c() {
    };
    private final List<Object> calls = new ArrayList<>();
    private final List<Exception> failures = new ArrayList<>();
    private com.google.android.gms.c.b<Void> completer = completer();

    private com.google.android.gms.c.b<Void> completer() {
        return new com.google.android.gms.c.b<Void>() {
            @Override
            public void a(Exception exception) {
                super.a(exception);
                failures.add(exception);
            }
        };
    }
    private final SparseArray<Map<nl.a_2<?>, no>> registrations = new SparseArray<>();

    private nn<a_2.c> register(nl.a_2<?> key) {
        return new nn<a_2.c>(key) {
            @Override
            public void a(a_2.c c, com.google.android.gms.c.b<Void> d) {
                calls.add("register");
                assertSame(client, c);
                assertSame(completer, d);
            }
        };
    }

    private nw<a_2.c> unregister(nl.a_2<?> key) {
        return new nw<a_2.c>(key) {
            @Override
            public void a(a_2.c c, com.google.android.gms.c.b<Void> d) {
                calls.add("unregister");
                assertSame(client, c);
            }
        };
    }

    @Test
    public void registerRecordsTheListenerAndUnregisterRemovesIt() throws Exception {
        nl.a_2<Object> key = new nl.a_2<>();
        nn<a_2.c> registerHolder = register(key);
        nw<a_2.c> unregisterHolder = unregister(key);
        new mk.b(5, new no(registerHolder, unregisterHolder), completer, registrations).a(client);
        no recorded = registrations.get(5).get(key);
        assertSame(registerHolder, recorded.a);
        assertSame(unregisterHolder, recorded.b);

        new mk.c(5, unregisterHolder, completer, registrations).a(client);
        assertTrue(registrations.get(5).isEmpty());
        assertEquals(2, calls.size());
        assertTrue(failures.isEmpty());
    }

    @Test
    public void aHolderWithoutAKeyRunsButIsNotRecorded() throws Exception {
        new mk.b(5, new no(register(null), unregister(null)), completer, registrations).a(client);
        assertEquals(1, calls.size());
        assertTrue(registrations.get(5).isEmpty());
    }

    @Test
    public void unregisterWithoutARegistrationFailsTheTask() throws Exception {
        new mk.c(5, unregister(new nl.a_2<>()), completer, registrations).a(client);
        completer = completer();
        new mk.b(6, new no(register(null), unregister(null)), completer, registrations).a(client);
        new mk.c(6, unregister(null), completer, registrations).a(client);
        assertEquals(2, failures.size());
        for (Exception failure : failures)
            assertEquals(String.valueOf(Status.c_3), failure.getMessage());
        assertEquals(1, calls.size());
    }

    @Test
    public void aCompletesTheTaskWithItsStatus() {
        assertTrue(new mk.c(5, unregister(null), completer, registrations).a());
        assertEquals(String.valueOf(Status.e), failures.get(0).getMessage());
    }
}
