/*
 * Binds search-list rows with the image, "[code]name", price and amount, and shows the minus
 * button and count only for an amount above 0. Each bind attaches new Search listeners tied to
 * that bean and view holder; unlike the chosen list, the plus button and amount dialog here hold
 * amounts to the goods' inventory.
 */
package com.cq.xlgj.ui.stote

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.cq.xlgj.R
import com.cq.xlgj.entity.goods.GoodsListEntity
import com.cq.xlgj.utils.toUrl
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder

class SearchGoodsAdapter(val activity: AddGoodsActivity, layout: Int) : _BaseRecyclerAdapter<GoodsListEntity.Goods>(layout) {
    override fun bindViewHolder(vh: _ViewHolder, position: Int, bean: GoodsListEntity.Goods) {

        (vh.getView(R.id.img) as ImageView).let { img ->  //商品图片
            Glide.with(img).load(bean.thumbs.toUrl()).into(img)
        }


        (vh.getView(R.id.tv_name) as TextView).text = ("["+bean.code+"]"+bean.name)
        (vh.getView(R.id.tv_price) as TextView).text = ("￥"+bean.price)
        (vh.getView(R.id.tv_num) as TextView).text = (bean.amount.toString())
        // Both branches set visibility because RecyclerView reuses holders: a holder hidden for a
        // zero-amount row must be shown again for a row with an amount.
        if(bean.amount<=0){
            (vh.getView(R.id.tv_reduce) as TextView).visibility=View.GONE
            (vh.getView(R.id.tv_num) as TextView).visibility=View.GONE
        }else{
            (vh.getView(R.id.tv_reduce) as TextView).visibility=View.VISIBLE
            (vh.getView(R.id.tv_num) as TextView).visibility=View.VISIBLE
        }
        (vh.getView(R.id.tv_reduce) as TextView).setOnClickListener(SearchReduceListener(this,bean,vh))
        (vh.getView(R.id.tv_num) as TextView).setOnClickListener(SearchAmountListener(this,bean,vh))
        (vh.getView(R.id.tv_write) as TextView).setOnClickListener(SearchIncreaseListener(this,bean,vh))
    }
    /**
     * Supplies layout_new_empty as the base adapter's empty layout; ChosenGoodsAdapter does not
     * override this hook.
     */
    override fun getEmptyLayoutResource(): Int {
        return R.layout.layout_new_empty
    }
}
