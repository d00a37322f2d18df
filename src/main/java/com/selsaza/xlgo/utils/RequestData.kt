/*
 * Supplies a LoadData for an Api as a read-only property delegate, built with the owner when it is
 * an Activity or support Fragment and with the Api alone otherwise.
 */
package com.selsaza.xlgo.utils

import android.app.Activity
import android.support.v4.app.Fragment

import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.xlgo.network.Api
import com.selsaza.xlgo.network.LoadData
import com.selsaza.xlgo.network.SimpleRequestListener

import kotlin.reflect.KProperty

/**
 * The LoadData is created lazily on first access and reused; onResult receives every completed
 * result.
 */
class RequestData<T>(
    val api: Api,
    private val onResult: (IHttpResult<T>) -> Unit = {},
) {

    var loadData: LoadData<T>? = null

    operator fun getValue(thisRef: Any?, property: KProperty<*>): LoadData<T> {
        if (loadData == null) {
            // The owner type is checked only once, so later reads return the same instance even
            // when the delegate is read through another owner.
            when (thisRef) {
                is Activity -> loadData = LoadData(api, thisRef)
                is Fragment -> loadData = LoadData(api, thisRef)
                else -> loadData = LoadData(api)
            }
            // The listener is attached only here, so a LoadData assigned to loadData from outside
            // never gets it and onResult is not called for it.
            loadData!!._setOnLoadingListener(object : SimpleRequestListener<T>() {
                override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<T>) {
                    onResult(result)
                }
            })
        }
        return loadData!!
    }
}
