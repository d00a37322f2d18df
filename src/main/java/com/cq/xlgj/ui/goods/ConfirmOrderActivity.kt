/*
 * Runs the checkout screen for a goods payload that arrives as an intent extra. The payload is
 * sent as a pre-order request, and the returned ConfirmEntity fills in the address, price
 * breakdown, item list and points switch. For users of type "5" a VIP check runs in parallel and
 * may open a LevelDialog. The address can come from the pre-order or from AddressManagerActivity.
 * On confirm, the goods are serialised to encrypted JSON and submitted with the points count and
 * addressId, and a successful order opens the success screen and finishes with RESULT_OK.
 */
package com.cq.xlgj.ui.goods

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import com.bumptech.glide.Glide
import com.cq.xlgj.Constant
import com.cq.xlgj.R
import com.cq.xlgj.base.BaseActivity
import com.cq.xlgj.entity.goods.AddressListEntity
import com.cq.xlgj.entity.goods.ConfirmEntity
import com.cq.xlgj.entity.goods.CreateOrderEntity
import com.cq.xlgj.entity.home.VipCheckEntity
import com.cq.xlgj.manager.UserInfoManger
import com.cq.xlgj.network.Api
import com.cq.xlgj.network.LoadData
import com.cq.xlgj.network.SimpleRequestListener
import com.cq.xlgj.ui.user.AddressManagerActivity
import com.cq.xlgj.utils.AESUtil
import com.cq.xlgj.utils.refreshDataForMap
import com.cq.xlgj.utils.toUrl
import com.cq.xlgj.widget.LevelDialog
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.network.SimpleLoadingHelper
import com.selsaza.core.utils._Doubles
import com.selsaza.core.widget.view._TextView
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.json.JSONArray
import org.json.JSONObject

class ConfirmOrderActivity : BaseActivity() {
    /**
     * Request code for the address picker, matched again in onActivityResult.
     */
    private val REQUEST_ID = 11

    /**
     * Set from the pre-order's preset address when the area rules allow it, or from a picked
     * address; while null or blank, confirming only shows a toast.
     */
    private var addressId: String? = null

    /**
     * Assigned in initData, before the confirm listener is attached, so onClick's non-null
     * assertions rely on that order.
     */
    private var data: ConfirmEntity? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_confirm)

        // The goods payload extra is required and is passed unchanged as the pre-order request
        // data; a missing extra throws here.
        initRequest(intent?.getStringExtra(Constant.EXTRA_DATA)!!)
    }

    /**
     * Both loaders are lateinit and are assigned in initRequest, which onCreate calls before any
     * click or callback can reach them.
     */
    private lateinit var submitData: LoadData<CreateOrderEntity>
    private lateinit var checkVipData: LoadData<VipCheckEntity>


    /**
     * Sets up the submit, pre-order and VIP-check loaders; only the pre-order loader is fired
     * unconditionally, and its completion drives initData.
     */
    private fun initRequest(goodsString: String) {
        submitData = LoadData<CreateOrderEntity>(Api.AddOrderInfo, this)
        submitData._setOnLoadingListener(object : SimpleRequestListener<CreateOrderEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<CreateOrderEntity>) {
                // After a successful submit, the caller gets RESULT_OK and this screen closes.
                startActivity<CreateOrderSuccessActivity>()
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
        val loadData = LoadData<ConfirmEntity>(Api.AddPreOrder, this)
        loadData._setOnLoadingListener(object : SimpleLoadingHelper<Api, ConfirmEntity>(findViewById<LinearLayout>(R.id.layout_context), loadData) {
            override fun __onComplete(request: HttpRequest?, result: IHttpResult<ConfirmEntity>) {
                initData(result.data)
            }
        })
        loadData._refreshData(goodsString)
        checkVipData = LoadData<VipCheckEntity>(Api.CheckVipShow, this)
        checkVipData._setOnLoadingListener(object : SimpleRequestListener<VipCheckEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<VipCheckEntity>) {
                // The level dialog appears only when the server reports isShow as "0".
                if ("0" == result.data.isShow)
                    LevelDialog(this@ConfirmOrderActivity).show()
            }
        })
        val user = UserInfoManger.user
        // Only users of type "5" trigger the VIP check.
        if ("5" == user?.userType) {
            checkVipData.refreshDataForMap()
        }
    }

    internal fun initData(entity: ConfirmEntity) {
        data = entity
        val area = UserInfoManger.area
        if (null != area) {
            // For area type "1", any non-empty preset receiver is accepted without checking its
            // area.
            if ("1" == area.type) {
                if (!TextUtils.isEmpty(entity.receiverName)) {
                    findViewById<LinearLayout>(R.id.layout_name).visibility = View.VISIBLE
                    addressId = entity.addressId
                    findViewById<TextView>(R.id.tv_name).text = entity.receiverName
                    findViewById<TextView>(R.id.tv_phone).text = entity.receiverTel
                    findViewById<TextView>(R.id.tv_address).text = entity.receiverAddress
                }
            } else {
                // With a non-"1" area type, the preset address is shown and selected only when its
                // area name is in the comma-separated areaName list. Otherwise addressId
                // stays null until the user picks one.
                if (null != area.areaName) {
                    // Matching is exact on each piece: "A,B" splits into "A" and "B", but "A, B"
                    // yields " B", which would not match "B".
                    val split = area.areaName!!.split(",")
                    if (split.contains(entity.receiverAreaName)) {
                        findViewById<LinearLayout>(R.id.layout_name).visibility = View.VISIBLE
                        addressId = entity.addressId
                        findViewById<TextView>(R.id.tv_name).text = entity.receiverName
                        findViewById<TextView>(R.id.tv_phone).text = entity.receiverTel
                        findViewById<TextView>(R.id.tv_address).text = entity.receiverAddress
                    }
                }
            }
        }
        val user = UserInfoManger.user
        // Type "5" users see no points rows, matching the blank per-item rebate text below.
        if ("5" == user?.userType) {
            findViewById<RelativeLayout>(R.id.layout_getIntegral).visibility = View.GONE
            findViewById<LinearLayout>(R.id.layout_integral).visibility = View.GONE
        }
        findViewById<TextView>(R.id.tv_active).setText("-¥${formatPrice(entity.discountFee)}")
        findViewById<TextView>(R.id.tv_goodsTotal).setText("¥${formatPrice(entity.marketPrice)}")
        findViewById<TextView>(R.id.tv_orderTotal).setText("¥${formatPrice(entity.actualPrice)}")
        // The deduction is points times convertRule; for example, 200 points at 0.01 shows ¥2.00.
        findViewById<_TextView>(R.id.tv_currentIntegral).setText("您共有${entity.currentIntegral}积分,可抵扣¥${_Doubles.format(entity.currentIntegral * entity.convertRule, 2, true)}")
        // The count is the number of list entries, not the sum of goodsAmount.
        findViewById<TextView>(R.id.tv_totalTag).text = "共计${entity.list.size}件 , 合计:"
        findViewById<TextView>(R.id.tv_total).setText("¥${formatPrice(entity.actualPrice)}")
        findViewById<TextView>(R.id.tv_integral).text = entity.getIntegrals
        findViewById<RecyclerView>(R.id.recyclerView).adapter = object : _BaseRecyclerAdapter<ConfirmEntity.Goods>(R.layout.item_goods, entity.list) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: ConfirmEntity.Goods) {
                val imageView = holder.getView<ImageView>(R.id.iv_goods)
                Glide.with(imageView).load(item.goodsThumbs.toUrl()).into(imageView)
                holder.getView<TextView>(R.id.tv_name).text = item.goodsName
                holder.getView<TextView>(R.id.tv_price).text = "¥${item.goodsSalePrice}"
                holder.getView<TextView>(R.id.tv_count).text = "× ${item.goodsAmount}"
                val user = UserInfoManger.user
                // Type "5" users get an empty rebate line; others see the item's goodsIntegral.
                if ("5" == user?.userType) {
                    holder.getView<TextView>(R.id.tv_integral).text = ""
                } else {
                    holder.getView<TextView>(R.id.tv_integral).text = "此商品可返利${item.goodsIntegral}积分"
                }
            }
        }
        // Click handling is wired only once data exists, so onClick never runs before initData.
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.layout_address).setOnClickListener(this)
        findViewById<Switch>(R.id.switch_default).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // Display only: the total becomes actualPrice minus the points value, floored at
                // convertRule. At 10 with rule 0.5, 6 points gives ¥7.00, while 30 points would
                // give −5 and shows ¥0.50.
                findViewById<TextView>(R.id.tv_total).setText("¥${_Doubles.format(Math.max(entity.convertRule, _Doubles.toDouble(entity.actualPrice) - entity.currentIntegral * entity.convertRule), 2, true)}")
            } else {
                findViewById<TextView>(R.id.tv_total).setText("¥${formatPrice(entity.actualPrice)}")
            }
        }

    }

    /**
     * Blank prices show as empty, the literal "null" as "0.00", non-zero values with two decimals.
     */
    private fun formatPrice(price: String?): String {
        if (price == null || price.isBlank()) return ""
        if (price == "null") return "0.00"
        val value = _Doubles.toDouble(price)
        // A zero value returns the input text unchanged, so "0" stays "0" rather than "0.00".
        return if (value != 0.0) _Doubles.format(value, 2, true) else price
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_confirm -> {
                // Without an address, no request is sent.
                if (addressId.isNullOrBlank()) {
                    showToast("请选择收货地址")
                    return
                }
                // Each item is sent as amount, goodsPrice and goodsId; note that the list displays
                // goodsSalePrice instead.
                val array = JSONArray()
                for (goods in data!!.list) {
                    val json = JSONObject()
                    json.put("amount", goods.goodsAmount)
                    json.put("price", goods.goodsPrice)
                    json.put("goodsId", goods.goodsId)
                    array.put(json)
                }
                val integral = if (findViewById<Switch>(R.id.switch_default).isChecked) {
                    // If the points do not cover the price, all points are spent (truncated to
                    // Int). Otherwise, including an exact match, it spends floor(actualPrice /
                    // convertRule) − 1: at 10 and rule 0.5, that is 20 − 1 = 19 points, leaving
                    // 0.50 to pay, as the switch display shows.
                    if (data!!.actualPrice.toDouble() - data!!.currentIntegral * data!!.convertRule > 0)
                        data!!.currentIntegral.toInt()
                    else
                        (data!!.actualPrice.toDouble() / data!!.convertRule).toInt() - 1
                } else 0
                // The goods array is AES-encrypted to hex before sending; addressId was checked
                // non-blank above.
                submitData.refreshDataForMap(Pair("goodsString", AESUtil.encryptHex(array.toString())),
                        Pair("integral", integral),
                        Pair("addressId", addressId!!)
                )
            }
            // Opens the address manager in select mode; the chosen address returns through
            // onActivityResult with REQUEST_ID.
            R.id.layout_address ->
                startActivityForResult<AddressManagerActivity>(REQUEST_ID, Constant.EXTRA_SELECT to true)
        }
    }

    /**
     * A picked address replaces any preset one regardless of the area filter in initData, but only
     * on RESULT_OK with an AddressListEntity.X extra.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (Activity.RESULT_OK == resultCode) {
            if (REQUEST_ID == requestCode) {
                val address = data?.getSerializableExtra(Constant.EXTRA_DATA)
                if (null != address && address is AddressListEntity.X) {
                    findViewById<LinearLayout>(R.id.layout_name).visibility = View.VISIBLE
                    addressId = address.addressId
                    findViewById<TextView>(R.id.tv_name).text = address.receiverName
                    findViewById<TextView>(R.id.tv_phone).text = address.receiverTel
                    findViewById<TextView>(R.id.tv_address).text = address.receiverAddress
                }
            }
        }
    }

}
