package com.cq.xlgj.utils

import android.preference.PreferenceManager
import com.cq.xlgj._app
import kotlin.reflect.KProperty

@Suppress("unused", "UNUSED_PARAMETER")
class BooleanAttr(private val defaultValue: Boolean = false) {

    var value: Boolean? = null

    operator fun getValue(thisRef: Any?, property: KProperty<*>): Boolean {
        // The first read loads from preferences; later reads return the cached value and never see
        // outside edits.
        if (value == null) {
            value =
                PreferenceManager.getDefaultSharedPreferences(_app).getBoolean("${thisRef?.javaClass?.name}_${property.name}", defaultValue)
        }
        return value!!
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: Boolean) {
        this.value = value
        _app.putPreference {
            putBoolean("${thisRef?.javaClass?.name}_${property.name}", value)
        }
    }

}
