/*
 * Keeps the running Application and the most recently created Activity in static slots, which any
 * code reaches through the _app and _activity extension properties. onCreate stores app first,
 * builds ZsxApplicationManager with network monitoring, then registers lifecycle callbacks that
 * record each newly created Activity.
 */
package com.cq.xlgj

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.selsaza.core.ZsxApplicationManager

class AppApplication : Application() {

    companion object {
        lateinit var app: AppApplication
        /**
         * Set only in onActivityCreated, so after the user returns to an older activity this still
         * holds the last one created.
         */
        lateinit var nowActivity: Activity
    }

    override fun onCreate() {
        super.onCreate()
        app = this
        ZsxApplicationManager.builder(this).setMonitorNet(true).build()
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityPaused(activity: Activity) {
            }

            override fun onActivityResumed(activity: Activity) {
            }

            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle?) {}
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                nowActivity = activity
            }

            override fun onActivityDestroyed(activity: Activity) {}
        })
    }
}

val Any._app get() = AppApplication.app

/**
 * Reading this before any Activity has been created throws, since the lateinit slot is still
 * empty.
 */
val Any._activity: Activity get() = AppApplication.nowActivity
