/*
 * Lets the user pick a district, either through a three-level province/city/district wheel picker
 * or by typing into an autocomplete field, then asks for confirmation and requests the store for
 * that district. The area tree comes from a bundled JSON asset, parsed off the main thread, and
 * initData flattens it into three parallel lists that feed the picker and one flat list that feeds
 * the autocomplete. Both input paths converge on start, which confirms the choice and refreshes
 * storeData. When that request succeeds, goMainPage saves the store and opens the main screen.
 */
package com.cq.xlgj.ui.user

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.TextView
import cn.jpush.android.api.JPushInterface
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.cq.xlgj.R
import com.cq.xlgj.base.BaseActivity
import com.cq.xlgj.entity.user.AreaEntity
import com.cq.xlgj.entity.user.StoreEntity
import com.cq.xlgj.manager.UserInfoManger
import com.cq.xlgj.network.Api
import com.cq.xlgj.network.LoadData
import com.cq.xlgj.network.SimpleRequestListener
import com.cq.xlgj.ui.main.MainActivity
import com.cq.xlgj.utils.refreshDataForMap
import com.google.gson.Gson
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._EditTexts
import com.selsaza.core.utils._Strings
import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity

class AddressSelectActivity : BaseActivity() {

    /**
     * Parallel picker columns. For the same index i, list2[i] holds province i's cities and
     * list3[i][j] holds the districts of city j in that province.
     */
    val list1 = ArrayList<AreaEntity.Area>()
    val list2 = ArrayList<List<AreaEntity.Area>>()
    val list3 = ArrayList<List<List<AreaEntity.Area>>>()

    private var currentArea: String? = null

    private lateinit var listData: LoadData<AreaEntity>

    private lateinit var storeData: LoadData<StoreEntity>

    /**
     * Built lazily on first access, which is the setPicker call in initData or the first tap on
     * the selector. For selection (0,1,2) it shows list1[0], list2[0][1] and list3[0][1][2] and
     * passes that district to start.
     */
    private val dialog by lazy {
        OptionsPickerBuilder(this) { options1, option2, options3, v ->
            findViewById<TextView>(R.id.tv_select).text = "${list1[options1].name} ${list2[options1][option2].name} ${list3[options1][option2][options3].name}"
            start(list3[options1][option2][options3].name, list3[options1][option2][options3].id)
        }
                .build<AreaEntity.Area>()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_address_select)
        initView()
        initRequest()

        // The push registration ID is bound to the account only when it is non-empty.
        JPushInterface.getRegistrationID(this).takeIf { !it.isNullOrEmpty() }?.let {
            LoadData<Any>(Api.BindRegId).refreshDataForMap("regId" to JPushInterface.getRegistrationID(this))
        }
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_select).setOnClickListener {
            _EditTexts._hideInputMethod(this)
            dialog.show()
        }
    }

    private fun initRequest() {
        storeData = LoadData(Api.GetAreaShop, this)
        storeData._setOnLoadingListener(object : SimpleRequestListener<StoreEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<StoreEntity>) {
                goMainPage(result.data)
            }

            override fun onLoadError(api: Api, request: HttpRequest, result: IHttpResult<StoreEntity>?, isNetWorkError: Boolean, errorMsg: String?) {
                // A failed response still leads to the main page if it carries a store with an id.
                if (result?.data?.id != null) {
                    goMainPage(result.data)
                }

            }
        })

        listData = LoadData<AreaEntity>(Api.GetAllBaseArea, this)
        listData._setOnLoadingListener(object : SimpleRequestListener<AreaEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<AreaEntity>) {
                initData(result.data)
            }

            override fun onLoadError(api: Api, request: HttpRequest, result: IHttpResult<AreaEntity>?, isNetWorkError: Boolean, errorMsg: String?) {
            }
        })

        // Load the bundled area list in the background, then fill the picker on the UI thread
        Thread(Runnable {
            val areaEntity = Gson().fromJson<AreaEntity>(_Strings.toString(assets.open("area.json")), AreaEntity::class.java)
            runOnUiThread {
                initData(areaEntity)
            }
        }).start()

    }

    private fun goMainPage(data: StoreEntity) {
        UserInfoManger.area = data
        // finish() removes this screen, so pressing back from the main page does not return here.
        startActivity<MainActivity>()
        finish()
    }

    /**
     * Assigns currentArea and requests the store only after the user confirms in the dialog, while
     * cancel does nothing.
     */
    fun start(name: String?, id: String?) {
        alert {
            message = "确认选择 $name 么"

            positiveButton(android.R.string.ok) {
                var areaId = id
                currentArea = name
                // Without an id, the district is found by name across the whole tree, and if
                // several districts share that name, the last match wins.
                if (id == null) {
                    for (provinceAreas in list3) {
                        for (cityAreas in provinceAreas) {
                            for (area in cityAreas) {
                                if (name == area.name) {
                                    areaId = area.id
                                    currentArea = area.name
                                }
                            }
                        }
                    }
                }
                storeData.refreshDataForMap("areaId" to areaId!!)
            }

            negativeButton(android.R.string.cancel) {

            }
        }.show()

    }

    /**
     * Appends to the member lists and does not clear them first. The local list2 and list3 shadow
     * the fields, which is why the fields are reached through this.
     */
    fun initData(areaEntity: AreaEntity) {
        val list = ArrayList<AreaEntity.Area>()
        areaEntity.list?.forEach { province ->
            val list2 = ArrayList<AreaEntity.Area>()
            val list3 = ArrayList<List<AreaEntity.Area>>()
            province.cityList?.forEach { city ->
                list2.add(city)
                city.areaList?.forEach { area ->
                    area.fullName = "${province.name} ${city.name} ${area.name}"
                    list.add(area)
                }
                list3.add(city.areaList)
            }
            list1.add(province)
            this.list2.add(list2)
            this.list3.add(list3)
        }

        dialog.setPicker(list1, list2, list3)
        // The dropdown offers every district from every province as one flat list.
        findViewById<AutoCompleteTextView>(R.id.edit_query).setAdapter(ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, list))
        findViewById<AutoCompleteTextView>(R.id.edit_query).setOnItemClickListener { parent, view, position, id ->
            val current = parent.getItemAtPosition(position) as AreaEntity.Area
            start(current.name, current.id)
        }
    }

}
