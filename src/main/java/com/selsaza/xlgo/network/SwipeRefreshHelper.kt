/*
 * Wraps an existing view in a SwipeRefreshLayout placed at the same spot in its parent, and
 * listens to HTTP loads so the refresh spinner stops when a load ends. A pull gesture checks
 * loadData: if a load is already running, the spinner is switched off at once; otherwise loadData
 * is asked to reload. Subclasses override the load callbacks but must call super, or the spinner
 * keeps turning.
 */
package com.selsaza.xlgo.network

import android.support.annotation.CallSuper
import android.support.v4.widget.SwipeRefreshLayout
import android.view.View
import android.view.ViewGroup
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.network.OnHttpLoadingListener
import com.selsaza.xlgo.R
import org.jetbrains.anko.dip

abstract class SwipeRefreshHelper<T : Any>(resLayout: View, loadData: LoadData<T>) : OnHttpLoadingListener<Api, IHttpResult<T>> {
    private var swipeRefreshLayout: SwipeRefreshLayout

    init {
        swipeRefreshLayout = SwipeRefreshLayout(resLayout.context)
        swipeRefreshLayout.setColorSchemeResources(R.color.lib_cyan, R.color.lib_yellow, R.color.lib_orange)
        swipeRefreshLayout.offsetTopAndBottom(resLayout.context.dip(100))
        // resLayout must already be attached to a parent before construction. If that parent is
        // not a ViewGroup, no wrapping happens and no refresh listener is set.
        val parent = resLayout.parent ?: throw IllegalStateException("resLayout 不能为null")
        // Wrap resLayout in the refresh layout at its original position
        if (parent is ViewGroup) {
            with(parent) {
                val lp = resLayout.layoutParams
                // The index and layout params are read before removeView, because after removal
                // indexOfChild would return -1. The refresh layout then takes the view's exact
                // slot and size.
                val index = indexOfChild(resLayout)
                removeView(resLayout)
                addView(swipeRefreshLayout, index, lp)
                // MATCH_PARENT both ways, so the wrapped view fills the refresh layout.
                swipeRefreshLayout.addView(resLayout, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                swipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                    override fun onRefresh() {
                        // This avoids starting a second request while one is in flight. The
                        // spinner the gesture just showed is hidden again.
                        if (loadData._isLoading())
                            swipeRefreshLayout.isRefreshing = false
                        else loadData._reLoadData(true)
                    }
                })
            }
        }
    }

    @CallSuper
    override fun onLoadStart(api: Api, request: HttpRequest) {
    }

    @CallSuper
    override fun onLoadError(api: Api, request: HttpRequest, result: IHttpResult<T>?, isServerError: Boolean, message: String?) {
        // Both the error path and the completion path clear the spinner, so every finished load
        // stops it, whether it failed, was canceled or succeeded.
        swipeRefreshLayout.isRefreshing = false
    }

    @CallSuper
    override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<T>) {
        swipeRefreshLayout.isRefreshing = false
    }
}
