// Stand-in for Android-PickerView's OptionsPickerBuilder (com.bigkoo.pickerview.builder): the look of an options picker.
package com.bigkoo.pickerview.builder

import android.content.Context
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView

class OptionsPickerBuilder(internal val context: Context?, internal val listener: OnOptionsSelectListener) {
    internal var titleText = ""
    internal var titleSize: Int? = null
    internal var titleColor: Int? = null
    internal var cancelText: String? = null
    internal var cancelColor: Int? = null
    internal var submitText: String? = null
    internal var submitColor: Int? = null
    internal var contentTextSize: Int? = null
    internal var textColorCenter: Int? = null
    internal var selectOption = 0

    fun setTitleText(text: String) = apply { titleText = text }
    fun setTitleSize(size: Int) = apply { titleSize = size }
    fun setTitleColor(color: Int) = apply { titleColor = color }
    fun setCancelText(text: String) = apply { cancelText = text }
    fun setCancelColor(color: Int) = apply { cancelColor = color }
    fun setSubmitText(text: String) = apply { submitText = text }
    fun setSubmitColor(color: Int) = apply { submitColor = color }
    fun setContentTextSize(size: Int) = apply { contentTextSize = size }
    fun setTextColorCenter(color: Int) = apply { textColorCenter = color }
    /**
     * This stub keeps only the first wheel's start, and lower wheels start at 0. The library also
     * has two- and three-index overloads, which this stub lacks.
     */
    fun setSelectOptions(option1: Int) = apply { selectOption = option1 }

    // Android's NumberPicker draws its own rows and divider, so these take no effect.
    fun setLineSpacingMultiplier(multiplier: Float) = this
    fun setDividerColor(color: Int) = this

    fun <T> build() = OptionsPickerView<T>(this)
}
