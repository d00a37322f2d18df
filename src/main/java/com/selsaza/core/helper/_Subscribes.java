/*
 * Runs a Subscriber's doInBackground on a shared cached thread pool, then posts its value to
 * onComplete, or anything it throws to onError, on the main looper. The optional Activity lets the
 * main-thread step skip both callbacks once that activity is finishing.
 */
package com.selsaza.core.helper;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.selsaza.core.debug.LogUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs doInBackground on a background thread, then onComplete or onError on the main thread. */
public class _Subscribes {

    public abstract static class Subscriber<T> {
        public abstract T doInBackground() throws Exception;

        public abstract void onComplete(T t);

        /**
         * By default an error is only logged.
         */
        public void onError(Throwable e) {
            LogUtil.e(e);
        }
    }

    /**
     * One pool is shared by every call; a cached pool reuses idle threads and starts new ones as
     * needed, so concurrent subscriptions do not wait for each other.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public static <T> void subscribe(final Subscriber<T> subscriber) {
        subscribe(subscriber, null);
    }

    /** As subscribe(subscriber), but the answer is dropped once the activity is finishing. */
    public static <T> void subscribe(final Subscriber<T> subscriber, final Activity activity) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final T t = subscriber.doInBackground();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The finishing check runs on the main thread when the result is
                            // delivered, not when the work started.
                            if (activity == null || !activity.isFinishing()) subscriber.onComplete(t);
                        }
                    });
                } catch (final Throwable e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (activity == null || !activity.isFinishing()) subscriber.onError(e);
                        }
                    });
                }
            }
        });
    }
}
