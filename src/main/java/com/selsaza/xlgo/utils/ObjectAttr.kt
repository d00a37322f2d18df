/*
 * Delegates a nullable property of any type to the default SharedPreferences as a Gson JSON
 * string, caching it in value after the first successful read; setting null stores a null string.
 */
package com.selsaza.xlgo.utils

import android.preference.PreferenceManager

import com.google.gson.Gson
import com.selsaza.xlgo._app

import kotlin.reflect.KProperty

class ObjectAttr<T>(val clazz: Class<T>) {

    var value: T? = null

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T? {
        if (this.value == null) {
            val application = _app
            // Unlike the other delegates, this key has no underscore and ends in 1, so class
            // com.a.Foo and property user give com.a.Foouser1.
            val key = "${thisRef?.javaClass?.name}${property.name}1"
            val string = PreferenceManager.getDefaultSharedPreferences(application)
                .getString(key, null)
            if (string != null) {
                try {
                    this.value = Gson().fromJson(string, clazz)
                } catch (e: Throwable) {
                    e.printStackTrace()
                }

            }
        }
        return value
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
        val preferences = PreferenceManager.getDefaultSharedPreferences(_app)
        val edit = preferences.edit()
        if (value == null) {
            edit.putString("${thisRef?.javaClass?.name}${property.name}1", null)
        } else {
            edit.putString("${thisRef?.javaClass?.name}${property.name}1", Gson().toJson(value))
        }
        edit.apply()
        this.value = value
    }
}
