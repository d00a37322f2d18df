// Stand-in for EasyRecyclerView's RecyclerArrayAdapter (com.jude.easyrecyclerview.adapter): a list adapter whose rows
// come from OnCreateViewHolder and get their item through BaseViewHolder.setData.
package com.jude.easyrecyclerview.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

abstract class RecyclerArrayAdapter<T>(context: Context) : RecyclerView.Adapter<BaseViewHolder<*>>() {
    private val objects = ArrayList<T>()
    private var itemClickListener: OnItemClickListener? = null

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        itemClickListener = listener
    }

    fun addAll(collection: Collection<T>) {
        objects.addAll(collection)
        notifyDataSetChanged()
    }

    abstract fun OnCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*>

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = OnCreateViewHolder(parent, viewType)

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: BaseViewHolder<*>, position: Int) {
        (holder as BaseViewHolder<T>).setData(objects[position])
        holder.itemView.setOnClickListener { itemClickListener?.onItemClick(holder.adapterPosition) }
    }

    /**
     * The count here is the list size alone, while the library also counts its header and footer
     * views, which this stub lacks.
     */
    override fun getItemCount() = objects.size
}
