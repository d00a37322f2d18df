/*
 * Builds one shared Retrofit instance the first time the companion is used. It combines OkHttp
 * with a body-level logger writing through LogUtil.e, Gson for JSON, RxJava 1 call adapters and
 * Constant.BASE_HOST as the base URL. createApi then returns service proxies from that instance.
 */
package com.selsaza.xlgo.network

import com.selsaza.core.debug.LogUtil
import com.selsaza.xlgo.Constant

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class Retrofits {

    companion object {

        @Volatile
        private lateinit var retrofit: Retrofit

        init {
            val client = OkHttpClient().newBuilder()
            val logging = HttpLoggingInterceptor { LogUtil.e(it) }
            // BODY logs the headers and full bodies of every request and response.
            logging.level = HttpLoggingInterceptor.Level.BODY
            retrofit = Retrofit.Builder().client(client.addInterceptor(logging).build())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .baseUrl(Constant.BASE_HOST).build()
        }

        fun <T> createApi(clazz: Class<T>): T {
            return retrofit.create(clazz)
        }

    }


}
