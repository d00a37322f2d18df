/*
 * Wraps a RecyclerView, ListView or other view in a refresh and load-more layout, and drives a
 * request object through pull-to-refresh and load-more gestures, feeding the results into the
 * list's adapter. Construction re-parents the given view: a vertical LinearLayout takes its slot
 * in the old parent, this layout fills that LinearLayout, and the view moves inside this layout.
 * The gesture callbacks onRefresh and onLoadMore ask mLoadData to load. The HTTP loading callbacks
 * then show or hide the loading and error views, stop the gesture indicator, and either replace or
 * append adapter items. The request's isRefresh flag selects between the refresh path and the
 * load-more path.
 */
package com.selsaza.core.refresh;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.selsaza.core.debug.LogUtil;
import com.selsaza.core.interfaces.IChangeAdapter;
import com.selsaza.core.interfaces.IHttpResult;
import com.selsaza.core.interfaces.IList;
import com.selsaza.core.interfaces.IPageData;
import com.selsaza.core.network.HttpRequest;
import com.selsaza.core.network.OnHttpLoadingListener;
import com.selsaza.core.network._BaseRequestData;

import java.util.List;

/**
 * Subclasses supply only the loading and error views; Api identifies the request and T is the
 * payload type carried by IHttpResult.
 */
public abstract class _BaseRefreshLayout<Api, T> extends RefreshLoadMoreLayout implements OnHttpLoadingListener<Api, IHttpResult<T>>, RefreshLoadMoreLayout.CallBack {

    /**
     * Vertical container in the wrapped view's old slot; loading and error views are inserted at
     * index 0, ahead of this layout.
     */
    private LinearLayout contentLayout;
    private _BaseRequestData<Api, T> mLoadData;
    /**
     * At most one of mRecyclerView and mListView is set, by the matching constructor; with the
     * generic View constructor both stay null, so onLoadComplete finds no adapter to update.
     */
    private RecyclerView mRecyclerView;
    private ListView mListView;
    /**
     * loadingView and errorView are created lazily on first need, then kept and only toggled
     * between VISIBLE and GONE.
     */
    private View loadingView;
    private View errorView;

    public _BaseRefreshLayout(RecyclerView recyclerView, _BaseRequestData<Api, T> loadData) {
        super(recyclerView.getContext());
        this.mLoadData = loadData;
        this.mRecyclerView = recyclerView;
        initView(recyclerView);
        // The default Config turns on auto load-more; the generic constructor takes a caller-built
        // Config instead.
        init(new Config(this).autoLoadMore());
    }

    public _BaseRefreshLayout(ListView listView, _BaseRequestData<Api, T> loadData) {
        super(listView.getContext());
        this.mLoadData = loadData;
        this.mListView = listView;
        initView(listView);
        init(new Config(this).autoLoadMore());
    }

    public _BaseRefreshLayout(View view, _BaseRequestData<Api, T> loadData, Config params) {
        super(view.getContext());
        this.mLoadData = loadData;
        initView(view);
        init(params);
    }

    /**
     * Precondition: innerView must already be attached to a parent ViewGroup.
     */
    private void initView(View innerView) {
        ViewGroup oldParent = (ViewGroup) innerView.getParent();
        int oldPosition = oldParent.indexOfChild(innerView);

        contentLayout = new LinearLayout(innerView.getContext());
        contentLayout.setOrientation(LinearLayout.VERTICAL);

        // The container goes in at the view's own index with the view's layout params, so it
        // occupies the same place; the view shifts one slot and is removed afterwards.
        oldParent.addView(contentLayout, oldPosition, innerView.getLayoutParams());

        contentLayout.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The view must leave its old parent before it is added here, because a view can have only
        // one parent.
        oldParent.removeView(innerView);

        this.addView(innerView);
    }

    public abstract View getLoadingView(Api api);

    public abstract View getErrorView(Api api, _BaseRequestData loadData, String message);

    @Override
    public void onLoadStart(Api api, HttpRequest request) {
        // Only refresh requests show the loading view; load-more requests rely on the footer
        // indicator alone.
        if (request.isRefresh) {
            if (loadingView == null) {
                loadingView = getLoadingView(api);
                ((ViewGroup) loadingView.getParent()).removeView(loadingView);
                contentLayout.addView(loadingView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                loadingView.setVisibility(VISIBLE);
            }
            // On a refresh after an error, the error view is hidden and the loading view, hidden
            // by that error, shown again.
            if (errorView != null && errorView.getVisibility() != GONE) {
                errorView.setVisibility(GONE);
                loadingView.setVisibility(VISIBLE);
            }
        }
    }

    @Override
    public void onLoadError(Api api, HttpRequest request, IHttpResult<T> httpResult, boolean requestSuccess, String msg) {
        if (request.isRefresh) {
            stopRefresh();
            if (loadingView != null && loadingView.getVisibility() != GONE) {
                loadingView.setVisibility(GONE);
            }
            if (errorView == null) {
                // The view is created once, so msg reaches only this first call; if getErrorView
                // returns null, nothing is shown and it is asked again on the next error.
                errorView = getErrorView(api, mLoadData, msg);
                if (errorView != null) {
                    ((ViewGroup) errorView.getParent()).removeView(errorView);
                    contentLayout.addView(errorView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
            }
            if (errorView != null) {
                errorView.setVisibility(VISIBLE);
            }
        } else {
            // A failed load-more only stops the load-more indicator; the list and views stay as
            // they are.
            stopLoadMore();
        }
    }

    @Override
    public void onLoadComplete(Api api, HttpRequest request, IHttpResult<T> httpResult) {
        IChangeAdapter changeAdapter = null;

        if (mListView != null) {

            ListAdapter adapter = mListView.getAdapter();
            // ListView wraps its adapter when headers or footers are added, so the real adapter is
            // unwrapped before the check.
            if (adapter instanceof HeaderViewListAdapter) {
                adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
            }

            if (adapter instanceof IChangeAdapter) {
                changeAdapter = (IChangeAdapter) adapter;
            } else {
                // Without IChangeAdapter no items are updated, yet the refresh or load-more
                // indicator below is still stopped.
                if (LogUtil.DEBUG) {
                    LogUtil.e("Adapter 需要实现 IChangeAdapter 接口");
                }
            }
        } else if (mRecyclerView != null) {
            if (mRecyclerView.getAdapter() instanceof IChangeAdapter) {
                changeAdapter = (IChangeAdapter) mRecyclerView.getAdapter();
            } else {
                if (LogUtil.DEBUG) {
                    LogUtil.e("Adapter 需要实现 IChangeAdapter 接口");
                }
            }
        }

        if (request.isRefresh) {
            stopRefresh();

            if (loadingView != null && loadingView.getVisibility() != GONE) {
                loadingView.setVisibility(GONE);
            }

            // Refresh replaces all items: a List is set as is; an IList gives its list data, and
            // load-more is disabled unless it is also IPageData; any other payload disables
            // load-more and leaves the items untouched.
            if (changeAdapter != null) {
                if (httpResult.getData() instanceof List) {
                    changeAdapter._setItemToUpdate((List) httpResult.getData());
                } else if (httpResult.getData() instanceof IList){
                    changeAdapter._setItemToUpdate(((IList) httpResult.getData()).getListData());
                    if(!(httpResult.getData() instanceof IPageData)){
                        setCanLoadMore(false);
                    }
                } else {
                    setCanLoadMore(false);
                }
            }
        } else {
            stopLoadMore();

            // Load-more appends items with the same type rules, but a payload that is neither List
            // nor IList changes nothing.
            if (changeAdapter != null) {
                if (httpResult.getData() instanceof List) {
                    changeAdapter._addItemToUpdate((List) httpResult.getData());
                } else if (httpResult.getData() instanceof IList){
                    changeAdapter._addItemToUpdate(((IList) httpResult.getData()).getListData());
                    if(!(httpResult.getData() instanceof IPageData)){
                        setCanLoadMore(false);
                    }
                }
            }
        }
    }

    @Override
    public void onRefresh() {

        // A load already in progress makes this gesture a no-op; the indicator is stopped so it
        // does not keep spinning.
        if (mLoadData._isLoading()) {
            stopRefresh();
            return;
        }

        // Request params that exist but carry a null requestParam mean there is nothing to send.
        if (mLoadData._getRequestParams() != null && mLoadData._getRequestParams().requestParam == null) {
            stopRefresh();
            return;
        }

        // true marks a refresh, so onLoadStart and onLoadComplete take their isRefresh branch.
        mLoadData._reLoadData(true);
    }


    @Override
    public void onLoadMore() {

        if (mLoadData._isLoading()) {
            stopLoadMore();
            return;
        }

        if (mLoadData._getRequestParams() != null && mLoadData._getRequestParams().requestParam == null) {
            stopLoadMore();
            return;
        }

        // When mLoadData reports no more data, the footer switches to its no-more-data state
        // instead of sending a request.
        if (mLoadData.hasMoreData()) {
            mLoadData._reLoadData(false);
        } else {
            stopLoadMoreNoMoreData(true);
        }
    }
}
