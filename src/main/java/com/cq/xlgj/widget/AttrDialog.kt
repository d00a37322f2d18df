/*
 * Shows a goods item's name, first image, price and stock with a quantity stepper. It returns the
 * chosen quantity through the base dialog's _callBackListener, with an empty string as the second
 * argument.
 */
package com.cq.xlgj.widget

import com.bumptech.glide.Glide
import com.cq.xlgj.R
import com.cq.xlgj.base.BaseActivity
import com.cq.xlgj.entity.goods.GoodsDetailEntity
import com.cq.xlgj.utils.toUrl
import com.selsaza.core.app._BaseDialog
import kotlinx.android.synthetic.main.dialog_attr.*

class AttrDialog(
    private val activity: BaseActivity,
    val data: GoodsDetailEntity?
) : _BaseDialog(activity, R.style.dialog_attr) {

    val baseActivity: BaseActivity
        get() = activity

    init {
        setContentView(R.layout.dialog_attr)
        initView()
    }

    private fun initView() {
        data?.let {
            tv_goodsTitle.text = data.name
            val images = data.images
            if (!images.isNullOrEmpty()) {
                // images holds paths separated by "|", and only the first is loaded. For example,
                // "a.jpg|b.jpg" loads toUrl("a.jpg").
                Glide.with(iv_goods).load(toUrl(images.split("|").first())).into(iv_goods)
            }
            tv_salePrice.text = "¥" + data.salePrice
            tv_attr.text = "库存:" + data.inventoryNo
        }
        iv_close.setOnClickListener { dismiss() }

        tv_confirm.setOnClickListener {
            // Text that is not an integer counts as 0, so confirm does nothing until a positive
            // count is shown.
            val count = tv_count.text.toString().toIntOrNull() ?: 0
            if (count > 0) {
                _callBackListener.callBack(count, "")
                dismiss()
            }
        }

        iv_add.setOnClickListener {
            val count = tv_count.text.toString().toIntOrNull() ?: 0
            tv_count.setText((count + 1).toString())
        }
        iv_minus.setOnClickListener {
            val count = tv_count.text.toString().toIntOrNull() ?: 0
            // The decrement stops at 1. A count of 0 or unreadable text is left unchanged.
            if (count>1)
            tv_count.setText((count - 1).toString())
        }
    }
}
