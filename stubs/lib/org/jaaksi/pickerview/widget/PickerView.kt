// Stand-in for jaaksi pickerview's PickerView (org.jaaksi.pickerview.widget): one wheel, here Android's NumberPicker
// with the global defaults it can take (circulation; text size, colour and line width on API 29+). The platform
// wheel shows three rows of its own size, so visible count, item size and outer text style are not applied.
package org.jaaksi.pickerview.widget

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.util.TypedValue
import android.widget.NumberPicker

class PickerView(context: Context) : NumberPicker(context) {
    /** false while the wheel scrolls. */
    var idle = true
        private set

    init {
        if (Build.VERSION.SDK_INT >= 29) {
            textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sCenterTextSize.toFloat(), resources.displayMetrics)
            textColor = sCenterColor
            selectionDividerHeight = DefaultCenterDecoration.sDefaultLineWidth.toInt()
        }
        setOnScrollListener { _, state -> idle = state == OnScrollListener.SCROLL_STATE_IDLE }
    }

    /** Shows [items] and selects the one at [selected]. */
    fun setItems(items: List<String>, selected: Int) {
        displayedValues = null
        minValue = 0
        maxValue = maxOf(0, items.size - 1)
        displayedValues = if (items.isEmpty()) arrayOf("") else items.toTypedArray()
        wrapSelectorWheel = sDefaultIsCirculation
        value = selected
    }

    companion object {
        @JvmField var sDefaultVisibleItemCount = 5
        @JvmField var sDefaultItemSize = 50
        @JvmField var sDefaultIsCirculation = false
        @JvmField var sOutTextSize = 14
        @JvmField var sCenterTextSize = 16
        @JvmField var sCenterColor = Color.BLACK
        @JvmField var sOutColor = Color.GRAY
    }
}
