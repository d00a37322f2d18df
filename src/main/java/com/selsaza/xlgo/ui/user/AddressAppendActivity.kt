/*
 * Lets the user add a new delivery address or edit or delete an existing one, depending on whether
 * an address entity came in the intent extra. The three server requests (add, update, delete) are
 * created in initRequest before initView wires up clicks. Each request shows the server message,
 * sets RESULT_OK and finishes when it completes. The area picker is filled from a bundled JSON
 * file that is parsed on a background thread. Its three nested lists are indexed by province, city
 * and district position.
 */
package com.selsaza.xlgo.ui.user

import android.app.Activity
import android.os.Bundle
import android.view.View
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.google.gson.Gson
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._EditTexts
import com.selsaza.core.utils._Strings
import com.selsaza.xlgo.Constant
import com.selsaza.xlgo.R
import com.selsaza.xlgo.base.BaseActivity
import com.selsaza.xlgo.entity.goods.AddressListEntity
import com.selsaza.xlgo.entity.user.AreaEntity
import com.selsaza.xlgo.network.Api
import com.selsaza.xlgo.network.LoadData
import com.selsaza.xlgo.network.SimpleRequestListener
import com.selsaza.xlgo.utils.refreshDataForMap
import kotlinx.android.synthetic.main.activity_address_append.*
import org.jetbrains.anko.alert

class AddressAppendActivity : BaseActivity() {
    /**
     * These are lateinit and assigned in initRequest, which onCreate runs before initView sets any
     * click listener, so no click can reach them uninitialized.
     */
    private lateinit var deleteData: LoadData<Void>
    private lateinit var saveData: LoadData<Void>
    private lateinit var updateData: LoadData<Void>
    /**
     * list1[i] is a province, list2[i][j] is city j of that province, and list3[i][j] is that
     * city's district list, which may be null.
     */
    private val list1 = ArrayList<AreaEntity.Area>()
    private val list2 = ArrayList<MutableList<AreaEntity.Area>>()
    val list3 = ArrayList<MutableList<List<AreaEntity.Area>?>>()
    private var addressEntity: AddressListEntity.X? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_address_append)
        // The safe cast turns a missing or differently typed extra into null, and null means add
        // mode.
        addressEntity = intent?.getSerializableExtra(Constant.EXTRA_DATA) as? AddressListEntity.X
        initRequest()
        initView()
    }

    private fun initRequest() {
        saveData = LoadData<Void>(Api.AddAddress, this).apply {
            _setOnLoadingListener(object : SimpleRequestListener<Void>() {
                override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<Void>) {
                    showToast(result.getMessage())
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            })
        }
        updateData = LoadData<Void>(Api.UpdateAddress, this).apply {
            _setOnLoadingListener(object : SimpleRequestListener<Void>() {
                override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<Void>) {
                    showToast(result.getMessage())
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            })
        }
        deleteData = LoadData<Void>(Api.DelAddress, this).apply {
            _setOnLoadingListener(object : SimpleRequestListener<Void>() {
                override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<Void>) {
                    showToast(result.getMessage())
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            })
        }
        // Parse the bundled area list off the main thread, then fill the picker on the UI thread
        Thread(Runnable {
            // initData is posted back to the UI thread, so the lists and the picker are only
            // filled there.
            val data = Gson().fromJson<AreaEntity>(_Strings.toString(assets.open("area.json")), AreaEntity::class.java)
            runOnUiThread { initData(data) }
        }).start()
    }

    /**
     * Example: province P with city C1 (districts A, B) and city C2 gives list1=[P], list2=[[C1,
     * C2]] and list3=[[[A, B], C2's list]], and A.fullName becomes "P C1 A".
     */
    fun initData(areaEntity: AreaEntity) {
        val area = ArrayList<AreaEntity.Area>()
        areaEntity.list?.forEach { province ->
            val cities = ArrayList<AreaEntity.Area>()
            val districtLists = ArrayList<List<AreaEntity.Area>?>()
            province.cityList?.forEach { city ->
                cities.add(city)
                city.areaList?.forEach {
                    it.fullName = "${province.name} ${city.name} ${it.name}"
                    area.add(it)
                }
                // A null areaList is still added here, which keeps list3 indexes aligned with
                // list2.
                districtLists.add(city.areaList)
            }
            list1.add(province)
            list2.add(cities)
            list3.add(districtLists)
        }
        dialog.setPicker(list1, list2, list3)
    }

    private fun initView() {
        // Edit mode prefills every field and turns the right title text into a delete action.
        if (addressEntity != null) {
            tv_titleBar_title.text = "编辑地址"
            tv_titleBar_right.text = "删除"
            tv_titleBar_right.setOnClickListener(this)
            edit_name.setText(addressEntity!!.receiverName)
            edit_phone.setText(addressEntity!!.receiverTel)
            tv_area.text = addressEntity!!.receiverAreaName
            edit_address.setText(addressEntity!!.receiverAddress)
            switch_default.isChecked = addressEntity!!.isDefault == "1"
        } else {
            tv_titleBar_title.text = "新增地址"
        }
        tv_area.setOnClickListener(this)
        tv_confirm.setOnClickListener(this)
    }

    /**
     * Lazy, so the picker is built on first use, either by initData or by a click on the area
     * field.
     */
    private val dialog by lazy {
        OptionsPickerBuilder(this, OnOptionsSelectListener { options1, options2, options3, v ->
            // A city without a district list gives its own name
            tv_area.text = (list3[options1][options2]?.get(options3) ?: list2[options1][options2]).name
        }).build<AreaEntity.Area>()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_area -> {
                // The keyboard is hidden first so it does not cover the picker.
                _EditTexts._hideInputMethod(this)
                dialog.show()
            }
            R.id.tv_confirm -> {
                val name = edit_name.text.toString()
                // Fields are checked in the order name, phone, area, address, and the first blank
                // one shows its prompt and stops the submit.
                if (name.isBlank()) {
                    showToast("请输入收货人姓名")
                    return
                }
                val phone = edit_phone.text.toString()
                if (phone.isBlank()) {
                    showToast("请输入收货人电话")
                    return
                }
                val area = tv_area.text.toString()
                if (area.isBlank()) {
                    showToast("请选择区域")
                    return
                }
                val address = edit_address.text.toString()
                if (address.isBlank()) {
                    showToast("请输入详细收货地址")
                    return
                }
                val isDefault = if (switch_default.isChecked) "1" else "0"
                if (addressEntity != null) {
                    // An update sends the same fields as an add plus the existing addressId.
                    updateData.refreshDataForMap("addressId" to addressEntity!!.addressId, "name" to name, "areaName" to area, "tel" to phone, "address" to address, "isDefault" to isDefault)
                } else {
                    saveData.refreshDataForMap("name" to name, "tel" to phone, "areaName" to area, "address" to address, "isDefault" to isDefault)
                }
            }
            R.id.tv_titleBar_right -> {
                // This branch only runs in edit mode, because the right title listener is set only
                // when addressEntity is non-null, so the !! always has a value here.
                alert { message = "确认删除该地址么"; positiveButton(android.R.string.ok) { deleteData.refreshDataForMap("addressId" to addressEntity!!.addressId) }; negativeButton(android.R.string.cancel) {} }.show()

            }
        }
    }

}
