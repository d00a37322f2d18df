/*
 * Shows the user's points history in a RecyclerView and the current points total in a header text.
 * initView attaches the adapter first. initRequest then wires a SimpleRefreshListener over that
 * list and the LoadData and starts the first load.
 */
package com.cq.xlgj.ui.user

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.widget.TextView

import com.cq.xlgj.R
import com.cq.xlgj.base.BaseActivity
import com.cq.xlgj.entity.user.IntegralEntity
import com.cq.xlgj.network.Api
import com.cq.xlgj.network.LoadData
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.refresh.SimpleRefreshListener
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder

class IntegralActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_integral)

        initView()
        initRequest()
    }

    private fun initRequest() {
        val data = LoadData<IntegralEntity>(Api.GetIntegralList, this)
        // The listener receives both the list and the LoadData. Its base handling in
        // super.onLoadComplete runs before the header is updated.
        data._setOnLoadingListener(object : SimpleRefreshListener<Api, IntegralEntity>(findViewById<RecyclerView>(R.id.recyclerView), data){
            override fun onLoadComplete(api: Api?, request: HttpRequest, data: IHttpResult<IntegralEntity>) {
                super.onLoadComplete(api, request, data)
                // The total is written only when request.isRefresh is true, so other loads leave
                // the header unchanged.
                if (request.isRefresh) {
                    this@IntegralActivity.findViewById<TextView>(R.id.tv_message).text = "当前${data.data.currentValue}积分"
                }
            }
        })
        // This is called after the listener is attached, so the first response is handled.
        data._refreshData()
    }

    private fun initView() {

        findViewById<RecyclerView>(R.id.recyclerView).adapter = object : _BaseRecyclerAdapter<IntegralEntity.X>(R.layout.item_integral) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: IntegralEntity.X) {
                // When there are no remarks, the title is built from type: 1 gives one label and
                // any other value gives the other, each followed by the order code.
                if (item.remarks.isNullOrEmpty()) {
                    holder.getView<TextView>(R.id.tv_title).text = (if (item.type == 1) "用户使用积分" else "购物获得积分") + "(订单${item.orderCode})"
                } else {
                    holder.getView<TextView>(R.id.tv_title).text = item.remarks
                }
                holder.getView<TextView>(R.id.tv_date).text = item.createDate
                // integralValue is shown as it is through toString, with no sign or formatting
                // added.
                holder.getView<TextView>(R.id.tv_value).text = item.integralValue.toString()
            }
        }
    }
}
