/*
 * Runs the order-confirmation screen: it sends the caller's pre-order string to the server, shows
 * the returned goods, prices and points, and submits the final order. onCreate hands the string to
 * initRequest, which sets up three LoadData requests; the pre-order reply reaches initData, which
 * fills the views and only then wires the click listeners. onClick turns the shared data and
 * addressId into the submit request, and onActivityResult replaces addressId with the address the
 * user picked. A successful submit opens the success screen, returns RESULT_OK and closes this
 * one.
 */
package com.selsaza.xlgo.ui.goods

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import com.bumptech.glide.Glide
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.network.SimpleLoadingHelper
import com.selsaza.core.utils._Doubles
import com.selsaza.core.widget.view._TextView
import com.selsaza.xlgo.Constant
import com.selsaza.xlgo.R
import com.selsaza.xlgo.base.BaseActivity
import com.selsaza.xlgo.entity.goods.AddressListEntity
import com.selsaza.xlgo.entity.goods.ConfirmEntity
import com.selsaza.xlgo.entity.goods.CreateOrderEntity
import com.selsaza.xlgo.entity.home.VipCheckEntity
import com.selsaza.xlgo.manager.UserInfoManger
import com.selsaza.xlgo.network.Api
import com.selsaza.xlgo.network.LoadData
import com.selsaza.xlgo.network.SimpleRequestListener
import com.selsaza.xlgo.ui.user.AddressManagerActivity
import com.selsaza.xlgo.utils.AESUtil
import com.selsaza.xlgo.utils.refreshDataForMap
import com.selsaza.xlgo.utils.toUrl
import com.selsaza.xlgo.widget.LevelDialog
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.json.JSONArray
import org.json.JSONObject

class ConfirmOrderActivity : BaseActivity() {

    /**
     * Pre-order reply, set in initData; onClick reads it with !! because the buttons only get
     * listeners after it is set.
     */
    private var data: ConfirmEntity? = null
    /**
     * Receiver address sent on submit; stays null until initData's area rule or the address picker
     * sets it, and confirm refuses to submit while it is null or blank.
     */
    private var addressId: String? = null
    private lateinit var submitData: LoadData<CreateOrderEntity>
    private lateinit var checkVipData: LoadData<VipCheckEntity>
    /**
     * Request code tying the address picker launched in onClick to the check in onActivityResult.
     */
    private val REQUEST_ID = 11

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_confirm)

        // The caller must pass this extra, because the !! on the next line throws if it is
        // missing.
        val data = intent?.getStringExtra(Constant.EXTRA_DATA)
        initRequest(data!!)
    }

    private fun initRequest(goodsString: String) {
        // Prepared here but only fired from onClick; on success it opens the success screen, sets
        // RESULT_OK and finishes.
        submitData = LoadData(Api.AddOrderInfo, this)
        submitData._setOnLoadingListener(object : SimpleRequestListener<CreateOrderEntity>(){
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<CreateOrderEntity>) {
                startActivity<CreateOrderSuccessActivity>()
                setResult(Activity.RESULT_OK)
                finish()
            }
        })

        val loadData = LoadData<ConfirmEntity>(Api.AddPreOrder, this)
        // The loading helper is tied to layout_context and to this request, and its completion
        // callback hands the parsed entity to initData.
        loadData._setOnLoadingListener(object : SimpleLoadingHelper<Api, ConfirmEntity>(findViewById<LinearLayout>(R.id.layout_context), loadData){
            override fun __onComplete(request: HttpRequest?, result: IHttpResult<ConfirmEntity>) {
                initData(result.data)
            }
        })
        loadData._refreshData(goodsString)

        checkVipData = LoadData(Api.CheckVipShow, this)
        checkVipData._setOnLoadingListener(object : SimpleRequestListener<VipCheckEntity>(){
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<VipCheckEntity>) {
                // The level dialog opens only when the server's isShow value is exactly "0".
                if ("0" == result.data.isShow) {
                    LevelDialog(this@ConfirmOrderActivity).show()
                }
            }
        })
        val user = UserInfoManger.user
        // Only users of type "5" make the VIP check; the same type also hides the points rows in
        // initData.
        if ("5" == user?.userType){
            checkVipData.refreshDataForMap()
        }
    }

    internal fun initData(data: ConfirmEntity) {
        this.data = data
        val area = UserInfoManger.area
        if (area != null && area.areaName != null) {
            // The reply's address is pre-filled only when its area name is missing from the stored
            // comma-separated area list and the area type is "1". In every other case addressId
            // stays null and the user must pick an address.
            if (!area.areaName.split(",").contains(data.receiverAreaName) && "1" == area.type) {
                findViewById<LinearLayout>(R.id.layout_name).visibility = View.VISIBLE
                addressId = data.addressId
                findViewById<TextView>(R.id.tv_name).text = data.receiverName
                findViewById<TextView>(R.id.tv_phone).text = data.receiverTel
                findViewById<TextView>(R.id.tv_address).text = data.receiverAddress
            }
        }

        val user = UserInfoManger.user
        if ("5" == user?.userType){
            findViewById<RelativeLayout>(R.id.layout_getIntegral).visibility = View.GONE
            findViewById<LinearLayout>(R.id.layout_integral).visibility = View.GONE
        }

        // Each amount is shown this way: blank becomes "" and the literal text "null" becomes
        // "0.00". A non-zero number goes through _Doubles.format with 2, and zero keeps its raw
        // text, so "0" shows as "-¥0" and blank shows as "-¥".
        var discount: String? = data.discountFee
        if (discount == null || discount.isBlank())
            discount = ""
        else if (discount == "null")
            discount = "0.00"
        else if (_Doubles.toDouble(discount) != 0.0)
            discount = _Doubles.format(_Doubles.toDouble(discount), 2, true)
        findViewById<TextView>(R.id.tv_active).text = "-¥$discount"

        var goodsTotal: String? = data.marketPrice
        if (goodsTotal == null || goodsTotal.isBlank())
            goodsTotal = ""
        else if (goodsTotal == "null")
            goodsTotal = "0.00"
        else if (_Doubles.toDouble(goodsTotal) != 0.0)
            goodsTotal = _Doubles.format(_Doubles.toDouble(goodsTotal), 2, true)
        findViewById<TextView>(R.id.tv_goodsTotal).text = "¥$goodsTotal"

        var orderTotal: String? = data.actualPrice
        if (orderTotal == null || orderTotal.isBlank())
            orderTotal = ""
        else if (orderTotal == "null")
            orderTotal = "0.00"
        else if (_Doubles.toDouble(orderTotal) != 0.0)
            orderTotal = _Doubles.format(_Doubles.toDouble(orderTotal), 2, true)
        findViewById<TextView>(R.id.tv_orderTotal).text = "¥$orderTotal"

        val currentIntegral = data.currentIntegral // 共有积分

        // The points value is currentIntegral times convertRule, so 1000 points at a rule of 0.01
        // shows as a deduction of 10.
        val free = _Doubles.format(data.currentIntegral * data.convertRule, 2, true)
        findViewById<_TextView>(R.id.tv_currentIntegral).text = "您共有${currentIntegral}积分,可抵扣¥$free"
        findViewById<TextView>(R.id.tv_totalTag).text = "共计${data.list.size}件 , 合计:"
        // The starting "0.00" is always overwritten below. Unlike the blocks above, the zero case
        // assigns the raw actualPrice explicitly.
        var  total = "0.00"
        val actualPrice = data.actualPrice
        if (actualPrice == null || actualPrice.isBlank())
            total = ""
        else if (actualPrice == "null")
            total = "0.00"
        else if (_Doubles.toDouble(actualPrice) != 0.0)
            total = _Doubles.format(_Doubles.toDouble(actualPrice), 2, true)
        else
            total = actualPrice

        findViewById<TextView>(R.id.tv_total).text = "¥$total"
        findViewById<TextView>(R.id.tv_integral).text = data.getIntegrals

        findViewById<RecyclerView>(R.id.recyclerView).adapter = object : _BaseRecyclerAdapter<ConfirmEntity.Goods>(R.layout.item_goods, data.list) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, goods: ConfirmEntity.Goods) {
                val iv = holder.getView<ImageView>(R.id.iv_goods)

                // The thumbnail path goes through toUrl before Glide loads it. The row shows
                // goodsSalePrice, while the submit sends goodsPrice.
                Glide.with(iv).load(goods.goodsThumbs.toUrl()).into(iv)
                holder.getView<TextView>(R.id.tv_name).text = goods.goodsName
                holder.getView<TextView>(R.id.tv_price).text = "¥${goods.goodsSalePrice}"
                holder.getView<TextView>(R.id.tv_count).text = "× ${goods.goodsAmount}"
            }
        }

        // These listeners are only set once data exists, which keeps the data!! calls in onClick
        // from running before the pre-order reply arrives.
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.layout_address).setOnClickListener(this)

        findViewById<Switch>(R.id.switch_default).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked){
                // When switched on, the full points value is taken off the actual price and
                // clamped at zero. For example, 30.00 minus 1000 points at a rule of 0.01 gives
                // 20.00, and a deduction of 50 gives 0.00.
                findViewById<TextView>(R.id.tv_total).text = "¥${_Doubles.format(Math.max(0.0, _Doubles.toDouble(data.actualPrice) - (data.currentIntegral * data.convertRule)), 2, true)}"
            }else{
                // When switched off, the total goes back to the undiscounted actual price,
                // formatted by the same rules as in initData.
                var textStr = "0.00"
                val act_Price = data.actualPrice

                if (act_Price == null || act_Price.isBlank())
                    textStr = ""
                else if (act_Price == "null")
                    textStr = "0.00"
                else if (_Doubles.toDouble(act_Price) != 0.0)
                    textStr = _Doubles.format(_Doubles.toDouble(act_Price), 2, true)
                else
                    textStr = act_Price
                findViewById<TextView>(R.id.tv_total).text = "¥$textStr"
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_confirm -> {
                // The address check comes first, so no request is built without an address.
                if (addressId == null || addressId!!.isBlank()) {
                    showToast("请选择收货地址")
                    return
                }
                val array = JSONArray()
                // Each line item becomes a {amount, price, goodsId} object, and the whole array is
                // encrypted to hex by AESUtil before it is sent as goodsString.
                data!!.list.forEach {
                    val goods = JSONObject()
                    goods.put("amount", it.goodsAmount)
                    goods.put("price", it.goodsPrice)
                    goods.put("goodsId", it.goodsId)
                    array.put(goods)
                }
                val isChecked = findViewById<Switch>(R.id.switch_default).isChecked
                // The switch is all or nothing: it spends all current points or sends "0".
                val integral =if (isChecked) data!!.currentIntegral else "0"

                submitData.refreshDataForMap("goodsString" to AESUtil.encryptHex(array.toString()), "integral" to integral, "addressId" to addressId!!)
            }
            R.id.layout_address -> {
                // Opens the address list in select mode, and its reply comes back to
                // onActivityResult under REQUEST_ID.
                startActivityForResult<AddressManagerActivity>(REQUEST_ID, Constant.EXTRA_SELECT to true)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_ID) {
            // The safe cast yields null for a missing or differently typed extra, so the previous
            // address and addressId stay unchanged in that case.
            val address = data?.getSerializableExtra(Constant.EXTRA_DATA) as? AddressListEntity.X
            if (address != null) {
                findViewById<LinearLayout>(R.id.layout_name).visibility = View.VISIBLE
                addressId = address.addressId
                findViewById<TextView>(R.id.tv_name).text = address.receiverName
                findViewById<TextView>(R.id.tv_phone).text = address.receiverTel
                findViewById<TextView>(R.id.tv_address).text = address.receiverAddress
            }
        }
    }
}
