/*
 * Builds the loading and error views for _BaseLoadingHelper from one inflated layout. Tapping
 * retry in the error view asks the given request-data object to reload. Each reported error writes
 * its message into the error view's text field.
 */
package com.selsaza.core.network;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.selsaza.core.R;
import com.selsaza.core.helper._BaseLoadingHelper;
import com.selsaza.core.interfaces.IHttpResult;

public abstract class SimpleLoadingHelper<Id, Result> extends _BaseLoadingHelper<Id, Result> {

    public SimpleLoadingHelper(View view, final _BaseRequestData<Id,Result> loadData) {
        super(view);
        initView(view.getContext(), loadData);
    }

    public SimpleLoadingHelper(Activity activity, final _BaseRequestData<Id,Result> loadData) {
        super(activity);
        initView(activity, loadData);
    }

    /**
     * Runs after super(...) in both constructors, so the base class is built before these views
     * are handed to it.
     */
    private void initView(Context context, final _BaseRequestData<Id,Result> loadData){
        //如果子类有需要，可以在此进行修改，也可以自己实现新的
        View view = LayoutInflater.from(context).inflate(R.layout.lib_refresh_layout, null, false);
        _setLoadingView(view.findViewById(R.id.layout_loading));
        final View viewError = view.findViewById(R.id.layout_error);
        viewError.findViewById(R.id.tv_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener captures loadData, which is why the parameter is final.
                loadData._reLoadData();
            }
        });
        _setErrorView(viewError);
    }

    /**
     * Only errorMessage is shown; the request, the result and the isOperateDataError flag are not
     * used here.
     */
    @Override
    public void __onError(View errorView, HttpRequest httpRequest, IHttpResult<Result> httpResult, boolean isOperateDataError, String errorMessage) {
        ((TextView) errorView.findViewById(R.id.tv_errorMessage)).setText(errorMessage);
    }
}
