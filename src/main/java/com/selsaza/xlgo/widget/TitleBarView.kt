/*
 * Provides a reusable title bar that inflates its own layout and configures it from XML
 * attributes: the title text, whether the back icon shows, and optional right-side text. Every
 * constructor calls init once, which reads the styled attributes, applies them and then recycles
 * them.
 */
package com.selsaza.xlgo.widget

import android.annotation.TargetApi
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.selsaza.xlgo.R

class TitleBarView : RelativeLayout {

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(attrs)
    }

    @TargetApi(21)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        init(attrs)
    }

    private fun init(attrs: AttributeSet?) {
        // Passing this with attachToRoot true adds the layout's views as children of this
        // RelativeLayout, so the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.layout_title_bar, this, true)
        val ta = context.obtainStyledAttributes(attrs, R.styleable.TitleBarView)

        val title = ta.getString(R.styleable.TitleBarView_titleText)
        if (!TextUtils.isEmpty(title)) {
            findViewById<TextView>(R.id.tv_titleBar_title).text = title
        }

        // The back icon shows by default; with ifBack false it is hidden and its click listener is
        // cleared.
        val ifBack = ta.getBoolean(R.styleable.TitleBarView_ifBack, true)
        if (!ifBack) {
            findViewById<ImageView>(R.id.tv_titleBar_back).visibility = View.GONE
            findViewById<ImageView>(R.id.tv_titleBar_back).setOnClickListener(null)
        }

        val rightText = ta.getString(R.styleable.TitleBarView_rightText)
        rightText?.let {
            // Null or blank right text leaves that view as the layout defines it.
            if (it.isNotBlank()) {
                findViewById<TextView>(R.id.tv_titleBar_right).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_titleBar_right).text = rightText
            }
        }

        // The TypedArray must be recycled after the last read.
        ta.recycle()
    }


}
