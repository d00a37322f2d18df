/*
 * Opens a number-entry dialog for a chosen-list row and writes the typed amount straight into the
 * shared Goods object. It then updates the row's count, hiding the minus button and count at 0,
 * and refreshes the activity's bottom bar. Unlike the search-list dialog, it does not check
 * inventory.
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

class ChosenAmountListener(private val adapter:ChosenGoodsAdapter,private val goods:GoodsListEntity.Goods,private val holder:_ViewHolder):View.OnClickListener {
    override fun onClick(v: View?) {
        val input = EditText(adapter.activity)
        input.hint="请输入数量"
        val padding = adapter.activity.dip(10)
        input.setPadding(padding,padding,padding,padding)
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

                // Number input only, so only digits come here; an entry too long for an int leaves
                // the amount as it was. Entering 0 hides the minus button and count.
                goods.amount=text.toIntOrNull() ?: return@setPositiveButton
                // There is no branch that shows the views again, because they were visible when
                // the dialog opened.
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
