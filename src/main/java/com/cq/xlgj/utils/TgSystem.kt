/*
 * Finds this app among the running tasks and moves that task to the front.
 */
package com.cq.xlgj.utils

import android.app.ActivityManager
import android.content.Context

object TgSystem {

    /** Brings the app's task to the front. */
    fun setTopApp(context: Context) {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Scans at most 100 tasks and moves only the first match; if nothing matches, nothing
        // happens.
        for (task in am.getRunningTasks(100)) {
            if (task.topActivity?.packageName == context.packageName) {
                am.moveTaskToFront(task.id, 0)
                return
            }
        }
    }
}
