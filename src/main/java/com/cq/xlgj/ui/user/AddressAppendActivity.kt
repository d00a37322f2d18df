/*
 * Lets the user create a new shipping address or edit or delete an existing one. If the launching
 * intent carries an AddressListEntity.X, the screen opens in edit mode: the fields are prefilled,
 * a delete action is enabled, and confirming sends an update keyed by addressId. Otherwise
 * confirming sends an add request. Each request, once complete, shows the server message, returns
 * RESULT_OK and closes the screen, and the region picker is filled from a bundled area.json parsed
 * on a background thread.
 */
package com.cq.xlgj.ui.user

import android.app.Activity
import android.os.Bundle
import android.view.View
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.cq.xlgj.Constant
import com.cq.xlgj.R
import com.cq.xlgj.base.BaseActivity
import com.cq.xlgj.entity.goods.AddressListEntity
import com.cq.xlgj.entity.user.AreaEntity
import com.cq.xlgj.network.Api
import com.cq.xlgj.network.LoadData
import com.cq.xlgj.network.SimpleRequestListener
import com.cq.xlgj.utils.isPhoneNumber
import com.cq.xlgj.utils.refreshDataForMap
import com.google.gson.Gson
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._EditTexts
import com.selsaza.core.utils._Strings
import kotlinx.android.synthetic.main.activity_address_append.*
import org.jetbrains.anko.alert

class AddressAppendActivity : BaseActivity() {

    /**
     * All three are lateinit and assigned in initRequest, so any click handler that uses them must
     * run after onCreate has called initRequest.
     */
    private lateinit var saveData: LoadData<Void>
    private lateinit var updateData: LoadData<Void>
    private lateinit var deleteData: LoadData<Void>

    /**
     * Non-null means edit mode; initView and onClick both branch on it to choose between the
     * update and add requests and to expose deletion.
     */
    private var addressEntity: AddressListEntity.X? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_address_append)
        // Read before initView, because initView decides between edit and add mode from this
        // value.
        addressEntity = intent?.getSerializableExtra(Constant.EXTRA_DATA) as? AddressListEntity.X
        initRequest()
        initView()
    }

    /**
     * The three request listeners share one outcome, so a successful add, update or delete all
     * hand RESULT_OK back to the caller and end the activity.
     */
    private fun initRequest() {
        saveData = LoadData(Api.AddAddress, this)
        saveData._setOnLoadingListener(object : SimpleRequestListener<Void>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                setResult(Activity.RESULT_OK)
                finish()
            }
        })

        updateData = LoadData(Api.UpdateAddress, this)
        updateData._setOnLoadingListener(object : SimpleRequestListener<Void>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                setResult(Activity.RESULT_OK)
                finish()
            }
        })

        deleteData = LoadData(Api.DelAddress, this)
        deleteData._setOnLoadingListener(object : SimpleRequestListener<Void>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                setResult(Activity.RESULT_OK)
                finish()
            }
        })

        // Parse the region tree from assets off the main thread, then fill the picker on the UI thread
        Thread {
            // Reads the whole asset into a string and maps it with Gson; the picker gets no data
            // until runOnUiThread delivers it to initData.
            val areaEntity = Gson().fromJson(_Strings.toString(assets.open("area.json")), AreaEntity::class.java)
            runOnUiThread { initData(areaEntity) }
        }.start()
    }

    /**
     * Flattens the province, city and district tree into three parallel lists for the picker. For
     * example, list3[i][j] is the district list of city list2[i][j] in province list1[i]. The
     * local list2 and list3 gather one province's entries, and this.list2 and this.list3 append
     * them to the fields.
     */
    fun  initData (areaEntity:AreaEntity) {
        val areaList = arrayListOf<AreaEntity.Area>()
        areaEntity?.list?.forEach { province ->
            val list2 = mutableListOf<AreaEntity.Area>()
            val list3 = mutableListOf<MutableList<AreaEntity.Area>>()
            province?.cityList?.forEach { city ->
                list2.add(city)
                city?.areaList?.forEach {area ->
                    area.fullName = province.name +" "+ city.name+" "+area.name;
                    areaList.add(area)
                }
                // Adds one district list per city, so list3's inner indices stay aligned with the
                // positions in list2.
                list3.add(city.areaList.toMutableList())
            }
            list1.add(province)
            this.list2.add(list2)
            this.list3.add(list3)
        }
        dialog.setPicker(list1, list2, list3)
    }

    /**
     * Picker data built by initData; the selection listener indexes them with the three chosen
     * option positions.
     */
    private val list1 = arrayListOf<AreaEntity.Area>()
    private val list2 = arrayListOf<MutableList<AreaEntity.Area>>()
    private val list3 = arrayListOf<MutableList<MutableList<AreaEntity.Area>>>()


    /**
     * Built on first use, which is either setPicker in initData or the first tap on the area
     * field.
     */
    private val dialog by lazy {
        // Only the selected district's name is written to tv_area, and that text is later sent as
        // areaName.
        OptionsPickerBuilder(this, OnOptionsSelectListener { options1, options2, options3, v ->
            tv_area.text = list3[options1][options2][options3].name.toString()
        }).build<AreaEntity.Area>()
    }



    /**
     * The delete action in the title bar is wired only when an existing address was passed in.
     */
    private fun initView() {
        addressEntity?.let {
            tv_titleBar_title.text = "编辑地址"
            tv_titleBar_right.text = "删除"
            tv_titleBar_right.setOnClickListener(this)
            edit_name.setText(it.receiverName)
            edit_phone.setText(it.receiverTel)
            tv_area.text = it.receiverAreaName
            edit_address.setText(it.receiverAddress)
            // The server marks the default address with the string "1", which is the same encoding
            // onClick sends back.
            switch_default.setChecked(it.isDefault == "1")
        } ?: let {
            tv_titleBar_title.text = "新增地址"
        }
        tv_area.setOnClickListener(this)
        tv_confirm.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_area -> {
                _EditTexts._hideInputMethod(this)
                dialog.show()
            }
            R.id.tv_confirm -> {
                val userName = edit_name.text.toString()
                // Checks run in order: name, phone present, phone format, area, then detailed
                // address. The first failure shows a toast and returns from onClick without
                // sending anything.
                if (userName.isBlank()) return showToast("请输入收货人姓名")
                val userPhone = edit_phone.text.toString()
                if (userPhone.isBlank()) return showToast("请输入收货人电话")
                if (!userPhone.isPhoneNumber()) return showToast("请输入正确的收货人电话")
                val userArea = tv_area.text.toString()
                if (userArea.isBlank()) return showToast("请选择区域")
                val userAddress = edit_address.text.toString()
                if (userAddress.isBlank()) return showToast("请输入详细收货地址")
                val isDefault = if (switch_default.isChecked) "1" else "0"

                // Edit mode sends addressId with the fields to the update endpoint. Add mode sends
                // the same fields without an id to the add endpoint.
                addressEntity?.let {
                    updateData.refreshDataForMap(
                        "addressId" to it.addressId,
                        "name" to userName,
                        "areaName" to userArea,
                        "tel" to userPhone,
                        "address" to userAddress,
                        "isDefault" to isDefault
                    )
                } ?: let {
                    saveData.refreshDataForMap(
                        "name" to userName,
                        "tel" to userPhone,
                        "areaName" to userArea,
                        "address" to userAddress,
                        "isDefault" to isDefault
                    )
                }
            }
            R.id.tv_titleBar_right -> {
                alert {
                    message = "确认删除该地址么"
                    negativeButton(android.R.string.cancel) {}
                    positiveButton(android.R.string.ok) {
                        // This handler is reachable only through the title-bar button, which
                        // initView registers just when addressEntity is set. Because of that, the
                        // non-null assertion reads the address passed in at launch.
                        deleteData.refreshDataForMap(
                            "addressId" to addressEntity!!.addressId
                        )
                    }
                }.show()
            }
        }
    }


}
