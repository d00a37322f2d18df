/*
 * Thin wrappers over Date and the system clock.
 */
package com.cq.xlgj.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TimeUtils {

    fun getNowDate() = Date()

    fun getNowMills() = System.currentTimeMillis()

    fun date2Millis(date: Date) = date.time

    /**
     * Builds a new formatter on each call, using the default locale and time zone.
     */
    fun millis2String(millis: Long): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(millis))
}
