/*
 * Shows a searchable list of orders that are always queried with orderStatus "3". Each order row
 * contains a nested list of its goods, and lets the user confirm payment for that order. Two
 * LoadData instances share the screen: loadData fills the recycler through a
 * SimpleRefreshListener, and confirmData sends the confirmation, with a completion listener that
 * reloads loadData. initView runs before initRequest, so the adapter is attached before the first
 * request is issued. The click lambdas only touch the lateinit loaders after initRequest has
 * assigned them.
 */
package com.selsaza.xlgo.ui.boss

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.manager.SystemExitManager
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.refresh.SimpleRefreshListener
import com.selsaza.xlgo.Constant
import com.selsaza.xlgo.R
import com.selsaza.xlgo.base.BaseActivity
import com.selsaza.xlgo.entity.goods.OrderListEntity
import com.selsaza.xlgo.manager.UserInfoManger
import com.selsaza.xlgo.network.Api
import com.selsaza.xlgo.network.LoadData
import com.selsaza.xlgo.network.SimpleRequestListener
import com.selsaza.xlgo.ui.goods.OrderDetailActivity
import com.selsaza.xlgo.utils.refreshDataForMap
import com.selsaza.xlgo.utils.toUrl
import kotlinx.android.synthetic.main.activity_financial.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.setTextColorResource
import org.jetbrains.anko.startActivity

/**
 * 财务的Activity
 */
class FinancialActivity : BaseActivity() {

    /**
     * Loads the order list. Every query sets orderStatus to "3", and the search text is added as
     * paramStr when it is present.
     */
    private lateinit var loadData: LoadData<OrderListEntity>
    /**
     * Sends the payment confirmation, which has no response body. Its completion listener forces a
     * reload of loadData.
     */
    private lateinit var confirmData: LoadData<Void>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_financial)
        initView()
        initRequest()
    }

    private fun initRequest() {
        confirmData = LoadData(Api.ConformPayment, this)
        confirmData._setOnLoadingListener(object : SimpleRequestListener<Void>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<Void>) {
                // Reloads the list so it reflects the server state after a confirmation completes.
                showToast("确认成功")
                loadData._reLoadData(true)
            }
        })

        loadData = LoadData(Api.GetOrderList, this)
        loadData._setOnLoadingListener(SimpleRefreshListener(recyclerView, loadData))
        loadData.refreshDataForMap("orderStatus" to "3")
    }

    override fun onBackPressed() {
        // Exit needs two back presses within 2000 ms. For example, presses at t=0 and t=1500 exit.
        // Presses at t=0 and t=2500 only show the toast again and restart the window.
        if (System.currentTimeMillis() - exitTime > 2000) {
            exitTime = System.currentTimeMillis()
            showToast("再次点击退出")
        } else {
            SystemExitManager.exitSystem(false)
        }
    }

    /**
     * Holds the time of the last back press in milliseconds. Its initial value of 0 makes the
     * first press always show the toast.
     */
    private var exitTime: Long = 0
    private fun initView() {

        //搜索
        tv_search.setOnClickListener {
            val message = edit_name.text.toString()
            // Blank or whitespace-only input drops paramStr, so the search returns the unfiltered
            // status-3 list.
            if (message.isBlank()) {
                loadData.refreshDataForMap("orderStatus" to "3")
            } else {
                loadData.refreshDataForMap("paramStr" to message, "orderStatus" to "3")
            }
        }

        //退出登录
        tv_titleBar_right.setOnClickListener {

            alert {
                message = "确认退出登录么?"
                negativeButton(android.R.string.cancel) {}
                positiveButton(android.R.string.ok) {
                    UserInfoManger.exit(this@FinancialActivity)
                }
            }.show()
        }

        recyclerView.adapter = object : _BaseRecyclerAdapter<OrderListEntity.OrderItem>(R.layout.item_order) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: OrderListEntity.OrderItem) {
                holder.getView<TextView>(R.id.tv_logistics).text = "¥" + s.freight
                holder.getView<TextView>(R.id.tv_status).setTextColorResource(R.color.font_default)
                holder.getView<TextView>(R.id.tv_status).text = "付款时间:" + s.orderPayDate
                holder.getView<TextView>(R.id.tv_orderSn).text = "订单编号:" + s.code
                holder.getView<TextView>(R.id.tv_count).text = "共" + s.orderItemList.size + "计"
                holder.getView<TextView>(R.id.tv_total).text = "¥" + s.totalPrice
                // Pay type "1" shows form_zhifubao and "2" shows form_weixin. Any other value
                // clears the icon, so a recycled row does not keep the previous order's image.
                if (s.orderPayType == "1") holder.getView<ImageView>(R.id.iv_payType).setImageResource(R.drawable.form_zhifubao)
                else if (s.orderPayType == "2") holder.getView<ImageView>(R.id.iv_payType).setImageResource(R.drawable.form_weixin)
                else holder.getView<ImageView>(R.id.iv_payType).setImageDrawable(null)

                // A new nested adapter is built on every bind over this order's orderItemList, so
                // the inner list always matches the bound order.
                holder.getView<RecyclerView>(R.id.recyclerView).adapter = object : _BaseRecyclerAdapter<OrderListEntity.X>(R.layout.item_order_goods, s.orderItemList) {
                    override fun bindViewHolder(vh: _ViewHolder, p: Int, item: OrderListEntity.X) {
                        // Hides the per-goods total block in this list.
                        vh.getView<View>(R.id.layout_total).visibility = View.GONE

                        val imageView = vh.getView<ImageView>(R.id.iv_goods)
                        Glide.with(imageView).load(item.goodsThumbs.toUrl()).into(imageView)
                        vh.getView<TextView>(R.id.tv_name).text = item.goodsName
                        vh.getView<TextView>(R.id.tv_integral).text = "此商品返利${item.goodsIntegral}积分"
                        vh.getView<TextView>(R.id.tv_price).text = "¥" + item.goodsSalePrice
                        vh.getView<TextView>(R.id.tv_count).text = "×" + item.goodsAmount
                    }
                }

                holder.getView<TextView>(R.id.tv_button).text = "确认收款"
                holder.getView<TextView>(R.id.tv_button).setOnClickListener {

                    alert {
                        message = "确认已收款么?"
                        negativeButton(android.R.string.cancel) {}
                        positiveButton(android.R.string.ok) {
                            // Fires the request and removes the row at once; confirmData's
                            // listener shows the toast and reloads the list when it succeeds.
                            confirmData.refreshDataForMap("orderId" to s.orderId)
                            _removeItemToUpdate(position)
                        }
                    }.show()
                }


                // Tapping anywhere on the row opens OrderDetailActivity with the order id under
                // Constant.EXTRA_ID.
                holder.rootView.setOnClickListener {
                    startActivity<OrderDetailActivity>(Constant.EXTRA_ID to s.orderId)
                }
            }
        }
    }

}
