/*
 * Switches one screen area between its content, a loading view and an error view while an HTTP
 * load runs, acting as the load listener itself. The constructor replaces the content view in its
 * parent with a FrameLayout at the same index and with the same layout params, so the content and
 * any views later given to _setLoadingView or _setErrorView all fill one frame. onLoadStart,
 * onLoadError and onLoadComplete each pick a view through show, and subclasses receive the answer
 * in __onComplete and, optionally, in __onError.
 */
package com.selsaza.core.helper;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.selsaza.core.interfaces.IHttpResult;
import com.selsaza.core.network.HttpRequest;
import com.selsaza.core.network.OnHttpLoadingListener;

/**
 * Puts the content view into a FrameLayout that takes its place in the parent; the loading and
 * error views lie in the same frame. Start shows the loading view, an error the error view, a
 * success the content again.
 */
public abstract class _BaseLoadingHelper<Id, Result> implements OnHttpLoadingListener<Id, IHttpResult<Result>> {

    private final View contentView;
    private final FrameLayout frameLayout;
    private View loadingView;
    private View errorView;

    public _BaseLoadingHelper(View contentView) {
        this.contentView = contentView;
        // contentView must already have a ViewGroup parent; the frame takes over its index and
        // layout params so the surrounding layout keeps its shape.
        ViewGroup parent = (ViewGroup) contentView.getParent();
        int index = parent.indexOfChild(contentView);
        ViewGroup.LayoutParams params = contentView.getLayoutParams();
        frameLayout = new FrameLayout(contentView.getContext());
        // removed first: a parent such as ScrollView takes only one child
        parent.removeView(contentView);
        parent.addView(frameLayout, index, params);
        frameLayout.addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Wraps the activity's content view; setContentView must have run. */
    public _BaseLoadingHelper(Activity activity) {
        // Child 0 of android.R.id.content is the root view set by setContentView.
        this(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
    }

    public void _setLoadingView(View loadingView) {
        this.loadingView = addView(loadingView);
    }

    public void _setErrorView(View errorView) {
        this.errorView = addView(errorView);
    }

    /**
     * Detaches the view from any earlier parent, since a view can have only one, then adds it
     * hidden and full size on top of the views already in the frame.
     */
    private View addView(View view) {
        if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
        view.setVisibility(View.GONE);
        frameLayout.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    private void show(View view) {
        // Null stands for the content, so a loading or error view that was never set leaves the
        // content showing. The content becomes INVISIBLE rather than GONE, so it still takes part
        // in layout; for example, show(errorView) makes the content INVISIBLE, loadingView GONE
        // and errorView VISIBLE.
        if (view == null) view = contentView;
        contentView.setVisibility(view == contentView ? View.VISIBLE : View.INVISIBLE);
        if (loadingView != null) loadingView.setVisibility(view == loadingView ? View.VISIBLE : View.GONE);
        if (errorView != null) errorView.setVisibility(view == errorView ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLoadStart(Id id, HttpRequest request) {
        show(loadingView);
    }

    @Override
    public void onLoadError(Id id, HttpRequest request, IHttpResult<Result> result, boolean isServerError, String message) {
        show(errorView);
        // The hook runs only when an error view exists; without one the content stays shown and
        // __onError is not called.
        if (errorView != null) __onError(errorView, request, result, isServerError, message);
    }

    @Override
    public void onLoadComplete(Id id, HttpRequest request, IHttpResult<Result> result) {
        show(contentView);
        __onComplete(request, result);
    }

    /**
     * Empty by default; subclasses override it to fill the error view, for example with the
     * message.
     */
    public void __onError(View errorView, HttpRequest request, IHttpResult<Result> result, boolean isOperateDataError, String message) {
    }

    public abstract void __onComplete(HttpRequest request, IHttpResult<Result> result);
}
