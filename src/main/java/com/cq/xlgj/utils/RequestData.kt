package com.cq.xlgj.utils

import android.app.Activity
import android.support.v4.app.Fragment
import com.cq.xlgj.network.Api
import com.cq.xlgj.network.LoadData
import com.cq.xlgj.network.SimpleRequestListener
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import kotlin.reflect.KProperty

/**
 * Lazily builds one LoadData per delegate and sends each completed result to the callback.
 */
class RequestData<T>(val api: Api, private val onResult: (IHttpResult<T>) -> Unit = {}) {

    var loadData: LoadData<T>? = null

    operator fun getValue(thisRef: Any?, property: KProperty<*>): LoadData<T> {
        if (loadData == null) {
            // Passing the Activity or Fragment binds the request to that owner; any other owner
            // gets a LoadData built from the api alone.
            loadData = when (thisRef) {
                is Activity -> LoadData<T>(api, thisRef)
                is Fragment -> LoadData<T>(api, thisRef)
                else -> LoadData(api)
            }
            // The listener is attached only once, when the LoadData is first created.
            loadData!!._setOnLoadingListener(object : SimpleRequestListener<T>() {
                override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<T>) {
                    onResult(result)
                }
            })
        }
        return loadData!!
    }

}
