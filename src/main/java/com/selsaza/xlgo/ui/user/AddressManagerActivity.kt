/*
 * Lists the user's delivery addresses and either lets them add or edit addresses or, in select
 * mode, pick one to return to the calling screen. onCreate reads the mode flag, builds the adapter
 * and title-bar action, then starts the list request through LoadData. Each completed load
 * replaces the adapter's rows. Add and edit both open AddressAppendActivity, and any OK result
 * from it triggers a reload.
 */
package com.selsaza.xlgo.ui.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.xlgo.Constant
import com.selsaza.xlgo.R
import com.selsaza.xlgo.base.BaseActivity
import com.selsaza.xlgo.entity.goods.AddressListEntity
import com.selsaza.xlgo.manager.UserInfoManger
import com.selsaza.xlgo.network.Api
import com.selsaza.xlgo.network.LoadData
import com.selsaza.xlgo.network.SwipeRefreshHelper
import com.selsaza.xlgo.utils.refreshDataForMap
import org.jetbrains.anko.startActivityForResult

class AddressManagerActivity : BaseActivity() {

    private lateinit var loadData: LoadData<AddressListEntity>
    /**
     * Only when true does tapping a row return that address; otherwise row taps do nothing.
     */
    var isSelectMode = false
    private lateinit var adapter: _BaseRecyclerAdapter<AddressListEntity.X>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_address_manager)

        // A missing intent or missing extra both give false.
        isSelectMode = intent?.getBooleanExtra(Constant.EXTRA_SELECT, false) ?: false

        // initView must run first because the load listener writes into adapter, a lateinit field
        // set in initView.
        initView()

        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData(Api.GetAddressList, this)

        loadData._setOnLoadingListener(object : SwipeRefreshHelper<AddressListEntity>(findViewById<RecyclerView>(R.id.recyclerView), loadData) {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<AddressListEntity>) {
                super.onLoadComplete(api, request, result)
                // The helper's own handling runs first, then the whole list is replaced with the
                // new page's items.
                adapter._setItemToUpdate(result.data.list)
            }
        })

        loadData.refreshDataForMap()
    }

    private fun initView() {
        // Add and edit share request code 11; onActivityResult does not check the code.
        findViewById<TextView>(R.id.tv_titleBar_right).setOnClickListener { startActivityForResult<AddressAppendActivity>(11) }

        adapter = object : _BaseRecyclerAdapter<AddressListEntity.X>(R.layout.item_address) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: AddressListEntity.X) {
                holder.getView<TextView>(R.id.tv_name).text = s.receiverName

                holder.getView<TextView>(R.id.tv_phone).text = s.receiverTel

                holder.getView<TextView>(R.id.tv_address).text = s.receiverAddress

                // Only the exact string "1" shows the default tag; both branches set visibility
                // because holders are reused.
                if ("1" == s.isDefault) holder.getView<View>(R.id.tv_default).visibility = View.VISIBLE
                else holder.getView<View>(R.id.tv_default).visibility = View.GONE

                holder.getView<View>(R.id.tv_edit).setOnClickListener {
                    startActivityForResult<AddressAppendActivity>(11, Constant.EXTRA_DATA to s)
                }

                holder.rootView.setOnClickListener {
                    if (isSelectMode) {
                        // The address must be in the store's area, unless the store type is "1"
                        UserInfoManger.area?.apply {
                            // If areaName is "A,B", the address's area is "C" and type is "2", the
                            // toast shows and nothing is returned; a null area or areaName skips
                            // the check.
                            if (areaName != null
                                && !areaName.split(",").contains(s.receiverAreaName)
                                && "1" != type) {
                                showToast("送货地址必须是门店所在地址")
                                return@setOnClickListener
                            }
                        }

                        // The tapped item itself goes back to the caller under EXTRA_DATA.
                        setResult(Activity.RESULT_OK, Intent().putExtra(Constant.EXTRA_DATA, s))
                        finish()
                    }
                }
            }
        }

        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Any OK result reloads the whole list.
        if (resultCode == Activity.RESULT_OK) {
            loadData.refreshDataForMap()
        }
    }
}
