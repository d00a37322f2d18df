// Stand-in for EasyRecyclerView's BaseViewHolder (com.jude.easyrecyclerview.adapter): a row that is handed its item.
package com.jude.easyrecyclerview.adapter

import android.support.v7.widget.RecyclerView
import android.view.View

abstract class BaseViewHolder<M>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    open fun setData(data: M) {}
}
