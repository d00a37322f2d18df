/*
 * Shows a searchable list of orders loaded from Api.GetOrderList, each row holding a nested list
 * of its goods, with actions to open an order, upload photos for it, or log out. onCreate runs
 * initView, which installs the outer adapter and click handlers, before initRequest, which creates
 * loadData, attaches SimpleRefreshListener to the same RecyclerView and sends the first request.
 * Every later load goes through loadData: a search refresh, or a reload once the photo screen
 * returns RESULT_OK.
 */
package com.selsaza.xlgo.ui.boss

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.manager.SystemExitManager
import com.selsaza.core.refresh.SimpleRefreshListener
import com.selsaza.xlgo.Constant
import com.selsaza.xlgo.R
import com.selsaza.xlgo.base.BaseActivity
import com.selsaza.xlgo.entity.goods.OrderListEntity
import com.selsaza.xlgo.manager.UserInfoManger
import com.selsaza.xlgo.network.Api
import com.selsaza.xlgo.network.LoadData
import com.selsaza.xlgo.ui.goods.OrderDetailActivity
import com.selsaza.xlgo.utils.refreshDataForMap
import com.selsaza.xlgo.utils.toUrl

import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class DriverActivity : BaseActivity() {

    /**
     * Time of the back press that last showed the exit toast; starting at 0 makes the first press
     * always toast.
     */
    private var exitTime: Long = 0
    /**
     * Assigned only in initRequest, so reading it before onCreate has called initRequest throws.
     */
    private lateinit var loadData: LoadData<OrderListEntity>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_driver)
        initView()
        initRequest()
    }

    private fun initView() {
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        // Each outer row binds one OrderItem; the status and button labels are fixed text, not
        // taken from the item.
        recyclerView.adapter = object : _BaseRecyclerAdapter<OrderListEntity.OrderItem>(R.layout.item_order) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: OrderListEntity.OrderItem) {
                holder.getView<TextView>(R.id.tv_orderSn).text = "订单编号:${s.code}"

                holder.getView<TextView>(R.id.tv_status).text = "已付款"
                holder.getView<TextView>(R.id.tv_logistics).text = "¥${s.freight}"
                // Counts entries in orderItemList, so an order with 3 goods lines shows "共3计".
                holder.getView<TextView>(R.id.tv_count).text = "共${s.orderItemList.size}计"
                holder.getView<TextView>(R.id.tv_total).text = "¥${s.totalPrice}"

                holder.getView<TextView>(R.id.tv_button).text = "提交照片"

                val recycleView = holder.getView<RecyclerView>(R.id.recyclerView)

                // A new inner adapter is built on every bind, so a recycled row always shows the
                // goods of the order now bound to it.
                recycleView.adapter = object : _BaseRecyclerAdapter<OrderListEntity.X>(R.layout.item_order_goods, s.orderItemList) {
                    override fun bindViewHolder(vh: _ViewHolder, position: Int, goods: OrderListEntity.X) {
                        // The per-goods total block is hidden because the outer row already shows
                        // freight and total price.
                        vh.getView<View>(R.id.layout_total).visibility = View.GONE
                        val ivGoods = vh.getView<ImageView>(R.id.iv_goods)
                        Glide.with(ivGoods)
                                .load(goods.goodsThumbs.toUrl())
                                .into(ivGoods)
                        vh.getView<TextView>(R.id.tv_name).text = goods.goodsName
                        vh.getView<TextView>(R.id.tv_integral).text = "此商品返利${goods.goodsIntegral}积分"
                        vh.getView<TextView>(R.id.tv_price).text = "¥${goods.goodsSalePrice}"
                        vh.getView<TextView>(R.id.tv_count).text = "×${goods.goodsAmount}"
                    }
                }

                // Both listeners are re-set on every bind so they capture the current row's
                // orderId, not one from an earlier bind.
                holder.getView<TextView>(R.id.tv_button)
                        .setOnClickListener {
                            // onActivityResult ignores the request code, so any RESULT_OK result
                            // reloads the list.
                            startActivityForResult<UploadPhotoActivity>(11, Constant.EXTRA_ID to s.orderId)
                        }
                holder.rootView.setOnClickListener {
                    startActivity<OrderDetailActivity>(Constant.EXTRA_ID to s.orderId)
                }
            }

        }

        findViewById<TextView>(R.id.tv_titleBar_right)
                .setOnClickListener {
                    alert {
                        message = "确认退出登录么?"
                        negativeButton(android.R.string.cancel) { }
                        // Only the positive button logs out; cancel just closes the dialog.
                        positiveButton(android.R.string.ok) { UserInfoManger.exit(this@DriverActivity) }
                    }.show()
                }
        findViewById<TextView>(R.id.tv_search).setOnClickListener {
            val content = findViewById<EditText>(R.id.edit_name).text.toString()

            // Blank text, empty or only whitespace, sends only orderStatus, so clearing the box
            // lists all orders again instead of searching for an empty paramStr.
            if (content.isBlank())
                loadData.refreshDataForMap("orderStatus" to "5")
            else
                loadData.refreshDataForMap("paramStr" to content, "orderStatus" to "5")
        }


    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            loadData._reLoadData(true)
        }
    }

    private fun initRequest() {
        loadData = LoadData(Api.GetOrderList, this)
        loadData._setOnLoadingListener(SimpleRefreshListener(findViewById<RecyclerView>(R.id.recyclerView), loadData))

        loadData.refreshDataForMap("orderStatus" to 5)

    }

    /**
     * A second press within 2000 ms exits: with exitTime 10000, a press at 11500 (gap 1500) exits,
     * while one at 12500 (gap 2500) toasts again and resets exitTime.
     */
    override fun onBackPressed() {
        if (System.currentTimeMillis() - exitTime > 2000) {
            exitTime = System.currentTimeMillis()
            showToast("再次点击退出")
        } else {
            SystemExitManager.exitSystem(false)
        }
    }
}
