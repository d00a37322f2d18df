/*
 * Collects five star ratings for one order and submits them, then shows the server's message,
 * returns RESULT_OK to the caller and closes. The order id comes from the launching intent.
 * initRequest only prepares ratingData and its listener. The request is sent only from the confirm
 * button, and only after every bar has a nonzero rating. The checks run in a fixed order and stop
 * at the first unrated bar with a toast that asks for that category.
 */
package com.cq.xlgj.ui.goods

import android.app.Activity
import android.os.Bundle
import android.widget.RatingBar
import android.widget.TextView
import com.cq.xlgj.Constant
import com.cq.xlgj.R
import com.cq.xlgj.base.BaseActivity
import com.cq.xlgj.network.Api
import com.cq.xlgj.network.LoadData
import com.cq.xlgj.network.SimpleRequestListener
import com.cq.xlgj.utils.refreshDataForMap
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest

class OrderCommentActivity : BaseActivity() {
    private lateinit var orderId: String
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_comment)

        // A null intent or a missing extra yields "", and that empty id is still sent as orderId.
        orderId = intent?.getStringExtra(Constant.EXTRA_ID)?:""

        initView()
        initRequest()
    }

    private lateinit var ratingData: LoadData<Void>
    private fun initRequest() {
        ratingData = LoadData(Api.AddUserRatings, this)

        // The listener is attached once here and serves every confirm tap. Its success path
        // finishes the activity, so a later tap cannot send a second request from this screen.
        ratingData._setOnLoadingListener(object :SimpleRequestListener<Void>(){
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            // rating is a float cut down by toInt, so a bar at 0.5 becomes 0 and counts as
            // unrated, and 3.5 is sent as 3.
            val star1 = findViewById<RatingBar>(R.id.rating_1).rating.toInt()
            if (star1 == 0) {
                showToast("请对销售人员的工作态度,专业知识进行评分")
                return@setOnClickListener
            }

            val star2 = findViewById<RatingBar>(R.id.rating_2).rating.toInt()
            if (star2 == 0) {
                showToast("请对送货人员态度进行评分")
                return@setOnClickListener
            }

            val star3 = findViewById<RatingBar>(R.id.rating_3).rating.toInt()
            if (star3 == 0) {
                showToast("请对产品质量进行评分")
                return@setOnClickListener
            }

            val star4 = findViewById<RatingBar>(R.id.rating_4).rating.toInt()
            if (star4 == 0) {
                showToast("请对交货速度进行评分")
                return@setOnClickListener
            }

            val star5 = findViewById<RatingBar>(R.id.rating_5).rating.toInt()
            if (star5 == 0) {
                showToast("请对下次您是否还会选择我们公司进行评分")
                return@setOnClickListener
            }

            // The five ratings go out in bar order, with the fifth sent as continueUse. remarks is
            // always the empty string, since this screen offers no text input.
            ratingData.refreshDataForMap(
                "orderId" to orderId,
                "salesPoints" to star1,
                "shipperPoints" to star2,
                "productPoints" to star3,
                "deliveryPoints" to star4,
                "continueUse" to star5,
                "remarks" to ""
            )
        }
    }
}
