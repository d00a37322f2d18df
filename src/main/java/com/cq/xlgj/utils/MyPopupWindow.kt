package com.cq.xlgj.utils

import android.graphics.Rect
import android.os.Build
import android.view.View
import android.widget.PopupWindow

/** From API 24 a full-height drop-down covers its anchor, so the height is cut to the space below it. */
class MyPopupWindow(width: Int, height: Int) : PopupWindow(width, height) {

    override fun showAsDropDown(anchor: View) {
        if (Build.VERSION.SDK_INT >= 24) {
            val rect = Rect()
            anchor.getGlobalVisibleRect(rect)
            height = anchor.resources.displayMetrics.heightPixels - rect.bottom
        }
        super.showAsDropDown(anchor)
    }
}
