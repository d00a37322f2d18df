/*
 * Shows a scrollable, refreshable list of customer consultation sessions and lets the user search
 * it by one of three fields chosen in a picker. Two LoadData objects are used: loadData fetches
 * the list, and updateData sends the read-status change when a row is tapped. onViewCreated must
 * run initView before initRequest, because the refresh listener attached in initRequest wraps the
 * RecyclerView whose adapter initView has just set. The list reloads on every onResume and
 * whenever a ModifyNumEvent with message "Success" arrives over EventBus; that subscription lasts
 * from onViewCreated to onDestroyView.
 */
package com.cq.xlgj.ui.stote

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.cq.xlgj.R
import com.cq.xlgj.base.BaseFragment
import com.cq.xlgj.entity.ModifyNumEvent
import com.cq.xlgj.entity.base.ReportTypeBean
import com.cq.xlgj.entity.user.ConsultingMessageEntity
import com.cq.xlgj.network.Api
import com.cq.xlgj.network.LoadData
import com.cq.xlgj.utils.refreshDataForMap
import com.cq.xlgj.utils.toUrl
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.refresh.SimpleRefreshListener


import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ConsultingNewsFragment : BaseFragment() {
    private lateinit var loadData: LoadData<ConsultingMessageEntity>//会话
    private lateinit var updateData: LoadData<Void>//修改已读状态
    /**
     * Search field selector: "1" searches by customer name, "2" by goods name, "3" by topic title;
     * chooseSearchType is the only place that changes it after the default.
     */
    private var type = "1"
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_consulting_news, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registering here and unregistering in onDestroyView ties the event subscription to the
        // view's lifetime.
        EventBus.getDefault().register(this)
        initView()
        initLisener()
        initRequest()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    private fun initLisener() {
        view?.findViewById<TextView>(R.id.tv_search_status)?.setOnClickListener {
            chooseSearchType()
        }
        view?.findViewById<EditText>(R.id.et_search)?.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEARCH) {
                // A search only runs when a KeyEvent comes with the action; a search action
                // reported with a null event does nothing. Returning false lets the EditText keep
                // its default handling.
                if (event != null) {
                    search()
                }
            }
            false
        }
    }

    private fun initView() {
        //列表
        view?.findViewById<RecyclerView>(R.id.recyclerView)
            ?.setAdapter(object : _BaseRecyclerAdapter<ConsultingMessageEntity.Item>(
                R.layout.item_consulting_news
            ) {
                override fun getEmptyLayoutResource(): Int {
                    return R.layout.layout_new_empty
                }

                override fun bindViewHolder(
                    holder: _ViewHolder,
                    position: Int,
                    s: ConsultingMessageEntity.Item
                ) {
                    val head = holder.getView<ImageView>(R.id.img_head)
                    Glide.with(head).load(s.customerPhoto.toUrl()).apply(
                        RequestOptions.bitmapTransform(CircleCrop()).placeholder(
                            R.mipmap.ic_store_head
                        )
                    ).into(head)
                    holder.getView<TextView>(R.id.tv_title).text = s.customerName
                    // With goodsCode "A01" and goodsName "Tea" the row reads "关注商品：[A01]Tea"; an
                    // empty or null name shows "-" and ignores the code.
                    if (s.goodsName.isNullOrEmpty()) {
                        holder.getView<TextView>(R.id.tv_follow_goods).text = "关注商品：-"
                    } else {
                        holder.getView<TextView>(R.id.tv_follow_goods).text =
                            "关注商品：[${s.goodsCode}]${s.goodsName}"
                    }
                    if (s.title.isNullOrEmpty()) {
                        holder.getView<TextView>(R.id.tv_topic).text = "话题：-"
                    } else {
                        holder.getView<TextView>(R.id.tv_topic).text = "话题：${s.title}"
                    }
                    // Any isReply value other than 1, including 0, shows the unread marker.
                    if (s.isReply != 1) {
                        holder.getView<TextView>(R.id.tv_is_read).visibility = View.VISIBLE
                    } else {
                        holder.getView<TextView>(R.id.tv_is_read).visibility = View.INVISIBLE
                    }
                    holder.getView<TextView>(R.id.tv_time).text = s.updateDate
                    holder.rootView.setOnClickListener {
                        // Sends customerServiceId with type "1" to the read-status endpoint. The
                        // item and the marker are then updated locally without waiting for the
                        // reply, so a rebind of this row keeps the marker hidden.
                        refreshDataForMap(updateData,"customerServiceId" to s.customerServiceId,"type" to "1")
                        s.isReply = 1
                        holder.getView<View>(R.id.tv_is_read).visibility = View.INVISIBLE
                        var intent = Intent(
                            activity,
                            StoreServiceActivity::class.java
                        )
                        // The whole tapped item goes to StoreServiceActivity under the key "s",
                        // after isReply has been set to 1.
                        intent.putExtra("s", s)
                        startActivity(intent)
                    }
                }
            })
    }

    private fun search() {
        val et = view?.findViewById<EditText>(R.id.et_search)
        val keyWord = et?.text.toString()
        // An empty keyword reloads with no extra parameters, so unlike the initial load and the
        // other branches here, no isNoUser flag is sent.
        if (keyWord.isEmpty()) {
            refreshDataForMap(loadData)
        } else {
            // Each branch puts the keyword under the parameter for the current type and adds
            // isNoUser "1". A type outside "1"–"3" sends no request, but the picker only ever sets
            // these three.
            when (type) {
                "1" -> {
                    refreshDataForMap(
                        loadData,
                        "customerName" to keyWord,
                        "isNoUser" to "1"
                    )
                }
                "2" -> {
                    refreshDataForMap(
                        loadData,
                        "goodsName" to keyWord,
                        "isNoUser" to "1"
                    )
                }
                "3" -> {
                    refreshDataForMap(loadData, "title" to keyWord, "isNoUser" to "1")
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // onResume follows onViewCreated, so loadData is already initialized by initRequest when
        // this reload runs.
        loadData._reLoadData()
    }

    private fun initRequest() {
        loadData = LoadData<ConsultingMessageEntity>(Api.GetCSList, this)
        // The SimpleRefreshListener links the RecyclerView's refresh and load-more to this
        // LoadData.
        loadData._setOnLoadingListener(SimpleRefreshListener(view?.findViewById<RecyclerView>(R.id.recyclerView),loadData))
        // The initial list request always includes isNoUser "1".
        refreshDataForMap(loadData,"isNoUser" to "1")
        updateData = LoadData(Api.UpdateCSIsRead, this)
    }

    private fun chooseSearchType() {
        var allList = arrayListOf<ReportTypeBean>()
        var customer = ReportTypeBean().apply {
            typeId = "1"
            labelName = "客户"
        }
        var goods = ReportTypeBean().apply {
            typeId = "2"
            labelName = "关注商品"
        }
        var topic = ReportTypeBean().apply {
            typeId = "3"
            labelName = "客服话题"
        }
        allList.add(customer)
        allList.add(goods)
        allList.add(topic)
        // Labels are added in the same order as allList, so the picker's first-column index
        // options1 maps straight back to the matching ReportTypeBean.
        var list = arrayListOf<String>()
        for (typeBean in allList) {
            list.add(typeBean.labelName)
        }
        val pvCustomOption =
            OptionsPickerBuilder(
                activity,
                OnOptionsSelectListener { options1, options2, options3, v ->
                    type = allList[options1].typeId
                    view?.findViewById<TextView>(R.id.tv_search_status)?.text =
                        allList[options1].labelName
                    view?.findViewById<EditText>(R.id.et_search)?.hint =
                        "搜索${allList[options1].labelName}"
                }).setTitleText("")
                .setTitleSize(20)
                .setTitleColor(ContextCompat.getColor(activity!!, R.color.color333))
                .setCancelText("取消")
                .setCancelColor(ContextCompat.getColor(activity!!, R.color.color333))
                .setSubmitText("确定")
                .setSubmitColor(ContextCompat.getColor(activity!!, R.color.color333))
                .setContentTextSize(20)
                .setTextColorCenter(ContextCompat.getColor(activity!!, R.color.color333))
                .setLineSpacingMultiplier(1.8f)
                .setDividerColor(ContextCompat.getColor(activity!!, R.color.driver))
                .setSelectOptions(0)
                .build<String>()
        pvCustomOption.setPicker(list)
        pvCustomOption.show()
    }
    @Subscribe(threadMode = ThreadMode.MAIN)//在ui线程执行
    fun ModifyNumSuccess(event: ModifyNumEvent) {
        // Only an event whose message is exactly "Success" triggers a reload; any other message is
        // ignored.
        if (event.message == "Success") {
            loadData._reLoadData()
        }
    }
}
