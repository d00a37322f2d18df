/*
 * A custom title bar inflated from layout_title_bar and set up once from XML attributes: the title
 * text, whether the back icon shows, and optional text on the right. After construction only the
 * title can be changed, through setTitle.
 */
package com.cq.xlgj.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.cq.xlgj.R

/**
 * @Desc     : 自定义标题栏
 */
class TitleBarView : RelativeLayout {

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        init(attrs)
    }

    private fun init(attrs: AttributeSet?) {
        val inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.layout_title_bar, this, true);

        val a = context.obtainStyledAttributes(attrs, R.styleable.TitleBarView)
        val title = a.getString(R.styleable.TitleBarView_text_title_titleBar)
        if (!TextUtils.isEmpty(title)) {
            findViewById<TextView>(R.id.tv_titleBar_title).text = title;
        }

        // The back icon shows by default; when the attribute is false it is hidden and its click
        // listener is removed.
        val backIsShow = a.getBoolean(R.styleable.TitleBarView_titleBar_isShowBack, true)
        if (!backIsShow) {
            findViewById<ImageView>(R.id.tv_titleBar_back).visibility = View.GONE
            findViewById<ImageView>(R.id.tv_titleBar_back).setOnClickListener(null)
        }

        val rightText = a.getString(R.styleable.TitleBarView_titleBar_right)
        // Blank text, not just empty text, leaves the right view as the layout defines it,
        // including its visibility.
        if (!rightText.isNullOrBlank()) {
            findViewById<TextView>(R.id.tv_titleBar_right).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_titleBar_right).text = rightText
        }

        a.recycle();
    }

    /**
     * 标题设置
     */
    fun setTitle(title: String?) {
        // Null or empty text is applied as given, unlike the XML title, which is skipped when
        // empty.
        findViewById<TextView>(R.id.tv_titleBar_title).text = title;
    }

}
