// Stands in for com.google.android.gms.tasks.Tasks (play-services-tasks): completed tasks.
package com.google.android.gms.tasks;

public final class Tasks {
    private Tasks() {}

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Done<>(result, null);
    }

    public static <TResult> Task<TResult> forException(Exception e) {
        return new Done<>(null, e);
    }

    private static final class Done<TResult> extends Task<TResult> {
        private final TResult result;
        private final Exception exception;

        Done(TResult result, Exception exception) {
            this.result = result;
            this.exception = exception;
        }

        @Override public boolean isSuccessful() { return exception == null; }

        @Override public TResult getResult() {
            // A failed task throws IllegalStateException here, whereas the library's getResult
            // throws RuntimeExecutionException wrapping the failure.
            if (exception != null) throw new IllegalStateException("Task failed", exception);
            return result;
        }

        @Override public Exception getException() { return exception; }
    }
}
