/*
 * Lets the user pick a district, either through a three-level province, city and district picker
 * or by typing into an autocomplete field, and then confirms the choice in a dialog. Area data is
 * parsed from a bundled JSON asset on a worker thread. It is then split into nested lists that the
 * picker reads by position, plus one flat list of districts for the autocomplete field. A
 * confirmed district id is sent as areaId with the store request, and a returned store is saved
 * before the main screen opens.
 */
package com.selsaza.xlgo.ui.user

import android.os.Bundle
import android.widget.AdapterView
import android.widget.ArrayAdapter
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.google.gson.Gson
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._EditTexts
import com.selsaza.core.utils._Strings
import com.selsaza.xlgo.R
import com.selsaza.xlgo.base.BaseActivity
import com.selsaza.xlgo.entity.user.AreaEntity
import com.selsaza.xlgo.entity.user.StoreEntity
import com.selsaza.xlgo.manager.UserInfoManger
import com.selsaza.xlgo.network.Api
import com.selsaza.xlgo.network.LoadData
import com.selsaza.xlgo.network.SimpleRequestListener
import com.selsaza.xlgo.ui.main.MainActivity
import com.selsaza.xlgo.utils.refreshDataForMap
import kotlinx.android.synthetic.main.activity_address_select.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity

class AddressSelectActivity : BaseActivity() {
    /**
     * Built on first use. The callback indexes all three lists with the same positions: options
     * (0, 1, 2) means the first province, its second city and that city's third district.
     */
    private val dialog by lazy {
        OptionsPickerBuilder(this, OnOptionsSelectListener { options1, options2, option3, v ->
            tv_select.text = list1[options1].name + " " + list2[options1][options2].name + " " + list3[options1][options2][option3].name
            start(list3[options1][options2][option3].name, list3[options1][options2][option3].id)
        }).build<AreaEntity.Area>()
    }
    /**
     * list2[i] holds the cities of list1[i], and list3[i][j] holds the districts of list2[i][j],
     * so the three lists must stay aligned.
     */
    val list1 = ArrayList<AreaEntity.Area>()
    val list2 = ArrayList<ArrayList<AreaEntity.Area>>()
    val list3 = ArrayList<ArrayList<ArrayList<AreaEntity.Area>>>()

    private lateinit var listData: LoadData<AreaEntity>
    private lateinit var storeData: LoadData<StoreEntity>

    private var currentArea: String?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_address_select)
        initView()
        initRequest()
    }

    private fun initView() {
        tv_select.setOnClickListener {
            _EditTexts._hideInputMethod(this@AddressSelectActivity)
            dialog.show()
        }
    }

    private fun initRequest() {
        storeData = LoadData<StoreEntity>(Api.GetAreaShop, this@AddressSelectActivity)
        storeData._setOnLoadingListener(object : SimpleRequestListener<StoreEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<StoreEntity>) {
                goMainPage(result.data)

            }

            // A failed load still counts as success when the result carries a store with a
            // non-null id.
            override fun onLoadError(api: Api, request: HttpRequest, result: IHttpResult<StoreEntity>?, isServerError: Boolean, message: String?) {
                if (result != null && result.data != null && result.data.id!=null) {
                    goMainPage(result.data)
                }

            }
        })

        listData = LoadData<AreaEntity>(Api.GetAllBaseArea, this@AddressSelectActivity)
        listData._setOnLoadingListener(object : SimpleRequestListener<AreaEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<AreaEntity>) {
                initData(result.data)
            }

            override fun onLoadError(api: Api, request: HttpRequest, result: IHttpResult<AreaEntity>?, isServerError: Boolean, message: String?) {

            }
        })

        // Area data is read from the bundled asset file off the main thread
        Thread {
            // initData updates views, so it is posted back to the UI thread after parsing.
            val data = Gson().fromJson(_Strings.toString(assets.open("area.json")), AreaEntity::class.java)
            runOnUiThread {
                initData(data)
            }
        }.start()
    }

    private fun goMainPage(data: StoreEntity) {
        UserInfoManger.area = data
        startActivity<MainActivity>()
        finish()
    }

    /**
     * Shared by the picker and the autocomplete field. The request is sent only after the user
     * presses OK.
     */
    internal fun start(name:String?,id:String?){
        alert {
            message = "确认选择 $name 么"
            okButton {
                var areaId=id
                currentArea=name
                // With no id, the district is matched by exact name across every city. The last
                // match wins. If nothing matches, areaId stays null and the !! below throws.
                if (id==null){
                    list3.forEach {
                        it.forEach {
                            it.forEach {
                                if (name==it.name){
                                    areaId=it.id
                                    currentArea=it.name
                                }

                            }
                        }
                    }
                }
                // Sends the id as the areaId parameter of the store request, whose listener above
                // opens the main page.
                storeData.refreshDataForMap("areaId" to areaId!!)

            }
            cancelButton {

            }
        }.show()
    }

    internal fun initData(areaEntity: AreaEntity) {
        val area=ArrayList<AreaEntity.Area>()
        areaEntity.list?.forEach { province ->
            val cities = ArrayList<AreaEntity.Area>()
            val districtLists = ArrayList<ArrayList<AreaEntity.Area>>()
            province.cityList?.forEach { city ->
                cities.add(city)
                city.areaList?.forEach {
                    // The full name joins the three levels with spaces, for example "Province City
                    // District".
                    it.fullName=province.name + " " + city.name + " " + it.name
                    area.add(it)
                }
                districtLists.add(city.areaList)
            }
            list1.add(province)
            list2.add(cities)
            list3.add(districtLists)
        }

        dialog.setPicker(list1, list2, list3)
        edit_query.setAdapter(ArrayAdapter(this,android.R.layout.simple_dropdown_item_1line,area))
        edit_query.onItemClickListener=AdapterView.OnItemClickListener { parent, view, position, id ->
            val item=parent.getItemAtPosition(position) as AreaEntity.Area
            start(item.name,item.id)

        }

    }
}
