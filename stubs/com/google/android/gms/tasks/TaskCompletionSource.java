package com.google.android.gms.tasks;

/**
 * Stand-in for Play services' task completion source, with the member that mk calls: a task
 * completes once.
 */
public class TaskCompletionSource<T> {
    private Exception exception;

    /** Fails the task. */
    public void setException(Exception exception) {
        if (this.exception != null)
            throw new IllegalStateException("Task is already complete.", this.exception);
        this.exception = exception;
    }
}
