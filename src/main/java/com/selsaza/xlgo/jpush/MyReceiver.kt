/*
 * Handles JPush broadcasts by comparing intent.action against the library's action strings in one
 * if-else chain. Only a received custom message produces output, and it logs the whole extras
 * bundle. The notification and connection branches read values into locals, and the other actions
 * fall through without effect.
 */
package com.selsaza.xlgo.jpush

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.selsaza.core.debug.LogUtil

class MyReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        try {
           val bundle = intent.extras

            if ("cn.jpush.android.intent.REGISTRATION" == intent.action){
            } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED" == intent.action) {
                LogUtil.debug(bundle);
            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED" == intent.action) {
              // The !! makes a missing extras bundle throw here, and the surrounding catch absorbs
              // it. An absent ID key yields 0, and an absent ALERT key yields null.
              val notificationId = bundle!!.getInt("cn.jpush.android.NOTIFICATION_ID")
               val title = bundle.getString("cn.jpush.android.ALERT")

            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED" == intent.action) {
            } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK" == intent.action) {
            } else if ("cn.jpush.android.intent.CONNECTION" == intent.action) {
                // Yields false when the extra is missing.
                val connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false)
            }
        } catch (e: Exception){

        }

    }
}
