// Stand-in for JPush's JPushInterface (cn.jpush.android.api): init gives this device a registration id, kept in
// its preferences. No push server is reached: a push is sent to the app by hand as a broadcast
// (action cn.jpush.android.intent.NOTIFICATION_OPENED etc., category = the app's package, extra cn.jpush.android.EXTRA).
package cn.jpush.android.api

import android.content.Context
import android.util.Log
import java.util.UUID

object JPushInterface {
    private const val PREFS = "cn.jpush.android"
    private const val KEY = "registration_id"
    private var debug = false

    @JvmStatic
    fun init(context: Context) {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        if (prefs.getString(KEY, null) == null) {
            prefs.edit().putString(KEY, UUID.randomUUID().toString().replace("-", "").substring(0, 19)).apply()
        }
        if (debug) Log.d("JPush", "registration id " + prefs.getString(KEY, null))
    }

    @JvmStatic
    fun setDebugMode(enable: Boolean) {
        debug = enable
    }

    /** "" until init has run once on this device. */
    @JvmStatic
    fun getRegistrationID(context: Context): String =
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null) ?: ""
}
