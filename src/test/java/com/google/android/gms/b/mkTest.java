/*
 * Drives mk.b and mk.c through their a methods with a stub client. Each test checks what ends up
 * in a shared SparseArray of registrations, keyed first by an int and then by listener key. The
 * register and unregister holders log their calls in calls and assert which client and completion
 * source they receive. The completer overrides setException to collect each failure in failures.
 * Failure messages are compared with String.valueOf of Status constants.
 */
package com.google.android.gms.b;

import android.util.SparseArray;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.common.api.internal.RegisterListenerMethod;
import com.google.android.gms.common.api.internal.RegistrationMethods;
import com.google.android.gms.common.api.internal.UnregisterListenerMethod;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;

/** The listener tasks of mk. */
@RunWith(RobolectricTestRunner.class)
public class mkTest {
    private final Api.Client client = new Api.Client() {
    };
    /**
     * Holds the holder callbacks in order, as the strings "register" and "unregister".
     */
    private final List<Object> calls = new ArrayList<>();
    private final List<Exception> failures = new ArrayList<>();
    /**
     * Register holders read this field at call time, so reassigning it changes the source they
     * expect.
     */
    private TaskCompletionSource<Void> completer = completer();

    private TaskCompletionSource<Void> completer() {
        return new TaskCompletionSource<Void>() {
            @Override
            public void setException(Exception exception) {
                // The failure still completes the task before it is recorded.
                super.setException(exception);
                failures.add(exception);
            }
        };
    }
    /**
     * Every mk.b and mk.c built in a test shares this array. Entries are found by the int passed
     * first, then by listener key.
     */
    private final SparseArray<Map<ListenerHolder.ListenerKey<?>, RegistrationMethods>> registrations = new SparseArray<>();

    private RegisterListenerMethod<Api.Client> register(ListenerHolder.ListenerKey<?> key) {
        return new RegisterListenerMethod<Api.Client>(key) {
            @Override
            public void registerListener(Api.Client c, TaskCompletionSource<Void> d) {
                calls.add("register");
                assertSame(client, c);
                assertSame(completer, d);
            }
        };
    }

    private UnregisterListenerMethod<Api.Client> unregister(ListenerHolder.ListenerKey<?> key) {
        return new UnregisterListenerMethod<Api.Client>(key) {
            @Override
            public void unregisterListener(Api.Client c, TaskCompletionSource<Void> d) {
                calls.add("unregister");
                assertSame(client, c);
            }
        };
    }

    @Test
    public void registerRecordsTheListenerAndUnregisterRemovesIt() throws Exception {
        ListenerHolder.ListenerKey<Object> key = new ListenerHolder.ListenerKey<>();
        RegisterListenerMethod<Api.Client> registerHolder = register(key);
        UnregisterListenerMethod<Api.Client> unregisterHolder = unregister(key);
        // After this call, the same holder objects must be stored under 5 and key.
        new mk.b(5, new RegistrationMethods(registerHolder, unregisterHolder), completer, registrations).a(client);
        RegistrationMethods recorded = registrations.get(5).get(key);
        assertSame(registerHolder, recorded.register);
        assertSame(unregisterHolder, recorded.unregister);

        // Unregistering with the same id and key must leave the map for 5 empty, after one
        // register and one unregister callback and no failure.
        new mk.c(5, unregisterHolder, completer, registrations).a(client);
        assertTrue(registrations.get(5).isEmpty());
        assertEquals(2, calls.size());
        assertTrue(failures.isEmpty());
    }

    @Test
    public void aHolderWithoutAKeyRunsButIsNotRecorded() throws Exception {
        // With a null key the register callback still runs once, yet the map for 5 stays empty.
        new mk.b(5, new RegistrationMethods(register(null), unregister(null)), completer, registrations).a(client);
        assertEquals(1, calls.size());
        assertTrue(registrations.get(5).isEmpty());
    }

    @Test
    public void unregisterWithoutARegistrationFailsTheTask() throws Exception {
        new mk.c(5, unregister(new ListenerHolder.ListenerKey<>()), completer, registrations).a(client);
        // A fresh completer is needed because the first one has already failed, and a
        // TaskCompletionSource can complete only once.
        completer = completer();
        new mk.b(6, new RegistrationMethods(register(null), unregister(null)), completer, registrations).a(client);
        // Unregistering a keyless holder under 6 fails a second time with the same message. No
        // unregister callback runs, so calls holds only the one register.
        new mk.c(6, unregister(null), completer, registrations).a(client);
        assertEquals(2, failures.size());
        for (Exception failure : failures)
            assertEquals(String.valueOf(Status.c_3), failure.getMessage());
        assertEquals(1, calls.size());
    }

    @Test
    public void aCompletesTheTaskWithItsStatus() {
        // The no-argument a must return true and fail the completer with the string form of
        // RESULT_DEAD_CLIENT.
        assertTrue(new mk.c(5, unregister(null), completer, registrations).a());
        assertEquals(String.valueOf(Status.RESULT_DEAD_CLIENT), failures.get(0).getMessage());
    }
}
