package com.selsaza.core.network;

import com.selsaza.core.interfaces.IHttpResult;
import com.selsaza.core.interfaces.IPageData;

import java.io.IOException;

/**
 * Builds each request as an HttpRequest (parameters, refresh flag, page), runs it through the
 * subclass and reports it to the hooks, then to the listener. A request asks for page
 * HttpRequest.getNextPage(); on success that page becomes its currentPage.
 */
public abstract class _BaseRequestData<Id, T> {

    private final Id id;
    private OnHttpLoadingListener<Id, IHttpResult<T>> listener;
    private HttpRequest request;
    private int loadingCount;
    private Object lastData;
    private int lastPage;

    public _BaseRequestData(Id id) {
        this.id = id;
    }

    public void _setOnLoadingListener(OnHttpLoadingListener<Id, IHttpResult<T>> listener) {
        this.listener = listener;
    }

    /** First page with these parameters. */
    public void _refreshData(Object... params) {
        load(params, true);
    }

    /** Next page with these parameters. */
    public void _loadData(Object... params) {
        load(params, false);
    }

    /** Repeats the last request (refresh or next page as it was). */
    public void _reLoadData() {
        _reLoadData(request == null || request.isRefresh);
    }

    /** The last parameters again, as a refresh (first page) or as the next page. */
    public void _reLoadData(boolean isRefresh) {
        load(request == null ? new Object[0] : request.requestParam, isRefresh);
    }

    public boolean _isLoading() {
        return loadingCount > 0;
    }

    /** The last request, or null before the first one. */
    public HttpRequest _getRequestParams() {
        return request;
    }

    /** False once the last loaded page is IPageData without a next page. */
    public boolean hasMoreData() {
        return !(lastData instanceof IPageData) || ((IPageData) lastData).hasNextPage(lastPage);
    }

    /** The page the request being built asks for (1 on a refresh). */
    protected int _getNextPage() {
        return request.getNextPage();
    }

    protected void __onStart(Id id, HttpRequest request) {
    }

    protected void __onError(Id id, HttpRequest request, IHttpResult<T> result, boolean isServerError, String message) {
    }

    protected void __onComplete(Id id, HttpRequest request, IHttpResult<T> result) {
    }

    /** Builds and starts the request: calls _onStart once it is built, later _onResult or _onFailure. */
    abstract void __request(Id id, HttpRequest request);

    /** true when results must be dropped (their owner is gone) */
    boolean __isDestroyed() {
        return false;
    }

    private void load(Object[] params, boolean isRefresh) {
        HttpRequest newRequest = new HttpRequest();
        newRequest.requestParam = params;
        newRequest.isRefresh = isRefresh;
        newRequest.currentPage = request == null ? -1 : request.currentPage;
        request = newRequest;
        __request(id, newRequest);
    }

    void _onStart(HttpRequest request) {
        loadingCount++;
        __onStart(id, request);
        if (listener != null) listener.onLoadStart(id, request);
    }

    void _onResult(HttpRequest request, IHttpResult<T> result) {
        loadingCount--;
        if (__isDestroyed()) return;
        if (result == null || !result.isSuccess()) {
            error(request, result, result != null, result == null ? "没有返回数据" : result.getMessage());
            if (result != null) __onComplete(id, request, result);   // the hook sees every answer, failed ones too
            return;
        }
        request.currentPage = request.getNextPage();
        lastData = result.getData();
        lastPage = request.currentPage;
        __onComplete(id, request, result);
        if (listener != null) listener.onLoadComplete(id, request, result);
    }

    void _onFailure(HttpRequest request, Throwable e) {
        loadingCount--;
        if (__isDestroyed()) return;
        error(request, null, false, e instanceof IOException ? "网络连接失败，请稍后重试"
                : e.getMessage() != null ? e.getMessage() : e.toString());
    }

    private void error(HttpRequest request, IHttpResult<T> result, boolean isServerError, String message) {
        __onError(id, request, result, isServerError, message);
        if (listener != null) listener.onLoadError(id, request, result, isServerError, message);
    }
}
