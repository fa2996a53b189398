package com.google.android.gms.c;

/**
 * Stand-in for Play services' task completion source, under the names mk calls: a task completes
 * once.
 */
public class b<T> {
    private Exception exception;

    /** Fails the task. */
    public void a(Exception exception) {
        if (this.exception != null)
            throw new IllegalStateException("Task is already complete.", this.exception);
        this.exception = exception;
    }
}
