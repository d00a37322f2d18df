/*
 * Loads through RxJava 1 for _BaseRequestData. __request asks getHttpParams for an Observable,
 * reports the start, subscribes on the io scheduler and posts the first item, the error or an
 * empty completion to the main thread as _onResult or _onFailure. The owner passed to the
 * constructor, if any, decides __isDestroyed, which the base class checks before reporting.
 */
package com.selsaza.core.network;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.selsaza.core.interfaces.IHttpResult;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * Runs the Observable of getHttpParams on the io scheduler and hands its result to the main
 * thread. Results that arrive after the owning Activity or Fragment is destroyed are dropped.
 */
public abstract class _BaseRetrofitLoadData<Id, T> extends _BaseRequestData<Id, T> {

    private Activity activity;
    private Fragment fragment;

    public _BaseRetrofitLoadData(Id id) {
        super(id);
    }

    public _BaseRetrofitLoadData(Id id, Activity activity) {
        super(id);
        this.activity = activity;
    }

    public _BaseRetrofitLoadData(Id id, Fragment fragment) {
        super(id);
        this.fragment = fragment;
    }

    protected abstract Observable<IHttpResult<T>> getHttpParams(Id id, Object[] params);

    /**
     * Unchecked cast with no runtime check here: the Observable must really emit IHttpResult<T>.
     */
    @SuppressWarnings("unchecked")
    protected Observable<IHttpResult<T>> cast(Observable<?> observable) {
        return (Observable<IHttpResult<T>>) observable;
    }

    @Override
    void __request(Id id, final HttpRequest request) {
        Observable<IHttpResult<T>> observable = getHttpParams(id, request.requestParam);
        // Started before the null check, so the failure below also goes through _onFailure and the
        // base class's loading count comes back down.
        _onStart(request);
        if (observable == null) {
            _onFailure(request, new IllegalStateException("no request for " + id));
            return;
        }
        final Handler main = new Handler(Looper.getMainLooper());
        observable.subscribeOn(Schedulers.io()).subscribe(new Subscriber<IHttpResult<T>>() {
            // Only the first event is passed on: later items, or an error after an item, are
            // ignored. A completion with no item delivers null, which the base class reports as a
            // failed load with a null result.
            private boolean delivered;

            @Override
            public void onNext(final IHttpResult<T> result) {
                if (delivered) return;
                delivered = true;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        _onResult(request, result);
                    }
                });
            }

            @Override
            public void onError(final Throwable e) {
                if (delivered) return;
                delivered = true;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        _onFailure(request, e);
                    }
                });
            }

            @Override
            public void onCompleted() {
                if (!delivered) onNext(null);
            }
        });
    }

    @Override
    boolean __isDestroyed() {
        if (activity != null) {
            // Activity.isDestroyed exists only from API 17; older versions fall back to
            // isFinishing.
            return Build.VERSION.SDK_INT >= 17 ? activity.isDestroyed() : activity.isFinishing();
        }
        // A fragment counts as gone once it has no activity; with no owner set, results are always
        // delivered.
        return fragment != null && fragment.getActivity() == null;
    }
}
