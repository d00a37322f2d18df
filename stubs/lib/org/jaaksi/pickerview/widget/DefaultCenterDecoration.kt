// Stand-in for jaaksi pickerview's DefaultCenterDecoration (org.jaaksi.pickerview.widget): the lines around the
// chosen row. On Android's NumberPicker only the line width can be set (API 29+); colour and margins stay the platform's.
package org.jaaksi.pickerview.widget

import android.graphics.Color
import android.graphics.Rect

object DefaultCenterDecoration {
    @JvmField var sDefaultLineWidth = 1f
    @JvmField var sDefaultLineColor = Color.GRAY
    @JvmField var sDefaultMarginRect: Rect? = null
}
