/*
 * A labeled order-detail row that shows a title, a content text, a required marker and an optional
 * trailing drawable. It is filled first from XML attributes and can then be changed through its
 * setters. Taps on the content text go to an optional OnClickInterFace listener, which is set
 * through setOnSeletInterfaceListener. The row also keeps a contentId string that callers store
 * and read back separately from the displayed text.
 */
package com.cq.xlgj.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.cq.xlgj.R

class OrderDetailItemView : RelativeLayout {

    private var onClickInterFace: OnClickInterFace? = null
    /**
     * Starts empty and is never displayed; only setContentId writes it and only getContentId reads
     * it.
     */
    private var contentId: String = ""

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

        // The layout is attached to this view with attachToRoot true, so the findViewById lookups
        // below search the inflated children.
        LayoutInflater.from(context).inflate(R.layout.order_detail_item, this, true)

        val a = context.obtainStyledAttributes(attrs, R.styleable.OrderDetailItemView)
        val title = a.getString(R.styleable.OrderDetailItemView_itemTitle)
        val content = a.getString(R.styleable.OrderDetailItemView_itemContent)
        val hint = a.getString(R.styleable.OrderDetailItemView_itemContentHint)
        // Defaults to false, so the marker is GONE unless the attribute is set to true.
        val isMust = a.getBoolean(R.styleable.OrderDetailItemView_isMust, false)
        val dra = a.getDrawable(R.styleable.OrderDetailItemView_rightDrawable)

        if (!TextUtils.isEmpty(title))
            findViewById<TextView>(R.id.tv_title).text = title
        if (!TextUtils.isEmpty(content))
            findViewById<TextView>(R.id.tv_content).text = content
        if (!TextUtils.isEmpty(hint))
            findViewById<TextView>(R.id.tv_content).hint = hint
        if (isMust)
            findViewById<TextView>(R.id.tv_is_must).visibility = View.VISIBLE
        else
            findViewById<TextView>(R.id.tv_is_must).visibility = View.GONE
        if (dra != null) {
            // Index 2 places the drawable on the right side of the content text.
            modifyTextViewDrawable(findViewById<TextView>(R.id.tv_content), dra, 2)
        }
        // The attributes are recycled only after every one of them has been read.
        a.recycle()

        // The lambda reads onClickInterFace at tap time, so a listener set after construction
        // still gets clicks, and a tap with no listener set does nothing.
        findViewById<TextView>(R.id.tv_content).setOnClickListener { onClickInterFace?.onClick() }

    }

    /**
     * Null or empty content hides the whole row and keeps the previous text, e.g. null sets GONE;
     * non-empty text is shown and also makes a hidden row visible again.
     */
    fun setContentText(content: String?) {
        if (!TextUtils.isEmpty(content)) {
            findViewById<TextView>(R.id.tv_content).text = content
            this.visibility = View.VISIBLE
        } else {
            this.visibility = View.GONE
        }
    }

    /**
     * An empty title is ignored, so the current title stays.
     */
    fun setTitleText(title: String) {
        if (!TextUtils.isEmpty(title))
            findViewById<TextView>(R.id.tv_title).text = title
    }

    fun setIsMust(isMust: Boolean) {
        if (isMust)
            findViewById<TextView>(R.id.tv_is_must).visibility = View.VISIBLE
        else
            findViewById<TextView>(R.id.tv_is_must).visibility = View.GONE
    }

    fun setDrawableRight(drawable: Drawable?) {
        modifyTextViewDrawable(findViewById<TextView>(R.id.tv_content), drawable, 2)
    }

    /**
     * The color is a color resource id resolved through ContextCompat, not an ARGB value.
     */
    fun setContentColor(color: Int) {
        findViewById<TextView>(R.id.tv_content).setTextColor(ContextCompat.getColor(context, color))
    }

    fun setContentId(contentId: String) {
        this.contentId = contentId
    }

    fun getContentId() = contentId

    /**
     * Returns the shown text, which comes from XML or setContentText; the hint is never returned.
     */
    fun getContent() = findViewById<TextView>(R.id.tv_content).text.toString()

    interface OnClickInterFace {
        fun onClick()
    }

    fun setOnSeletInterfaceListener(listener: OnClickInterFace?) {
        onClickInterFace = listener
    }

    /**
     * The index picks the side: 0 left, 1 top, 2 right, any other value bottom. A null drawable
     * clears all four sides. Bounds are set from the minimum size because setCompoundDrawables
     * uses the bounds as given.
     */
    private fun modifyTextViewDrawable(v: TextView, drawable: Drawable?, index: Int) {
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)// 设置eft,top,right,bottom
            when (index) {
                0 -> v.setCompoundDrawables(drawable, null, null, null)
                1 -> v.setCompoundDrawables(null, drawable, null, null)
                2 -> v.setCompoundDrawables(null, null, drawable, null)
                else -> v.setCompoundDrawables(null, null, null, drawable)
            }
        } else {
            v.setCompoundDrawables(null, null, null, null)
        }
    }
}
