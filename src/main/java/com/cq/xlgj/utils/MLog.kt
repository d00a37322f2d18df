/*
 * Logs at error level, under the tag xlgj unless a tag is given.
 */
package com.cq.xlgj.utils

import android.util.Log

object MLog {
    private const val TAG = "xlgj"

    fun e(msg: Any?) {
        Log.e(TAG, msg.toString())
    }

    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }
}
