/*
 * Defines queued API tasks, each carrying a client key in a and a task type in b. RegistrationTask
 * runs the subclass body b(client) and turns failures into an exception on its
 * TaskCompletionSource. A DeadObjectException fails the task and is rethrown, while other
 * RemoteExceptions only fail it. Subclass b registers a listener and records its register and
 * unregister methods under the client key in the shared registrations array. Subclass c removes
 * that record and unregisters, or fails the task when no record exists.
 */
package com.google.android.gms.b;

import android.os.DeadObjectException;
import android.os.RemoteException;
import android.support.v4.util.ArrayMap;
import android.util.Log;
import android.util.SparseArray;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.common.api.internal.RegisterListenerMethod;
import com.google.android.gms.common.api.internal.RegistrationMethods;
import com.google.android.gms.common.api.internal.UnregisterListenerMethod;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.Map;

public abstract class mk
{
  public final int a;
  public final int b;

  public mk(int clientKey, int taskType)
  {
    this.a = clientKey;
    this.b = taskType;
  }

  public boolean a()
  {
    return true;
  }

  public void a(SparseArray<nv> taskGroups)
  {
  }

  public abstract void a(Api.Client client) throws DeadObjectException;

  public abstract void a(Status status);

  private static abstract class RegistrationTask extends mk
  {
    protected final TaskCompletionSource<Void> completer;
    protected final SparseArray<Map<ListenerHolder.ListenerKey<?>, RegistrationMethods>> registrations;

    public RegistrationTask(int clientKey, int taskType, TaskCompletionSource<Void> completer, SparseArray<Map<ListenerHolder.ListenerKey<?>, RegistrationMethods>> registrations)
    {
      super(clientKey, taskType);
      this.registrations = registrations;
      this.completer = completer;
    }

    private void a(RemoteException e)
    {
      // Routes through a(Status), so the completer fails with an ApiException carrying the remote
      // exception's message.
      a(new Status(8, e.getLocalizedMessage(), null));
    }

    /**
     * Completes the task with Status.RESULT_DEAD_CLIENT and reports it as handled.
     */
    @Override
    public boolean a()
    {
      completer.setException(new ApiException(Status.RESULT_DEAD_CLIENT));
      return true;
    }

    protected abstract void b(Api.Client client) throws RemoteException;

    @Override
    public void a(SparseArray<nv> taskGroups)
    {
    }

    @Override
    public void a(Status status)
    {
      completer.setException(new ApiException(status));
    }

    @Override
    public final void a(Api.Client client) throws DeadObjectException
    {
      try
      {
    	  b(client);
      }
      catch (DeadObjectException e)
      {
        // DeadObjectException extends RemoteException, so it is caught first; it fails the task
        // and is rethrown, while other remote failures stop here.
        a(e);
        throw e;
      }
      catch (RemoteException e) {
        a(e);
      }
    }
  }

  public static final class b extends mk.RegistrationTask
  {
    public final RegisterListenerMethod<Api.Client> e;
    public final UnregisterListenerMethod<Api.Client> f;

    public b(int clientKey, RegistrationMethods registration, TaskCompletionSource<Void> completer, SparseArray<Map<ListenerHolder.ListenerKey<?>, RegistrationMethods>> registrations)
    {
      super(clientKey, 3, completer, registrations);
      e = registration.register;
      f = registration.unregister;
    }

    @Override
    public void b(Api.Client client) throws RemoteException
    {
      // The listener is registered before the bookkeeping, so a RemoteException here leaves
      // registrations unchanged.
      e.registerListener(client, completer);
      Map<ListenerHolder.ListenerKey<?>, RegistrationMethods> m = registrations.get(a);
      if (m == null) {
        // The per-client map is created lazily on the first registration for this client key.
        m = new ArrayMap<>(1);
        registrations.put(a, m);
      }
      Log.d("reg", "registered: " + e.getListenerKey());
      if ( e.getListenerKey() != null)
      {
        // A null listener key still registers the listener but stores no record, so c cannot later
        // match it for unregistering.
        m.put( e.getListenerKey(), new RegistrationMethods(e, f));
      }
    }
  }

  public static final class c extends mk.RegistrationTask
  {
    public final UnregisterListenerMethod<Api.Client> e;

    public c(int clientKey, UnregisterListenerMethod<Api.Client> unregisterHolder, TaskCompletionSource<Void> completer, SparseArray<Map<ListenerHolder.ListenerKey<?>, RegistrationMethods>> registrations)
    {
      super(clientKey, 4, completer, registrations);
      this.e = unregisterHolder;
    }

    @Override
    public void b(Api.Client client) throws RemoteException
    {
      Map<ListenerHolder.ListenerKey<?>, RegistrationMethods> m = registrations.get(a);
      // Both a map for this client key and a non-null listener key are needed. Removing a key
      // absent from an existing map still goes on to unregisterListener.
      if ((m != null) && (e.getListenerKey() != null))
      {
        m.remove(e.getListenerKey());
        e.unregisterListener(client, completer);
      }
      else
      {
        Log.wtf("UnregisterListenerTask", "Received call to unregister a listener without a matching registration call.", new Exception());
        completer.setException(new ApiException(Status.c_3));
      }
    }
  }
}
