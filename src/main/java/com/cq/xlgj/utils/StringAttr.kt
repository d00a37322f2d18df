package com.cq.xlgj.utils

import android.preference.PreferenceManager
import com.cq.xlgj._app
import kotlin.reflect.KProperty

@Suppress("unused", "UNUSED_PARAMETER")
class StringAttr(private val defaultValue: String? = null) {

    var value: String? = null

    operator fun getValue(thisRef: Any?, property: KProperty<*>): String? {
        // A stored or default null leaves the cache empty, so the next read queries preferences
        // again.
        if (value == null) {
            value =
                PreferenceManager.getDefaultSharedPreferences(_app).getString("${thisRef?.javaClass?.name}_${property.name}", defaultValue)
        }
        return value
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: String?) {
        this.value = value
        _app.putPreference {
            putString("${thisRef?.javaClass?.name}_${property.name}", value)
        }
    }

}
