/*
 * Shows the user's points history as a list with a summary line. A LoadData for GetIntegralList
 * reports to a SimpleRefreshListener bound to recyclerView, and the adapter set in initView draws
 * each IntegralEntity.X row. initView runs first, so the adapter is in place before _refreshData
 * starts the first load.
 */
package com.selsaza.xlgo.ui.user

import android.os.Bundle
import android.widget.TextView
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.refresh.SimpleRefreshListener
import com.selsaza.xlgo.R
import com.selsaza.xlgo.base.BaseActivity
import com.selsaza.xlgo.entity.user.IntegralEntity
import com.selsaza.xlgo.network.Api
import com.selsaza.xlgo.network.LoadData
import kotlinx.android.synthetic.main.activity_integral.*

class IntegralActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_integral)
        initView()
        initRequest()

    }

    private fun initRequest() {
        val loadData = LoadData<IntegralEntity>(Api.GetIntegralList, this)
        loadData._setOnLoadingListener(object : SimpleRefreshListener<Api, IntegralEntity>(recyclerView, loadData) {
            override fun onLoadComplete(api: Api?, request: HttpRequest, data: IHttpResult<IntegralEntity>) {
                // The super call hands the result to the refresh listener; the summary text is
                // then written only for refresh loads, not for later pages.
                super.onLoadComplete(api, request, data)

                if (request.isRefresh) {
                    tv_message.setText("当前${data.data.currentValue}积分," +
                            "历史总积分${data.data.historyValue}个积分")
                }
            }
        })
        // Starts the first load as a refresh, so the summary text is filled from its result.
        loadData._refreshData()
    }

    private fun initView() {
        recyclerView.setAdapter(object : _BaseRecyclerAdapter<IntegralEntity.X>(R.layout.item_integral) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: IntegralEntity.X) {
                // A non-empty remarks is shown as is; otherwise the title comes from type and
                // order code, e.g. type 1 with orderCode A1 gives "用户使用积分(订单A1)", and any other
                // type uses the purchase wording.
                if (s.remarks.isNullOrEmpty()) {
                    var title = "购物获得积分"
                    if (s.type == 1) {
                        title = "用户使用积分"
                    }
                    title += "(订单${s.orderCode})"
                    holder.getView<TextView>(R.id.tv_title).setText(title)
                } else {
                    holder.getView<TextView>(R.id.tv_title).setText(s.remarks)
                }

                holder.getView<TextView>(R.id.tv_date).setText(s.createDate)
                holder.getView<TextView>(R.id.tv_value).setText(s.integralValue.toString())
            }
        })
    }
}
