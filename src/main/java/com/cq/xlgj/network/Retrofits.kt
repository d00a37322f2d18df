/*
 * Builds one shared Retrofit instance when the companion object is first initialised and hands out
 * service proxies from it. The instance uses an OkHttp client with HttpLoggingInterceptor, Gson
 * for bodies, RxJava 1 call adapters and Constant.BASE_HOST as the base URL.
 */
package com.cq.xlgj.network

import com.cq.xlgj.Constant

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
            val okhttpbuilder: OkHttpClient.Builder = OkHttpClient().newBuilder()
            val httpLoggingInterceptor = HttpLoggingInterceptor()
            // Request bodies carry passwords, so only request lines and status codes are logged
            httpLoggingInterceptor.level = HttpLoggingInterceptor.Level.BASIC
            okhttpbuilder.addInterceptor(httpLoggingInterceptor);
            retrofit = Retrofit.Builder()
                    .client(okhttpbuilder.build())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .baseUrl(Constant.BASE_HOST)
                    .build()
        }

        /**
         * Any call first triggers the companion's init, so retrofit is always assigned here. clazz
         * must be an interface such as ApiService, or Retrofit throws IllegalArgumentException.
         */
        fun <T> createApi(clazz: Class<T>): T{
            return retrofit.create(clazz)
        }
    }
}
