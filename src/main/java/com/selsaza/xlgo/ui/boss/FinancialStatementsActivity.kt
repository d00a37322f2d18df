/*
 * Shows a fixed list of four sales report titles, and tapping one opens WebActivity with that
 * report's table key and its title as extras. A title-bar button asks for confirmation before
 * logging out through UserInfoManger. The back button only exits the app on a second press within
 * two seconds.
 */
package com.selsaza.xlgo.ui.boss

import android.os.Bundle
import android.widget.TextView
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.manager.SystemExitManager
import com.selsaza.xlgo.Constant
import com.selsaza.xlgo.R
import com.selsaza.xlgo.base.BaseActivity
import com.selsaza.xlgo.manager.UserInfoManger
import com.selsaza.xlgo.ui.common.WebActivity
import kotlinx.android.synthetic.main.activity_boss.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity

class FinancialStatementsActivity : BaseActivity() {

    /**
     * Starts at 0, so the first back press always shows the toast, because the elapsed time is far
     * above 2000 ms.
     */
    private var exitTime: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_boss)
        initView()
    }

    private fun initView() {
        recyclerView.adapter = object : _BaseRecyclerAdapter<String>(R.layout.item_boss, arrayListOf("分店销售报表", "大类销售报表", "类别销售报表", "商品销售报表")) {

            // Report table keys, in the same order as the titles above
            val values: ArrayList<String> = arrayListOf(WebActivity.TABLE_officeSlist, WebActivity.TABLE_categorySlist, WebActivity.TABLE_brandSlist, WebActivity.TABLE_goodsSlist)

            // The position indexes both the title list and values, so the two lists must stay the
            // same length and order.
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: String?) {
                holder.getView<TextView>(R.id.tv_title).text = s
                // The listener is set again on each bind, so recycled rows capture their current
                // position and title.
                holder.rootView.setOnClickListener {
                    startActivity<WebActivity>(
                            Constant.EXTRA_INDEX to values[position],
                            Constant.EXTRA_DATA to s
                    )
                }
            }
        }

        tv_titleBar_right.setOnClickListener {
            alert {
                message = "确认退出登录么?"
                // The empty handler only dismisses the dialog.
                negativeButton(android.R.string.cancel) {}
                positiveButton(android.R.string.ok) {
                    UserInfoManger.exit(this@FinancialStatementsActivity)
                }
            }.show()
        }
    }

    // Press back twice within 2 seconds to exit
    override fun onBackPressed() {
        // With exitTime at 10000, a press at 11500 gives 1500, which exits. A press at 12500 gives
        // 2500, which shows the toast again and resets the timer.
        if (System.currentTimeMillis() - exitTime > 2000) {
            exitTime = System.currentTimeMillis()
            showToast("再次点击退出")
        } else {
            SystemExitManager.exitSystem(false)
        }
    }
}
