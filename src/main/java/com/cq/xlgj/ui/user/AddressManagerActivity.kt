/*
 * Shows the user's saved delivery addresses and either lets them be added and edited or, when
 * started in select mode, returns the tapped address to the caller. onCreate reads the mode flag,
 * builds the adapter in initView, then initRequest connects LoadData to the swipe-refresh helper
 * and starts the first load. Each completed load replaces the adapter's items. Adding and editing
 * both open AddressAppendActivity with request code 11, and a RESULT_OK coming back triggers a
 * reload.
 */
package com.cq.xlgj.ui.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.cq.xlgj.Constant
import com.cq.xlgj.R
import com.cq.xlgj.base.BaseActivity
import com.cq.xlgj.entity.goods.AddressListEntity
import com.cq.xlgj.manager.UserInfoManger
import com.cq.xlgj.network.Api
import com.cq.xlgj.network.LoadData
import com.cq.xlgj.network.SwipeRefreshHelper
import com.cq.xlgj.utils.refreshDataForMap
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import org.jetbrains.anko.startActivityForResult

class AddressManagerActivity : BaseActivity() {
    private lateinit var loadData: LoadData<AddressListEntity>
    private lateinit var adapter: _BaseRecyclerAdapter<AddressListEntity.X>
    var isSelectMode = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_address_manager)
        isSelectMode = intent?.getBooleanExtra(Constant.EXTRA_SELECT, false) ?: false// 默认是编辑模式
        // initView runs first so the lateinit adapter is assigned before the load listener can
        // write results into it.
        initView()
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData(Api.GetAddressList, this)
        val view = findViewById<RecyclerView>(R.id.recyclerView)
        loadData._setOnLoadingListener(object : SwipeRefreshHelper<AddressListEntity>(view, loadData) {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<AddressListEntity>) {
                super.onLoadComplete(api, request, result)
                // After the helper's own completion handling, the returned list replaces every
                // item currently shown.
                adapter._setItemToUpdate(result.data.list)
            }
        })
        loadData.refreshDataForMap()
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_titleBar_right).setOnClickListener {
            startActivityForResult<AddressAppendActivity>(11)
        }
        adapter = object : _BaseRecyclerAdapter<AddressListEntity.X>(R.layout.item_address) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: AddressListEntity.X) {
                holder.getView<TextView>(R.id.tv_name).text = s.receiverName
                holder.getView<TextView>(R.id.tv_phone).text = s.receiverTel
                holder.getView<TextView>(R.id.tv_address).text = s.receiverAddress
                // The literal goes first, so a null isDefault compares false and the badge is
                // hidden.
                if ("1" == s.isDefault) {
                    // Both branches set visibility because recycled holders keep the previous
                    // row's state.
                    holder.getView<View>(R.id.tv_default).visibility = View.VISIBLE
                } else {
                    holder.getView<View>(R.id.tv_default).visibility = View.GONE
                }

                holder.getView<View>(R.id.tv_edit).setOnClickListener {
                    startActivityForResult<AddressAppendActivity>(11, Constant.EXTRA_DATA to s)
                }
                holder.rootView.setOnClickListener {
                    // Outside select mode a row tap does nothing; editing only goes through
                    // tv_edit.
                    if (isSelectMode) {
                        val area = UserInfoManger.area

                        // The delivery address must lie in one of the store's areas, unless the store type is "1"
                        if (area != null && area.areaName != null
                            && !area.areaName!!.split(",").contains(s.receiverAreaName)
                            && "1" != area.type
                        ) {
                            // Example: areaName "A,B", receiverAreaName "C" and type "2" shows
                            // this toast and keeps the screen open; "B" or type "1" lets the
                            // selection through. A null area or areaName skips the check.
                            showToast("送货地址必须是门店所在地址")
                            return@setOnClickListener
                        }
                        setResult(Activity.RESULT_OK, Intent().putExtra(Constant.EXTRA_DATA, s))
                        finish()
                    }

                }
            }
        }

        val view = findViewById<RecyclerView>(R.id.recyclerView)
        view.adapter = adapter
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // requestCode is not checked, so any RESULT_OK result reloads the list.
        if (resultCode == Activity.RESULT_OK) {
            loadData.refreshDataForMap()
        }
    }
}
