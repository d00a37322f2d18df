// Stand-in for Anko commons (org.jetbrains.anko): alert, startActivity, startActivityForResult, dip, setTextColorResource.
package org.jetbrains.anko

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.support.v4.content.ContextCompat
import android.widget.TextView
import org.jetbrains.anko.internals.AnkoInternals

private class AndroidAlertBuilder(context: Context) : AlertBuilder<DialogInterface> {
    private val builder = AlertDialog.Builder(context)
    private var text: CharSequence = ""

    override fun getMessage(): CharSequence = text

    override fun setMessage(message: CharSequence) {
        text = message
        builder.setMessage(message)
    }

    override fun positiveButton(buttonText: String, onClicked: (DialogInterface) -> Unit) {
        builder.setPositiveButton(buttonText) { dialog, _ -> onClicked(dialog) }
    }

    override fun positiveButton(buttonTextResource: Int, onClicked: (DialogInterface) -> Unit) {
        builder.setPositiveButton(buttonTextResource) { dialog, _ -> onClicked(dialog) }
    }

    override fun negativeButton(buttonText: String, onClicked: (DialogInterface) -> Unit) {
        builder.setNegativeButton(buttonText) { dialog, _ -> onClicked(dialog) }
    }

    override fun negativeButton(buttonTextResource: Int, onClicked: (DialogInterface) -> Unit) {
        builder.setNegativeButton(buttonTextResource) { dialog, _ -> onClicked(dialog) }
    }

    override fun show(): DialogInterface = builder.show()
}

fun Context.alert(init: AlertBuilder<DialogInterface>.() -> Unit): AlertBuilder<DialogInterface> =
        AndroidAlertBuilder(this).apply(init)

inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) =
        startActivity(AnkoInternals.createIntent(this, T::class.java, params))

inline fun <reified T : Activity> Activity.startActivityForResult(requestCode: Int, vararg params: Pair<String, Any?>) =
        startActivityForResult(AnkoInternals.createIntent(this, T::class.java, params), requestCode)

fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()

fun TextView.setTextColorResource(colorId: Int) = setTextColor(ContextCompat.getColorStateList(context, colorId))
