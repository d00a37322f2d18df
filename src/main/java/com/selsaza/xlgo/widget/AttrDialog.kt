/*
 * Bottom-sheet-style dialog showing a product's title, first image, price and stock, plus a
 * quantity field with plus, minus, confirm and close buttons. All wiring happens in the
 * constructor. Confirm reports the entered quantity through the inherited _callBackListener and
 * closes the dialog.
 */
package com.selsaza.xlgo.widget

import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.selsaza.core.app._BaseDialog
import com.selsaza.xlgo.R
import com.selsaza.xlgo.base.BaseActivity
import com.selsaza.xlgo.entity.goods.GoodsDetailEntity
import com.selsaza.xlgo.utils.toUrl

class AttrDialog(activity: BaseActivity,val data: GoodsDetailEntity?) : _BaseDialog(activity,R.style.dialog_base){

    val baseActivity: BaseActivity = activity

    init {
        setContentView(R.layout.dialog_attr)
        initView()
    }

    private fun initView() {

        // When data is null these views keep whatever the layout sets.
        data?.apply {
            findViewById<TextView>(R.id.tv_goodsTitle)
                .text = name

            if (!images.isNullOrEmpty())
            findViewById<ImageView>(R.id.iv_goods).also {
                // images holds several URLs joined by "|"; only the first is loaded, after toUrl
                // converts it.
                Glide.with(it).load(images?.split("|")?.first().toUrl()).into(it)
            }

            findViewById<TextView>(R.id.tv_salePrice)
                .text = "¥$salePrice"

            findViewById<TextView>(R.id.tv_attr)
                .text = "库存:$inventoryNo"

        }

        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }

        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            // Empty or non-numeric input counts as 0, and any count of 0 or less leaves the dialog
            // open without a callback.
            val count = findViewById<EditText>(R.id.tv_count).text.toString().toIntOrNull()?:0
            if (count<=0)return@setOnClickListener
            // The second argument is always an empty string here.
            _callBackListener.callBack(count,"")
            dismiss()
        }

        findViewById<ImageView>(R.id.iv_add).setOnClickListener {
            val count = findViewById<EditText>(R.id.tv_count)
                .text.toString().toIntOrNull()?:0
            // Non-numeric text counts as 0, so plus turns it into 1.
            findViewById<EditText>(R.id.tv_count).setText((count+1).toString())
        }

        findViewById<ImageView>(R.id.iv_minus).setOnClickListener {
            val count = findViewById<EditText>(R.id.tv_count)
                .text.toString().toIntOrNull()?:0
            // Minus stops at 1; at 1 or with non-numeric text it does nothing.
            if (count > 1)
                findViewById<EditText>(R.id.tv_count).setText((count-1).toString())
        }
    }

}
