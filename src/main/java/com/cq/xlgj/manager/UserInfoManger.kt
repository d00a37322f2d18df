/*
 * Holds the signed-in user, the chosen store area and a map of goods items as state shared across
 * the whole process. isLogin only checks that user is non-null.
 */
package com.cq.xlgj.manager

import android.content.Context
import android.os.Handler

import com.cq.xlgj.entity.goods.GoodsItem
import com.cq.xlgj.entity.user.LoginEntity
import com.cq.xlgj.entity.user.StoreEntity
import com.cq.xlgj.utils.ObjectAttr

import com.selsaza.core.manager.SystemExitManager
import com.selsaza.core.utils._Intents

object UserInfoManger {
	var user by ObjectAttr(LoginEntity::class.java)
	var area by ObjectAttr(StoreEntity::class.java)
    var shop: MutableMap<String, GoodsItem> = mutableMapOf()

	fun isLogin(): Boolean {
		return user != null
	}
	
	/**
	 * Clears user and area at once. After 200 ms on the calling thread's looper, it exits the
	 * system and then restarts the app from activity.
	 */
	fun exit(activity: Context) {
		user = null
		area = null
		Handler().postDelayed({
			SystemExitManager.exitSystem(false)
			_Intents.restartRunApp(activity)
		}, 200)
	}
}
