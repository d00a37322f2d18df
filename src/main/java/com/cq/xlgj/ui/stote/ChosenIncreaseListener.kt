/*
 * Plus button for a chosen-list row: it adds one to the shared amount with no inventory cap, shows
 * the minus button and count, and refreshes the bottom bar.
 */
package com.cq.xlgj.ui.stote

import android.view.View
import android.widget.TextView
import com.cq.xlgj.R
import com.cq.xlgj.entity.goods.GoodsListEntity
import com.selsaza.core.adapter._ViewHolder

class ChosenIncreaseListener(private val adapter:ChosenGoodsAdapter,private val goods:GoodsListEntity.Goods,private val holder:_ViewHolder):View.OnClickListener {
    override fun onClick(v: View?) {
        // Going from 0 to 1 is the case where the hidden views have to be shown again.
        goods.amount++

        if(goods.amount>=1){
            (holder.getView(R.id.tv_reduce) as TextView).visibility=View.VISIBLE
            (holder.getView(R.id.tv_num) as TextView).visibility=View.VISIBLE
        }
        (holder.getView(R.id.tv_num) as TextView).text = goods.amount.toString()
        adapter.activity.refreshBottomButton()
    }
}
