/*
 * Loads a region list from the bundled "area.json" asset and shows it in a three-column options
 * picker for province, city and district. The asset is parsed into CityEntity records in
 * doInBackground; onComplete then splits them by region_type into three index-aligned lists and
 * hands them to the lazily built picker. When the user confirms, the picker's three indexes are
 * looked up in those lists and passed to the subclass through select. Subclasses only implement
 * select and call show.
 */
package com.selsaza.xlgo.widget

import android.app.Activity
import android.widget.Toast
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.selsaza.core.debug.LogUtil
import com.selsaza.core.helper._Subscribes
import com.selsaza.core.utils._Strings
import java.io.IOException

abstract class AddressSelectDialog(val activity: Activity) {

    /**
     * Provinces (region_type "1"), in file order; position i here is province i in every list
     * below.
     */
    private val list1 : MutableList<CityEntity> = ArrayList()

    /**
     * list2[i] holds the cities of list1[i], or just the province itself when it has no cities.
     */
    private val list2 : MutableList<MutableList<CityEntity>> = ArrayList()

    /**
     * list3[i][j] holds the districts of city list2[i][j], or a single-element fallback, so every
     * picked index triple resolves.
     */
    private val list3 : MutableList<MutableList<MutableList<CityEntity>>> = ArrayList()

    /**
     * The picker is created on first access, either by setPicker in onComplete or by show.
     * Example: selecting (0,0,0) with province "11", city "1101" and district "110101" calls
     * select with those three ids and their names.
     */
    private val dialog by lazy {
        OptionsPickerBuilder(activity, OnOptionsSelectListener { options1, options2, options3, _ ->
            select(
                    list1[options1].region_id, list1[options1].region_name
                    ,list2[options1][options2].region_id, list2[options1][options2].region_name
                    , list3[options1][options2][options3].region_id, list3[options1][options2][options3].region_name
            )
        }).build<CityEntity>()
    }

    init {
        _Subscribes.subscribe(object : _Subscribes.Subscriber<List<CityEntity>?>{
            @Throws(IOException::class)
            override fun doInBackground(): List<CityEntity>? {
                val string = _Strings.toString(activity.assets.open("area.json"))
                return Gson().fromJson(
                        string,
                        object : TypeToken<List<CityEntity?>?>() {}.type
                )
            }

            override fun onComplete(totalList: List<CityEntity>?) {
                // 分组
                val citiesByProvince = LinkedHashMap<String, MutableList<CityEntity>>()
                val districtsByCity = LinkedHashMap<String, MutableList<CityEntity>>()
                // A null parse result is raised as an exception here instead of building empty
                // columns.
                totalList?:throw NullPointerException()
                for (region in totalList) {
                    // Records whose region_type is not "1", "2" or "3" are ignored.
                    when (region.region_type) {
                        "1" ->{
                            list1.add(region)
                        }
                        "2" ->{
                            // Cities and districts are grouped by parent_id; LinkedHashMap keeps
                            // the file order within each group.
                            if (citiesByProvince[region.parent_id] ==null){
                                citiesByProvince[region.parent_id] =ArrayList()
                            }
                            (citiesByProvince[region.parent_id]?:throw NullPointerException())
                            .add(region)

                        }
                        "3" ->{
                            if (districtsByCity[region.parent_id] ==null){
                                districtsByCity[region.parent_id] = ArrayList()
                            }
                            (districtsByCity[region.parent_id]?:throw NullPointerException())
                            .add(region)
                        }
                    }
                }
                // 组合数据
                list1.forEach { province ->
                    val cities = citiesByProvince[province.region_id]
                    // A province without cities repeats itself in the city and district columns,
                    // so select then receives the province's id and name three times.
                    if (cities == null) {
                        list2.add(mutableListOf(province))
                        list3.add(mutableListOf(mutableListOf(province)))
                        LogUtil.e("===${province.parent_id}======${province.region_name}=")
                    } else {
                        // Cities whose parent_id matches no province are never reached here and so
                        // never appear.
                        list2.add(cities)
                        val provinceDistricts:MutableList<MutableList<CityEntity>> =ArrayList()
                        cities.forEach {city ->
                            if (districtsByCity[city.region_id] == null){
                                LogUtil.e("===${city.parent_id}======${city.region_name}=")
                                // A city without districts repeats itself in the district column.
                                provinceDistricts.add(mutableListOf(city))
                            }else{
                                provinceDistricts.add(districtsByCity[city.region_id] ?:throw NullPointerException())
                            }
                        }
                        list3.add(provinceDistricts)
                    }
                }
                dialog.setPicker(list1, list2, list3)
            }

            // A null throwable or null message shows the text "null".
            override fun onError(t: Throwable?) {
                val message = t?.message.toString()
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
            }
        })
    }


    fun show(){
        dialog.show()
    }

    abstract fun select(
        provinceId: String,
        provinceName: String,
        cityId: String,
        cityName: String,
        districtId: String,
        districtName: String
    )

    /**
     * toString returns only the name, so anything that renders entries through toString shows
     * region_name.
     */
    class CityEntity(val region_type : String,
            val parent_id:String,
            val region_id:String,
            val region_name:String) {
        override fun toString(): String {
            return region_name
        }
    }
}
