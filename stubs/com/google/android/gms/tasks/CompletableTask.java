// Stand-in for Google Play services Tasks (the stand-ins' own implementation): runs its work on the main looper,
// completes with the work's result or exception, and calls every listener added, also those added afterwards.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class CompletableTask<T> extends Task<T> {
    private final List<Runnable> waiting = new ArrayList<>();
    private boolean complete;
    private T result;
    private Exception exception;

    /** A task that runs work on the main looper later: it succeeds with what work returns or fails with what it throws. */
    public static <T> Task<T> later(Callable<T> work) {
        CompletableTask<T> task = new CompletableTask<>();
        post(() -> {
            try {
                task.result = work.call();
            } catch (Exception e) {
                task.exception = e;
            }
            task.complete = true;
            for (Runnable r : task.waiting) {
                r.run();
            }
            task.waiting.clear();
        });
        return task;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private Task<T> add(Runnable call) {
        if (complete) post(call);
        else waiting.add(call);
        return this;
    }

    @Override
    public boolean isSuccessful() {
        return complete && exception == null;
    }

    @Override
    public boolean isCanceled() {
        return false;
    }

    @Override
    public T getResult() {
        if (!complete) throw new IllegalStateException("Task is not yet complete");
        if (exception != null) throw new RuntimeExecutionException(exception);
        return result;
    }

    @Override
    public Exception getException() {
        return exception;
    }

    @Override
    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        return add(() -> listener.onComplete(this));
    }

    @Override
    public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
        // activity is ignored, so the listener is not dropped when the activity stops, unlike Play
        // services.
        return addOnCompleteListener(listener);
    }

    @Override
    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        return add(() -> {
            if (exception == null) listener.onSuccess(result);
        });
    }

    @Override
    public Task<T> addOnFailureListener(OnFailureListener listener) {
        return add(() -> {
            if (exception != null) listener.onFailure(exception);
        });
    }
}
