/*
 * Loads a region list from the app's area.json asset, arranges it into three linked picker columns
 * and reports the chosen entry of each column to a subclass. The init block hands the work to
 * _Subscribes. Its doInBackground reads and parses the asset with Gson, and its onComplete groups
 * the entries by parent_id, fills list1, list2 and list3 in matching index order and loads them
 * into the picker. The picker's selection callback indexes those same lists with the three chosen
 * positions, so they must stay aligned. Subclasses implement select, and callers open the picker
 * with show.
 */
package com.cq.xlgj.widget

import android.app.Activity
import android.view.View
import android.widget.Toast
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.view.OptionsPickerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.selsaza.core.debug.LogUtil
import com.selsaza.core.helper._Subscribes
import com.selsaza.core.utils._Strings
import java.io.IOException

abstract class AddressSelectDialog(val activity: Activity) {


    /**
     * Built on first use. The callback reads list1[options1], list2[options1][options2] and
     * list3[options1][options2][options3], so index i in every list must describe the same
     * province and city.
     */
    private val dialog: OptionsPickerView<CityEntity> by lazy {
        OptionsPickerBuilder(activity) { options1: Int, options2: Int, options3: Int, v: View? ->
            select(
                list1[options1].region_id,
                list1[options1].region_name,
                list2[options1][options2].region_id,
                list2[options1][options2].region_name,
                list3[options1][options2][options3].region_id,
                list3[options1][options2][options3].region_name
            )
        }.build()
    }

    /**
     * Receives the id and name of each column's selected entry. Where a level has no children, the
     * lower values repeat the parent's values.
     */
    abstract fun select(
        provinceId: String,
        provinceName: String,
        cityId: String,
        cityName: String,
        districtId: String,
        districtName: String
    )

    private val list1: MutableList<CityEntity> = mutableListOf()

    /**
     * list2[i] holds the second-column entries for list1[i], and list3[i][j] holds the
     * third-column entries for list2[i][j].
     */
    private val list2: MutableList<MutableList<CityEntity>> = mutableListOf()
    private val list3: MutableList<MutableList<MutableList<CityEntity>>> = mutableListOf()

    /**
     * Property initializers and init blocks run in declaration order, so list1 to list3 already
     * exist when this block runs.
     */
    init {
        _Subscribes.subscribe(object : _Subscribes.Subscriber<List<CityEntity>>() {
            @Throws(IOException::class)
            override fun doInBackground(): List<CityEntity> {
                return Gson().fromJson<List<CityEntity>>(
                    _Strings.toString(
                        activity.assets.open(
                            "area.json"
                        )
                    ),
                    object : TypeToken<List<CityEntity>>() {}.type
                )
            }

            override fun onComplete(allList: List<CityEntity>?) {
                // cities and districts grouped by their parent id
                val citiesByProvince = mutableMapOf<String, MutableList<CityEntity>>()
                val districtsByCity = mutableMapOf<String, MutableList<CityEntity>>()
                // Entries whose region_type is not "1", "2" or "3" are dropped. Type "1" entries
                // keep their file order as column one.
                allList!!.forEach {
                    when (it.region_type) {
                        "1" -> {
                            list1.add(it)
                        }
                        "2" -> {
                            if (citiesByProvince[it.parent_id] == null)
                                citiesByProvince[it.parent_id] = mutableListOf()
                            citiesByProvince[it.parent_id]!!.add(it)
                        }
                        "3" -> {
                            if (districtsByCity[it.parent_id] == null)
                                districtsByCity[it.parent_id] = mutableListOf()
                            districtsByCity[it.parent_id]!!.add(it)
                        }
                    }
                }

                // entries without children fall back to themselves in the lower columns
                list1.forEach { province ->
                    val list = citiesByProvince[province.region_id]
                    if (list == null) {
                        list2.add(mutableListOf(province))
                        list3.add(mutableListOf(mutableListOf(province)))
                        LogUtil.e("===" + province.parent_id + "======" + province.region_name + "=")
                    } else {
                        list2.add(list)
                        val provinceDistricts = mutableListOf<MutableList<CityEntity>>()
                        list.forEach { city ->
                            if (districtsByCity[city.region_id] == null) {
                                LogUtil.e("===" + city.parent_id + "======" + city.region_name + "=")
                                provinceDistricts.add(mutableListOf(city))
                            } else {
                                provinceDistricts.add(districtsByCity[city.region_id]!!)
                            }
                        }
                        list3.add(provinceDistricts)

                    }
                }
                dialog.setPicker(list1, list2, list3)

            }

            override fun onError(t: Throwable?) {

                // Shows the exception message as a short toast. A null t gives the text "null".
                Toast.makeText(activity, "${t?.message}", Toast.LENGTH_SHORT).show()
            }

        })

    }

    fun show() {
        dialog.show()
    }

    /**
     * Returns region_name, so wherever an entry is rendered as text it reads as its name.
     */
    class CityEntity(val region_type:String, val parent_id:String, val region_id:String, val region_name:String) {
        override fun toString(): String {
            return region_name;
        }
    }

}
