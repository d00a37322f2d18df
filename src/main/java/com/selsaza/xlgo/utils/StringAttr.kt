/*
 * Delegates a nullable String property to the default SharedPreferences under the owner class
 * name, an underscore and the property name, caching the read and writing through with apply().
 */
package com.selsaza.xlgo.utils

import android.preference.PreferenceManager

import com.selsaza.xlgo._app

import kotlin.reflect.KProperty

class StringAttr(private val defaultValue: String? = null) {

    var value: String? = null

    operator fun getValue(thisRef: Any?, property: KProperty<*>): String? {
        // A null cache, as after storing null or when nothing is saved and defaultValue is null,
        // makes every read query preferences again.
        if (value == null) {
            val context = _app
            val key = "${thisRef?.javaClass?.name}_${property.name}"
            this.value = PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue)
        }
        return value
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: String?) {
        this.value = value
        val preferences = PreferenceManager.getDefaultSharedPreferences(_app)
        val edit = preferences.edit()
        edit.putString("${thisRef?.javaClass?.name}_${property.name}", value)
        edit.apply()
    }
}
