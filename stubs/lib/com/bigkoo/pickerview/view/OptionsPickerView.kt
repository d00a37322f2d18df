// Stand-in for Android-PickerView's OptionsPickerView (com.bigkoo.pickerview.view): up to three linked wheels
// (Android's NumberPicker) in a bottom dialog with cancel, title and submit.
package com.bigkoo.pickerview.view

import android.app.Dialog
import android.os.Build
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import com.bigkoo.pickerview.R
import com.bigkoo.pickerview.builder.OptionsPickerBuilder

class OptionsPickerView<T> internal constructor(private val b: OptionsPickerBuilder) {
    private val context = b.context!!
    private val dialog = Dialog(context)
    private val wheels = listOf(R.id.options1, R.id.options2, R.id.options3).map { NumberPicker(context).apply { id = it } }
    private var options1: List<T> = emptyList()
    private var options2: List<List<T>>? = null
    private var options3: List<List<List<T>>>? = null

    init {
        val bar = LinearLayout(context)
        bar.addView(button(b.cancelText ?: context.getString(android.R.string.cancel), b.cancelColor) { dialog.dismiss() })
        bar.addView(TextView(context).apply {
            text = b.titleText
            gravity = Gravity.CENTER
            b.titleSize?.let { textSize = it.toFloat() }
            b.titleColor?.let { setTextColor(it) }
        }, LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f))
        bar.addView(button(b.submitText ?: context.getString(android.R.string.ok), b.submitColor) { v ->
            dialog.dismiss()
            b.listener.onOptionsSelect(wheels[0].value, wheels[1].value, wheels[2].value, v)
        })
        val row = LinearLayout(context)
        wheels.forEachIndexed { level, wheel ->
            if (Build.VERSION.SDK_INT >= 29) {
                b.contentTextSize?.let { wheel.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, it.toFloat(), context.resources.displayMetrics) }
                b.textColorCenter?.let { wheel.textColor = it }
            }
            wheel.setOnValueChangedListener { _, _, _ -> fill(level + 1, 0) }
            row.addView(wheel, LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f))
        }
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(bar)
            addView(row)
        })
    }

    private fun button(text: String, color: Int?, onClick: (View) -> Unit) = Button(context).apply {
        this.text = text
        color?.let { setTextColor(it) }
        setOnClickListener(onClick)
    }

    fun setPicker(options1Items: List<T>, options2Items: List<List<T>>? = null, options3Items: List<List<List<T>>>? = null) {
        options1 = options1Items
        options2 = options2Items
        options3 = options3Items
        fill(0, b.selectOption)
    }

    /** Fills wheel [level] from the choices above it, then the wheels below. */
    private fun fill(level: Int, selected: Int) {
        if (level > 2) return
        val items: List<T>? = when (level) {
            0 -> options1
            1 -> options2?.getOrNull(wheels[0].value)
            else -> options3?.getOrNull(wheels[0].value)?.getOrNull(wheels[1].value)
        }
        val wheel = wheels[level]
        wheel.visibility = if (level == 0 || (if (level == 1) options2 else options3) != null) View.VISIBLE else View.GONE
        wheel.displayedValues = null
        wheel.minValue = 0
        wheel.maxValue = maxOf(0, (items?.size ?: 0) - 1)
        wheel.displayedValues = if (items.isNullOrEmpty()) arrayOf("") else items.map { it.toString() }.toTypedArray()
        wheel.value = selected
        fill(level + 1, 0)
    }

    fun show() {
        // This stub always shows the picker as a dialog pinned to the bottom, while by default the
        // library lays it over the activity's decor view.
        dialog.show()
        dialog.window?.apply {
            setGravity(Gravity.BOTTOM)
            setLayout(MATCH_PARENT, WRAP_CONTENT)
        }
    }
}
