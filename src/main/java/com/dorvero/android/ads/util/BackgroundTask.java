package com.dorvero.android.ads.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * The SDK's small background task. Not an AsyncTask: every task runs at once on a shared cached
 * thread pool, so a long polling task (the quartile tasks) never holds up the others, and execute
 * may be called from any thread. onPostExecute runs on the main Looper unless the task was
 * cancelled.
 */
public abstract class BackgroundTask {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "vmax-task");
            t.setDaemon(true);
            return t;
        }
    });

    private volatile boolean cancelled;
    private volatile boolean finished;
    private volatile Future future;

    /** Runs on a worker thread with the very array given to execute. */
    protected abstract Object doInBackground(Object... params);

    /** Runs on the main thread with doInBackground's result, unless the task was cancelled. */
    protected void onPostExecute(Object result) {
    }

    /**
     * Starts the task. If doInBackground throws, the exception is logged and onPostExecute is not
     * called.
     */
    public final BackgroundTask execute(final Object... params) {
        future = EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                final Object result;
                try {
                    result = doInBackground(params);
                } catch (Throwable e) {
                    finished = true;
                    Log.e("vmax", "Background task failed", e);
                    return;
                }
                if (cancelled) {
                    finished = true;
                    return;
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        finished = true;
                        if (!cancelled) {
                            onPostExecute(result);
                        }
                    }
                });
            }
        });
        return this;
    }

    /**
     * Marks the task cancelled (doInBackground should poll isCancelled) and, with
     * mayInterruptIfRunning, interrupts its thread. Returns false if it was already cancelled or
     * had finished.
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        boolean wasLive = !cancelled && !finished;
        cancelled = true;
        Future f = future;
        if (f != null) {
            f.cancel(mayInterruptIfRunning);
        }
        return wasLive;
    }

    public final boolean isCancelled() {
        return cancelled;
    }
}
