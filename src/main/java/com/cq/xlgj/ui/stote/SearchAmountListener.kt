/*
 * Opens a number-entry dialog for a search-list row. An entry no larger than the goods' inventory
 * replaces the shared amount, updates the row's count, hides the minus button and count at 0, and
 * refreshes the activity's bottom bar. Larger entries show a toast and leave the amount unchanged.
 */
package com.cq.xlgj.ui.stote

import android.app.AlertDialog
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.cq.xlgj.R
import com.cq.xlgj.entity.goods.GoodsListEntity
import com.selsaza.core.adapter._ViewHolder
import org.jetbrains.anko.dip

class SearchAmountListener(private val adapter:SearchGoodsAdapter,private val goods:GoodsListEntity.Goods,private val holder:_ViewHolder):View.OnClickListener {
    override fun onClick(v: View?) {
        val input = EditText(adapter.activity)
        input.hint="请输入数量"
        val padding = adapter.activity.dip(10)
        input.setPadding(padding,padding,padding,padding)
        // Number input only, so no signs or decimals can be typed; an entry too long for an int
        // counts as above inventory.
        input.inputType=InputType.TYPE_CLASS_NUMBER
        // Prefills the current amount; the dialog opens from tv_num, which is visible only while
        // the amount is above 0.
        input.setText(goods.amount.toString())
        AlertDialog.Builder(adapter.activity).setTitle("购买数量").setView(input)
            .setPositiveButton("确定") { di, i ->
                val text=input.text.toString()
                // Confirming an empty box keeps the amount as it was.
                if (text.isEmpty()) {
                    return@setPositiveButton
                }

                // With inventory 10, entering 12 shows the toast and keeps the old amount, while 7
                // passes. An entry that does not parse as an int is rejected here unless inventory
                // is Int.MAX_VALUE, which is what makes the toInt call below reachable only for
                // parseable text.
                if ((text.toIntOrNull() ?: Int.MAX_VALUE)>goods.inventory){
                    adapter.activity.showToast("所选数量不能大于库存")
                    return@setPositiveButton
                }
                // Entering 0 hides the minus button and count, as the minus button does at 0.
                goods.amount=text.toInt()
                if(goods.amount<=0){
                    (holder.getView(R.id.tv_reduce) as TextView).visibility=View.GONE
                    (holder.getView(R.id.tv_num) as TextView).visibility=View.GONE
                }

                (holder.getView(R.id.tv_num) as TextView).text = goods.amount.toString()
                adapter.activity.refreshBottomButton()
            }
            .setNegativeButton("取消", null).create().show()
    }
}
