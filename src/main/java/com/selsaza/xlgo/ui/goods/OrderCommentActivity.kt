/*
 * Collects five star ratings for one order and submits them with the order id to AddUserRatings,
 * then shows the server message, returns RESULT_OK and closes. initRequest only builds the loader
 * and its listener; the request is sent only from the confirm button, and only once every rating
 * is nonzero. The click handler reads ratingData, which initRequest sets up after initView, but
 * the handler runs only when the button is tapped.
 */
package com.selsaza.xlgo.ui.goods

import android.app.Activity
import android.os.Bundle
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.xlgo.Constant
import com.selsaza.xlgo.R
import com.selsaza.xlgo.base.BaseActivity
import com.selsaza.xlgo.network.Api
import com.selsaza.xlgo.network.LoadData
import com.selsaza.xlgo.network.SimpleRequestListener
import com.selsaza.xlgo.utils.refreshDataForMap
import kotlinx.android.synthetic.main.activity_order_comment.*

class OrderCommentActivity : BaseActivity() {
    private lateinit var orderId: String
    private lateinit var ratingData: LoadData<Void>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_comment)
        // A missing intent or missing extra gives an empty string, which is still sent as orderId.
        orderId = intent?.getStringExtra(Constant.EXTRA_ID) ?: ""
        initView()
        initRequest()
    }

    private fun initRequest() {
        ratingData = LoadData(Api.AddUserRatings, this)
        ratingData._setOnLoadingListener(object : SimpleRequestListener<Void>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                // RESULT_OK tells the calling screen that the rating was submitted before this one
                // closes.
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
    }

    private fun initView() {
        tv_confirm.setOnClickListener {
            // toInt drops the fraction, so 2.5 stars becomes 2 and 0.5 becomes 0, which counts as
            // unrated. The ratings are checked in order, and the first zero shows its own prompt
            // and ends the click, so only one prompt appears at a time.
            val salesPoints = rating_1.rating.toInt()
            if (salesPoints == 0) return@setOnClickListener showToast("请对销售人员的工作态度,专业知识进行评分")
            val shipperPoints = rating_2.rating.toInt()
            if (shipperPoints == 0) return@setOnClickListener showToast("请对送货人员态度进行评分")
            val productPoints = rating_3.rating.toInt()
            if (productPoints == 0) return@setOnClickListener showToast("请对产品质量进行评分")
            val deliveryPoints = rating_4.rating.toInt()
            if (deliveryPoints == 0) return@setOnClickListener showToast("请对交货速度进行评分")
            val continueUse = rating_5.rating.toInt()
            if (continueUse == 0) return@setOnClickListener showToast("请对下次您是否还会选择我们公司进行评分")

            // The five ratings are sent as whole numbers, and remarks is always an empty string.
            ratingData.refreshDataForMap(
                    "orderId" to orderId,
                    "salesPoints" to salesPoints,
                    "shipperPoints" to shipperPoints,
                    "productPoints" to productPoints,
                    "deliveryPoints" to deliveryPoints,
                    "continueUse" to continueUse,
                    "remarks" to ""
            )
        }
    }
}
