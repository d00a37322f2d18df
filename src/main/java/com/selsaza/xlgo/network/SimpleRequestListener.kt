/*
 * Implements OnHttpLoadingListener for Api with all three callbacks left empty. An open subclass
 * overrides only the start, completion or error hooks it needs, and errors pass unnoticed unless
 * overridden.
 */
package com.selsaza.xlgo.network

import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.network.OnHttpLoadingListener

open class SimpleRequestListener<T> : OnHttpLoadingListener<Api, IHttpResult<T>> {
    override fun onLoadStart(api: Api, request: HttpRequest) {

    }

    override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<T>) {

    }

    override fun onLoadError(api: Api, request: HttpRequest, result: IHttpResult<T>?, isServerError: Boolean, message: String?) {

    }
}
