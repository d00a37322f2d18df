/*
 * Binds each order line item to a recycler row and wires its edit and delete actions back to the
 * hosting order detail activity. Every bind rewrites visibility and listeners, since recycled
 * holders keep state from earlier items. Edits go to ModifyOrderGoodActivity through
 * startActivityForResult with request code 1003. Deletion, after confirmation, passes the order
 * id, goods id and order item id to refreshDataForMap together with the activity's deleteGoodData.
 */
package com.cq.xlgj.ui.stote

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.cq.xlgj.R
import com.cq.xlgj.entity.goods.OrderDetailEntity
import com.cq.xlgj.utils.Utils
import com.cq.xlgj.utils.refreshDataForMap
import com.cq.xlgj.utils.toFixDouble
import com.cq.xlgj.utils.toUrl
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import org.jetbrains.anko.alert

class StoreOrderDetailGoodsAdapter(
        private val activity: StoreOrderDetailActivity,
        private val orderData: OrderDetailEntity,
        layoutRes: Int,
        datas: List<OrderDetailEntity.Item>
) : _BaseRecyclerAdapter<OrderDetailEntity.Item>(layoutRes, datas) {

    override fun bindViewHolder(holder: _ViewHolder, position: Int, s: OrderDetailEntity.Item) {
        val iv_goods: ImageView = holder.getView(R.id.iv_goods)
        Glide.with(iv_goods)
                .load(s.goodsThumbs.toUrl())
                .into(iv_goods)
        val tv_name: TextView = holder.getView(R.id.tv_name)
        // The code goes in brackets before the name, so code A1 and name Tea give [A1]Tea.
        tv_name.text = "[${s.goodsCode}]${s.goodsName}"
        val tv_price: TextView = holder.getView(R.id.tv_price)
        tv_price.text = "￥${s.goodsPrice}"
        val tv_price_detail: TextView = holder.getView(R.id.tv_price_detail)
        // Sale price and pro price are joined with a dash, for example ￥20-￥5.
        tv_price_detail.text = "￥${s.goodsSalePrice}-￥${s.goodsProPrice}"
        val tv_count: TextView = holder.getView(R.id.tv_count)
        // Subtotal is unit price times quantity, e.g. price "12.5" and amount 3 give 37.5, then
        // passed through Utils.formatNumber for display.
        tv_count.text = "数量：x${s.goodsAmount}，小计：${Utils.formatNumber("${s.goodsPrice.toFixDouble() * s.goodsAmount.toDouble()}")}"

        // isEmpty is true for both null and empty remarks, so either case hides the remark line.
        if (!TextUtils.isEmpty(s.goodsRemarks)) {
            holder.getView<TextView>(R.id.tv_integral).visibility = View.VISIBLE
            holder.getView<TextView>(R.id.tv_integral).text = "备注:${s.goodsRemarks}"
        } else {
            holder.getView<TextView>(R.id.tv_integral).visibility = View.GONE
        }

        // It is reset to hidden first so a recycled row that showed a status "1" order doesn't
        // keep its buttons, and only status "1" shows them again.
        holder.getView<LinearLayout>(R.id.bottom_layout).visibility = View.GONE
        when (orderData.orderStatus) {
            "1" -> {
                holder.getView<LinearLayout>(R.id.bottom_layout).visibility = View.VISIBLE
                // Within status "1", the modify button shows only when isGift is "0".
                if (s.isGift == "0") {
                    holder.getView<TextView>(R.id.tv_modify).visibility = View.VISIBLE
                } else {
                    holder.getView<TextView>(R.id.tv_modify).visibility = View.GONE
                }
            }
        }

        // The listener is set on every bind so the click uses this row's item s rather than one a
        // recycled holder showed before.
        holder.getView<TextView>(R.id.tv_modify).setOnClickListener {
            val intent = Intent(activity, ModifyOrderGoodActivity::class.java)
            // The item travels as an extra, so OrderDetailEntity.Item must be Serializable or
            // Parcelable for this putExtra call to compile.
            intent.putExtra("goodBean", s)
            intent.putExtra("orderId", activity.orderId)
            intent.putExtra("orderCode", activity.orderCode)
            activity.startActivityForResult(intent, 1003)
        }
        holder.getView<TextView>(R.id.tv_delete).setOnClickListener {
            activity.alert {
                message = "确认要删除商品么?"
                negativeButton(android.R.string.cancel) {}
                positiveButton(android.R.string.ok) {
                    refreshDataForMap(activity.deleteGoodData,
                            Pair("orderId", activity.orderId),
                            Pair("goodsId", s.goodsId),
                            Pair("orderItemId", s.orderItemId)
                    )
                }
            }.show()
        }
    }
}
