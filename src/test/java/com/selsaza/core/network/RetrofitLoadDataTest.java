/*
 * Checks the request lifecycle of _BaseRetrofitLoadData with a subclass that answers each request
 * with a preset Observable and logs every hook and listener call. The expected order is build,
 * __onStart, onLoadStart, and then, after the Observable completes, __onComplete and
 * onLoadComplete. A failed result or an exception goes through __onError and onLoadError instead.
 * Results arrive only when the main looper is idled, so finish polls until loading ends. A load
 * tied to an Activity must drop its result once that Activity is destroyed.
 */
package com.selsaza.core.network;

import android.app.Activity;
import android.os.Looper;

import com.selsaza.core.interfaces.IHttpResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.Observable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RetrofitLoadDataTest {

    /**
     * Minimal IHttpResult whose code follows the success flag: "200" when it succeeds and "500"
     * when it fails.
     */
    static class Result implements IHttpResult<String> {
        final boolean success; final String data, message;
        Result(boolean success, String data, String message) { this.success = success; this.data = data; this.message = message; }
        public boolean isSuccess() { return success; }
        public String getData() { return data; }
        public String getMessage() { return message; }
        public String getCode() { return success ? "200" : "500"; }
    }

    /** Answers with the given observable and records hooks and listener calls in order. */
    static class Load extends _BaseRetrofitLoadData<String, String> implements OnHttpLoadingListener<String, IHttpResult<String>> {
        /**
         * calls gets one entry per event, but args gets none for the build entry. So args index n
         * matches calls index n+1, and args.get(0) belongs to __onStart.
         */
        final List<String> calls = new ArrayList<>();
        final List<Object[]> args = new ArrayList<>();
        /**
         * Set before each load and returned unchanged by getHttpParams through cast.
         */
        Observable<?> answer;

        /**
         * Registers itself as the loading listener, so listener calls land in the same log as the
         * hooks.
         */
        Load() { super("api"); _setOnLoadingListener(this); }
        Load(Activity activity) { super("api", activity); _setOnLoadingListener(this); }

        @Override protected Observable<IHttpResult<String>> getHttpParams(String id, Object[] params) {
            // Logs the id, the params and the page the base class is about to request, so page
            // numbering can be checked.
            calls.add("build " + id + " " + Arrays.toString(params) + " page " + _getNextPage());
            return cast(answer);
        }
        private void record(String name, Object... a) { calls.add(name); args.add(a); }
        @Override protected void __onStart(String id, HttpRequest r) { record("__onStart", id, r); }
        @Override protected void __onError(String id, HttpRequest r, IHttpResult<String> res, boolean server, String msg) { record("__onError", id, r, res, server, msg); }
        @Override protected void __onComplete(String id, HttpRequest r, IHttpResult<String> res) { record("__onComplete", id, r, res); }
        public void onLoadStart(String id, HttpRequest r) { record("onLoadStart", id, r); }
        public void onLoadError(String id, HttpRequest r, IHttpResult<String> res, boolean server, String msg) { record("onLoadError", id, r, res, server, msg); }
        public void onLoadComplete(String id, HttpRequest r, IHttpResult<String> res) { record("onLoadComplete", id, r, res); }
    }

    /**
     * Polls up to 500 times, 10 ms apart (about five seconds), idling the main looper each time so
     * posted results run. It fails if the load is still going.
     */
    static void finish(_BaseRequestData<?, ?> load) throws InterruptedException {
        for (int i = 0; i < 500 && load._isLoading(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(load._isLoading());
    }

    @Test
    public void successReachesHooksThenListenerOnMainThread() throws Exception {
        Load load = new Load();
        Result result = new Result(true, "data", "ok");
        load.answer = Observable.just(result);
        // Building the request and both start calls happen before _refreshData returns. Completion
        // waits for the looper.
        load._refreshData("a", 1);
        assertTrue(load._isLoading());
        assertEquals(Arrays.asList("build api [a, 1] page 1", "__onStart", "onLoadStart"), load.calls);
        finish(load);
        assertEquals(Arrays.asList("build api [a, 1] page 1", "__onStart", "onLoadStart", "__onComplete", "onLoadComplete"), load.calls);
        HttpRequest request = load._getRequestParams();
        assertArrayEquals(new Object[]{"api", request}, load.args.get(1));
        assertArrayEquals(new Object[]{"api", request, result}, load.args.get(2));
        assertArrayEquals(new Object[]{"api", request, result}, load.args.get(3));
        // The varargs are kept as requestParam, and a refresh asks for page 1.
        assertArrayEquals(new Object[]{"a", 1}, request.requestParam);
        assertTrue(request.isRefresh);
        assertEquals(1, request.currentPage);
    }

    @Test
    public void failedResultAndExceptionGoToError() throws Exception {
        Load load = new Load();
        Result failed = new Result(false, null, "密码错误");
        load.answer = Observable.just(failed);
        load._refreshData();
        finish(load);
        HttpRequest request = load._getRequestParams();
        // A failed result is reported with server=true and its own message, and __onComplete still
        // follows the error.
        assertEquals(Arrays.asList("__onStart", "onLoadStart", "__onError", "onLoadError", "__onComplete"), load.calls.subList(1, 6));
        assertArrayEquals(new Object[]{"api", request, failed, true, "密码错误"}, load.args.get(2));
        assertArrayEquals(new Object[]{"api", request, failed, true, "密码错误"}, load.args.get(3));
        // A failed refresh leaves currentPage at -1.
        assertEquals(-1, request.currentPage);

        load.calls.clear(); load.args.clear();
        load.answer = Observable.error(new IOException("refused"));
        load._reLoadData();
        finish(load);
        // For a thrown IOException the log ends at onLoadError, with no __onComplete. The error
        // carries a null result, server=false and the generic network message.
        assertEquals(Arrays.asList("__onStart", "onLoadStart", "__onError", "onLoadError"), load.calls.subList(1, load.calls.size()));
        assertArrayEquals(new Object[]{"api", load._getRequestParams(), null, false, "网络连接失败，请稍后重试"}, load.args.get(3));
    }

    @Test
    public void resultsAfterOwnerDestroyedAreDropped() throws Exception {
        // setup() takes the Activity to resumed. Destroying it before the looper runs must keep
        // the result from both the hooks and the listener.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Load load = new Load(controller.get());
        load.answer = Observable.just(new Result(true, "data", "ok"));
        load._refreshData();
        controller.destroy();
        finish(load);
        // Only build and the two start calls are logged, three entries in all.
        assertEquals(Arrays.asList("__onStart", "onLoadStart"), load.calls.subList(1, 3));
        assertEquals(3, load.calls.size());
    }
}
