/*
 * Holds the login session as a process-wide singleton. The user and area fields go through
 * ObjectAttr delegates, shop is a plain in-memory map keyed by string, and isLogin is true exactly
 * when user is non-null.
 */
package com.selsaza.xlgo.manager

import android.app.Activity
import android.os.Handler

import com.selsaza.core.manager.SystemExitManager
import com.selsaza.core.utils._Intents
import com.selsaza.xlgo.entity.goods.GoodsItem
import com.selsaza.xlgo.entity.user.LoginEntity
import com.selsaza.xlgo.entity.user.StoreEntity
import com.selsaza.xlgo.utils.ObjectAttr

object UserInfoManger {

    var user: LoginEntity? by ObjectAttr(LoginEntity::class.java)

    var area: StoreEntity? by ObjectAttr(StoreEntity::class.java)

    var shop: MutableMap<String, GoodsItem> = mutableMapOf()

    fun isLogin(): Boolean {
        return user != null
    }

    /**
     * Clears user and area first. After 200 ms on the calling thread's Looper, it runs the exit
     * and restart helpers with the activity. The shop map is left as it is.
     */
    fun exit(activity: Activity) {
        user = null
        area = null
        Handler().postDelayed({
            SystemExitManager.exitSystem(false)
            _Intents.restartRunApp(activity)
        }, 200)
    }


}
