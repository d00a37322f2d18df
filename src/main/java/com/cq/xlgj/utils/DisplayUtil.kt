/*
 * Converts dp to pixels and reads the screen width from the display metrics.
 */
package com.cq.xlgj.utils

import android.content.Context

object DisplayUtil {

    /**
     * Adding 0.5 rounds the result: 3dp at density 1.5 gives 4.5 + 0.5, so 5.
     */
    fun dip2px(context: Context?, dpValue: Float) = (dpValue * context!!.resources.displayMetrics.density + 0.5f).toInt()

    fun getDisplayWidthPixels(context: Context) = context.resources.displayMetrics.widthPixels
}
