// Stand-in for JPush's JCommonService (cn.jpush.android.service): the base of the app's push service; nothing binds to it.
package cn.jpush.android.service

import android.app.Service
import android.content.Intent
import android.os.IBinder

abstract class JCommonService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null
}
