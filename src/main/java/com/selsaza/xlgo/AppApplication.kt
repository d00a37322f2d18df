/*
 * Runs once at process start to publish the application instance, configure the core library's
 * logging and network monitoring, and start JPush.
 */
package com.selsaza.xlgo

import android.app.Application

import cn.jpush.android.api.JPushInterface

import com.selsaza.core.ZsxApplicationManager

class AppApplication : Application() {

    companion object {
        /**
         * Set in onCreate; reading it before then throws UninitializedPropertyAccessException.
         */
        lateinit var app: AppApplication
    }


    override fun onCreate() {
        super.onCreate()
        app = this

        // Zsx App Application 初始化
        ZsxApplicationManager.builder(this)
                .setLogDebug(true)
                .setMonitorNet(true)
                .build()

        // 激光推送初始化
        JPushInterface.init(this)
        JPushInterface.setDebugMode(BuildConfig.DEBUG)


    }





}

/**
 * 获取Application
 */
val Any._app: AppApplication
    get() = AppApplication.app
