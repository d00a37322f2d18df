package com.cq.xlgj

import android.app.Activity

val Any._app get() = AppApplication.app

/**
 * Throws if read before the first activity has been created.
 */
val Any._activity: Activity get() = AppApplication.nowActivity
