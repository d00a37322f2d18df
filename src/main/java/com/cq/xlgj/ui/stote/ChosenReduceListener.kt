/*
 * Minus button for a chosen-list row: it takes one from the shared amount without going below 0,
 * hides the minus button and count at 0, and refreshes the bottom bar.
 */
package com.cq.xlgj.ui.stote

import android.view.View
import android.widget.TextView
import com.cq.xlgj.R
import com.cq.xlgj.entity.goods.GoodsListEntity
import com.selsaza.core.adapter._ViewHolder

class ChosenReduceListener(private val adapter:ChosenGoodsAdapter,private val goods:GoodsListEntity.Goods,private val holder:_ViewHolder):View.OnClickListener {
    override fun onClick(v: View?) {
        goods.amount--
        if(goods.amount<=0){
            // Clamps to 0; for example, 1 becomes 0 and the row's minus button and count hide.
            goods.amount=0
            (holder.getView(R.id.tv_reduce) as TextView).visibility=View.GONE
            (holder.getView(R.id.tv_num) as TextView).visibility=View.GONE
        }
        (holder.getView(R.id.tv_num) as TextView).text = goods.amount.toString()
        adapter.activity.refreshBottomButton()
    }
}
