// Stands in for com.google.android.gms.tasks.Task (play-services-tasks): a task that is already
// complete, with a result or a failure; listeners run on the main thread, as with the real one.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public abstract class Task<TResult> {
    public abstract boolean isSuccessful();

    public abstract TResult getResult();

    public abstract Exception getException();

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        return this;
    }
}
