/*
 * Wraps an existing view in a new SwipeRefreshLayout placed where the view was in its parent, so a
 * pull gesture reloads through the given LoadData. The helper is also the HTTP listener for that
 * load and stops the spinner when a request ends.
 */
package com.cq.xlgj.network

import android.support.v4.widget.SwipeRefreshLayout
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent

import com.cq.xlgj.R
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.network.OnHttpLoadingListener

import org.jetbrains.anko.dip

abstract class SwipeRefreshHelper<T>(resLayout: View, loadData: LoadData<T>): OnHttpLoadingListener<Api, IHttpResult<T>> {

    private var swipeRefreshLayout: SwipeRefreshLayout = SwipeRefreshLayout(resLayout.context)

    init {
        swipeRefreshLayout.setColorSchemeResources(R.color.lib_cyan, R.color.lib_yellow, R.color.lib_orange)
        swipeRefreshLayout.offsetTopAndBottom(resLayout.context.dip(100))
        // If resLayout has no parent, construction throws IllegalStateException. If the parent is
        // not a ViewGroup, the view stays where it is and no refresh listener is set.
        val parent: ViewParent? = resLayout.getParent()
            ?: throw IllegalStateException("resLayout 不能为null")
        // Put the refresh layout in resLayout's place and move resLayout inside it
        if(parent is ViewGroup){
            val parentParams = resLayout.layoutParams
            val index: Int = parent.indexOfChild(resLayout)
            parent.removeView(resLayout)

            parent.addView(swipeRefreshLayout, index, parentParams)
            swipeRefreshLayout.addView(resLayout, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            swipeRefreshLayout.setOnRefreshListener {
                // A pull while a load is already running only clears the spinner the gesture
                // started, so no second request is sent.
                if(loadData._isLoading()){
                        swipeRefreshLayout.isRefreshing = false
                    return@setOnRefreshListener
                }
                loadData._reLoadData(true)
            }
        }

    }

    /**
     * Both end callbacks clear the spinner, so the helper must be registered as the reload's
     * listener or the spinner stays visible.
     */
    override fun onLoadError(api: Api, request: HttpRequest, result: IHttpResult<T>?, errorIsShowed: Boolean, tag: String?) {
        swipeRefreshLayout.isRefreshing = false
    }

    override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<T>) {
        swipeRefreshLayout.isRefreshing = false
    }

    override fun onLoadStart(api: Api, request: HttpRequest) {
    }

}
