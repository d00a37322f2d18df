package com.cq.xlgj.utils

import android.preference.PreferenceManager
import com.cq.xlgj._app
import com.google.gson.Gson
import kotlin.reflect.KProperty

@Suppress("unused", "UNCHECKED_CAST")
class ObjectAttr<T>(val clazz: Class<T>) {

    var value: T? = null

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T? {
        // Only reads storage while nothing is cached, so a stored null is looked up again on every
        // read.
        if (value == null) PreferenceManager.getDefaultSharedPreferences(_app).getString(
            "${thisRef?.javaClass?.name}${property.name}" + "19", null
        )?.let {
            // JSON that cannot be parsed is logged and the getter returns null instead of
            // throwing.
            try {
                value = Gson().fromJson(it, clazz)
            } catch (e: Throwable) {
                (e as java.lang.Throwable).printStackTrace()
            }
        }
        return value
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
        val putPreference = PreferenceManager.getDefaultSharedPreferences(_app).edit()
        // Writing null stores a null string, so a later read finds no value and returns null.
        if (value == null) putPreference.putString("${thisRef?.javaClass?.name}${property.name}" + "19", null)
        else putPreference.putString("${thisRef?.javaClass?.name}${property.name}" + "19", Gson().toJson(value))
        putPreference.apply()
        this.value = value
    }

}
