/*
 * Extension helpers for an Android app. They load images through Glide, optionally cropped round
 * or circular, and build rounded background drawables. They read and write the default
 * SharedPreferences, send vararg pairs to LoadData requests, convert lists to and from JSON with
 * Gson, and format decimal and phone strings. The URL image loaders pass the path through toUrl
 * before loading, while the file loaders skip any file that is null or missing. No state is
 * shared, and the Gson helpers create a new Gson on each call.
 */
package com.selsaza.xlgo.utils

import android.content.Context
import android.content.SharedPreferences
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.preference.PreferenceManager
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.google.gson.internal.`$Gson$Types`
import com.selsaza.core.utils._Doubles
import com.selsaza.core.utils._Strings
import com.selsaza.xlgo.Constant
import com.selsaza.xlgo.network.LoadData

import java.io.File

import org.jetbrains.anko.dip

fun ImageView.loadRoundImage(url: String?) {
	Glide.with(this).load(url.toUrl())
		.apply(RequestOptions.bitmapTransform(RoundedCorners(dip(8))))
		.into(this)
}

fun ImageView.loadRoundImage(file: File?) {
	// A null or missing file returns without touching the view, so any image already shown stays
	// in place.
	if (file?.exists() != true) {
		return
	}
	Glide.with(this).load(file)
		.apply(RequestOptions.bitmapTransform(RoundedCorners(dip(8))))
		.into(this)
}

fun ImageView.loadCircleImage(url: String?) {
	Glide.with(this).load(url.toUrl())
		.apply(RequestOptions.bitmapTransform(CircleCrop()))
		.into(this)
}

fun ImageView.loadCircleImage(file: File?) {
	if (file?.exists() != true) {
		return
	}
	Glide.with(this).load(file)
		.apply(RequestOptions.bitmapTransform(CircleCrop()))
		.into(this)
}

fun ImageView.loadUrlImage(url: String?) {
	Glide.with(this).load(url.toUrl()).into(this)
}

fun ImageView.loadUrlImage(file: File?) {
	if (file?.exists() != true) {
		return
	}
	Glide.with(this).load(file).into(this)
}

fun String?.toUrl(): String? = this?.run {
	// Relative paths are joined to the base host, so "img/a.png" becomes Constant.BASE_HOST +
	// "img/a.png", while text starting with "http" or "www" is kept as is.
	if (startsWith("http") || startsWith("www")) this else Constant.BASE_HOST + this
}

fun TextView.cornerDrawable(backgroundColor: Int, radius: Int, strokeColor: Int = backgroundColor): Drawable =
	GradientDrawable().apply {
		cornerRadius = dip(radius).toFloat()
		setColor(backgroundColor)
		// The stroke colour defaults to the background colour, so a 1dp border appears only when a
		// different stroke colour is passed.
		if (backgroundColor != strokeColor) {
			setStroke(dip(1), strokeColor)
		}
	}

fun Context.putPreference(commit: Boolean = false, action: SharedPreferences.Editor.() -> Unit) {
	val editor = PreferenceManager.getDefaultSharedPreferences(this).edit()
	action(editor)
	// commit writes synchronously and returns when done, while apply writes in the background.
	if (commit)
		editor.commit()
	else
		editor.apply()
}

fun Context.getPreferenceString(key: String, defaultValue: String? = null): String? =
	PreferenceManager.getDefaultSharedPreferences(this).getString(key, defaultValue)

fun Context.getPreferenceBoolean(key: String, defaultValue: Boolean = false): Boolean? =
	PreferenceManager.getDefaultSharedPreferences(this).getBoolean(key, defaultValue)

/**
 * With duplicate keys, toMap keeps the last value.
 */
fun <T> LoadData<T>.loadDataForMap(vararg s: Pair<String, Any>) =
	_loadData(s.toMap())

fun <T> LoadData<T>.refreshDataForMap(vararg s: Pair<String, Any>) =
	_refreshData(s.toMap())

fun List<Any>.toJson(): String? =
	Gson().toJson(this)

fun <T> String.toJsonArray(clazz: Class<T>): List<T>? =
	Gson().fromJson(this, `$Gson$Types`.newParameterizedTypeWithOwner(null, ArrayList::class.java, clazz)) as List<T>?

/**
 * 保留两位小数
 */
fun Double.formatDecimals(): String = _Doubles.format(this, 2, true)

fun String?.formatDecimals(): String = when {
	// Blank text gives "" and the literal "null" gives "0.00". Text that parses to zero is
	// returned unchanged, so "0" stays "0" rather than becoming "0.00".
	isNullOrBlank() -> ""
	this == "null" -> "0.00"
	_Doubles.toDouble(this) == 0.0 -> this.toString()
	else -> _Doubles.format(_Doubles.toDouble(this), 2, true)
}

fun String?.toFixDouble(): Double {
	return _Doubles.toDouble(this)
}

fun String.isPhoneNumber(): Boolean {
	return _Strings.isMobilePhone(this)
}
