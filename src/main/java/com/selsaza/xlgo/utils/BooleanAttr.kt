/*
 * Delegates a Boolean property to the default SharedPreferences, loading it once into the cached
 * value field and writing it through with asynchronous apply() on every set.
 */
package com.selsaza.xlgo.utils

import android.preference.PreferenceManager

import com.selsaza.xlgo._app

import kotlin.reflect.KProperty

class BooleanAttr(private val defaultValue: Boolean = false) {

    var value: Boolean? = null

    operator fun getValue(thisRef: Any?, property: KProperty<*>): Boolean {
        if (value == null) {
            val context = _app
            // The key is the owner class name, an underscore and the property name, so class
            // com.a.Foo and property flag give com.a.Foo_flag, and a null owner gives null_flag.
            val key = "${thisRef?.javaClass?.name}_${property.name}"
            this.value =
                PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue)
        }
        return value!!
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: Boolean) {
        this.value = value
        val preferences = PreferenceManager.getDefaultSharedPreferences(_app)
        val edit = preferences.edit()
        edit.putBoolean("${thisRef?.javaClass?.name}_${property.name}", value)
        edit.apply()
    }
}
