/*
 * Plus button for a search-list row: it adds one to the shared amount but never above inventory,
 * shows the minus button and count, and refreshes the bottom bar.
 */
package com.cq.xlgj.ui.stote

import android.view.View
import android.widget.TextView
import com.cq.xlgj.R
import com.cq.xlgj.entity.goods.GoodsListEntity
import com.selsaza.core.adapter._ViewHolder

class SearchIncreaseListener(private val adapter:SearchGoodsAdapter,private val goods:GoodsListEntity.Goods,private val holder:_ViewHolder):View.OnClickListener {
    override fun onClick(v: View?) {
        goods.amount++
        if (goods.amount>goods.inventory){
            adapter.activity.showToast("所选数量不能大于库存")
            goods.amount--
            return
        }
        if(goods.amount>=1){
            (holder.getView(R.id.tv_reduce) as TextView).visibility=View.VISIBLE
            (holder.getView(R.id.tv_num) as TextView).visibility=View.VISIBLE
        }
        (holder.getView(R.id.tv_num) as TextView).text = goods.amount.toString()
        adapter.activity.refreshBottomButton()
    }
}
