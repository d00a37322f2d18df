package com.selsaza.core.helper;

import android.os.Handler;
import android.os.Looper;

import com.selsaza.core.debug.LogUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs doInBackground on a background thread, then onComplete or onError on the main thread. */
public class _Subscribes {

    public interface Subscriber<T> {
        T doInBackground() throws Exception;

        void onComplete(T t);

        default void onError(Throwable e) {
            LogUtil.e(e);
        }
    }

    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public static <T> void subscribe(final Subscriber<T> subscriber) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final T t = subscriber.doInBackground();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            subscriber.onComplete(t);
                        }
                    });
                } catch (final Throwable e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            subscriber.onError(e);
                        }
                    });
                }
            }
        });
    }
}
