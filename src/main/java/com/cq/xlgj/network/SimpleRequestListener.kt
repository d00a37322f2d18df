/*
 * Implements every OnHttpLoadingListener callback for Api requests with an empty body, so a
 * subclass overrides only the callbacks it needs.
 */
package com.cq.xlgj.network

import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.network.OnHttpLoadingListener

open class SimpleRequestListener<T>: OnHttpLoadingListener<Api, IHttpResult<T>> {
    override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<T>) {
    }

    override fun onLoadError(api: Api, request: HttpRequest, result: IHttpResult<T>?, errorIsShowed: Boolean, tag: String?) {
    }

    override fun onLoadStart(api: Api, request: HttpRequest) {
    }
}
