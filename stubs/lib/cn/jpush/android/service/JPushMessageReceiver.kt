// Stand-in for JPush's JPushMessageReceiver (cn.jpush.android.service): the base of the app's push receiver. The app
// overrides no callback, so a broadcast to it has nothing to hand on.
package cn.jpush.android.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

abstract class JPushMessageReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {}
}
