/*
 * Supplies the loading and error views for a refresh layout from one lazily inflated layout, and
 * wires that layout's retry button to repeat the last load of the given request data.
 */
package com.selsaza.core.refresh;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.selsaza.core.R;
import com.selsaza.core.network._BaseRequestData;

/** _BaseRefreshLayout with the loading and error views of R.layout.lib_refresh_layout; tv_retry reloads. */
public class SimpleRefreshListener<Id, T> extends _BaseRefreshLayout<Id, T> {

    /**
     * Inflated on first use and kept, so both the loading view and the error view are children of
     * this one instance.
     */
    private View layout;

    public SimpleRefreshListener(RecyclerView recyclerView, _BaseRequestData<Id, T> loadData) {
        super(recyclerView, loadData);
    }

    private View getLayout() {
        if (layout == null) layout = LayoutInflater.from(getContext()).inflate(R.layout.lib_refresh_layout, null, false);
        return layout;
    }

    @Override
    public View getLoadingView(Id id) {
        return getLayout().findViewById(R.id.layout_loading);
    }

    /**
     * Each call rewrites the message and replaces the click listener, so retry uses the loadData
     * passed most recently.
     */
    @Override
    public View getErrorView(Id id, final _BaseRequestData loadData, String message) {
        View errorView = getLayout().findViewById(R.id.layout_error);
        ((TextView) errorView.findViewById(R.id.tv_errorMessage)).setText(message);
        errorView.findViewById(R.id.tv_retry).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeats the last request with its parameters, as a refresh if it was one, else
                // as the next page; with no request yet, a refresh with no parameters.
                loadData._reLoadData();
            }
        });
        return errorView;
    }
}
