/*
 * Collects a courier and an expected delivery time for one order, then submits them with the order
 * id and closes the screen on success. The order comes from the launching intent and fills the
 * read-only receiver fields. The courier list is fetched only on the first tap of the courier row,
 * and the completion of that request opens the choice dialog. The time row opens a date picker
 * styled through global library defaults. The confirm button checks that both choices were made
 * before sending.
 */
package com.cq.xlgj.ui.stote

import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.cq.xlgj.R
import com.cq.xlgj.base.BaseActivity
import com.cq.xlgj.dialog.PickerDialog
import com.cq.xlgj.entity.goods.OrderDetailEntity
import com.cq.xlgj.entity.store.PostmanListEntity
import com.cq.xlgj.network.Api
import com.cq.xlgj.network.LoadData
import com.cq.xlgj.network.SimpleRequestListener
import com.cq.xlgj.utils.DialogUtils
import com.cq.xlgj.utils.ListUtils
import com.cq.xlgj.utils.MLog
import com.cq.xlgj.utils.TimeUtils
import com.cq.xlgj.utils.refreshDataForMap
import com.cq.xlgj.widget.OrderDetailItemView
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest

import java.text.SimpleDateFormat
import java.util.Calendar

import org.jaaksi.pickerview.dialog.IGlobalDialogCreator
import org.jaaksi.pickerview.picker.BasePicker
import org.jaaksi.pickerview.picker.TimePicker
import org.jaaksi.pickerview.util.Util
import org.jaaksi.pickerview.widget.DefaultCenterDecoration
import org.jaaksi.pickerview.widget.PickerView

/**
 * @className: ConfirmDeliveryActivity
 * @packageName: com.cq.xlgj.ui.stote
 * @description: 确认发货
 */
class ConfirmDeliveryActivity : BaseActivity() {
    /**
     * Starts empty and stays empty until the first courier fetch succeeds; that emptiness is what
     * decides between fetching and showing the dialog. After a choice it holds the list returned
     * by the dialog, including each entry's checked flag.
     */
    private var postmanList: MutableList<PostmanListEntity.X> = mutableListOf()
    /**
     * Set in onCreate before initView reads it; its orderId is also what the submit request sends.
     */
    private lateinit var orderBean: OrderDetailEntity
    //获取配送员列表接口
    private lateinit var getPostManData: LoadData<PostmanListEntity>

    //确认发货接口
    private lateinit var submitData: LoadData<Nothing>
    /**
     * initView must follow the orderBean assignment. The lateinit requests are created before any
     * click can reach them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_confirm_delivery)
        orderBean = intent.getSerializableExtra("orderBean") as OrderDetailEntity
        initView()
        initRequest()
        initListener()
    }

    private fun initListener() {
        findViewById<OrderDetailItemView>(R.id.tv_delivery_person).setOnSeletInterfaceListener(object : OrderDetailItemView.OnClickInterFace {
            override fun onClick() {
                // On the first tap the list is empty, so this sends the request and its completion
                // handler opens the dialog; later taps skip the network.
                if (ListUtils.isEmpty(postmanList)) {
                    getPostManData.refreshDataForMap()
                } else {
                    showDialog()
                }
            }

        });
        findViewById<OrderDetailItemView>(R.id.tv_delivery_time).setOnSeletInterfaceListener(object : OrderDetailItemView.OnClickInterFace {
            override fun onClick() {
                showDateDialog()
            }

        });
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val arriveDate = findViewById<OrderDetailItemView>(R.id.tv_delivery_time).getContent()
                // The id is only set by the courier dialog's callback, so it stays empty until a
                // courier is chosen. The courier is checked before the time, so with both missing
                // only the courier message shows.
                val postManId = findViewById<OrderDetailItemView>(R.id.tv_delivery_person).getContentId()
                if (postManId.isNullOrEmpty()) {
                    showToast("请选择配送员")
                    return
                }
                if (arriveDate.isNullOrEmpty()) {
                    showToast("请选择预计送达时间")
                    return
                }
                // Sends the order id, the chosen courier id and the exact text shown in the time
                // row.
                submitData.refreshDataForMap(
                    "orderId" to orderBean.orderId,
                    "postmanId" to postManId,
                    "arriveDate" to arriveDate
                )
            }

        })
    }

    private fun showDialog() {
        DialogUtils.getInstance()
            .showReasonDialog(this, "请选择配送员", postmanList, object : DialogUtils.OnChooseReasonInterFace {
                // The returned list replaces the cache, so checked state carries over to the next
                // opening. The loop writes every checked entry to the row, so if several were
                // checked the last one wins.
                override fun checkReasons(reason: MutableList<PostmanListEntity.X>?) {
                    postmanList = reason!!
                    for (postman in postmanList) {
                        if (postman.isChecked) {
                            MLog.e(postman.name)
                            findViewById<OrderDetailItemView>(R.id.tv_delivery_person).setContentText(postman.name)
                            findViewById<OrderDetailItemView>(R.id.tv_delivery_person).setContentId(postman.id)
                        }
                    }
                }
            })
    }

    private fun initRequest() {
        getPostManData = LoadData(Api.GetPostman, this)
        getPostManData._setOnLoadingListener(object : SimpleRequestListener<PostmanListEntity>() {
                override fun onLoadComplete(
                    api: Api,
                    request: HttpRequest,
                    result: IHttpResult<PostmanListEntity>
                ) {
                    // Caches the fetched couriers so later taps open the dialog directly.
                    postmanList = result.data.list!!.toMutableList()
                    showDialog()
                }
            })

        // On success it shows a toast and finishes, returning to the caller.
        submitData = LoadData(Api.AddPostMan, this)
        submitData._setOnLoadingListener(object : SimpleRequestListener<Nothing>() {
                override fun onLoadComplete(
                    api: Api,
                    request: HttpRequest,
                    result: IHttpResult<Nothing>
                ) {
                    showToast("发货成功")
                    finish()
                }
            })
    }

    private fun initView() {
        findViewById<OrderDetailItemView>(R.id.tv_receiverName).setContentText(orderBean.receiverName)
        findViewById<OrderDetailItemView>(R.id.tv_receiverTel).setContentText(orderBean.receiverTel)
        findViewById<OrderDetailItemView>(R.id.tv_receiverAddress).setContentText(
            orderBean.receiverAddress)
        findViewById<OrderDetailItemView>(R.id.tv_customerRemarks).setContentText(
            orderBean.customerRemarks)
    }

    /**
     * The picker range runs from now to ten years ahead, for example from a given year to that
     * year plus 10, with both ends selectable. The global defaults are applied just before
     * building so that this picker uses them.
     */
    fun showDateDialog() {
        // 可选范围:从现在起到十年后
        val startCalendar = Calendar.getInstance()
        startCalendar.time = TimeUtils.getNowDate()
        val endCalendar= Calendar.getInstance()
        endCalendar.timeInMillis = System.currentTimeMillis()
        // Only the year field moves, so the end keeps the current month, day and time.
        endCalendar[Calendar.YEAR] = endCalendar[Calendar.YEAR]+10
        initDefaultPicker()
        val dateDialog = TimePicker.Builder(
            this, 160,
            TimePicker.OnTimeSelectListener { picker, date ->
                //设置时间
                val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd a")
                // The pattern keeps just the date and the AM/PM marker, so any hour or minute
                // picked is dropped from the text shown and submitted.
                findViewById<OrderDetailItemView>(R.id.tv_delivery_time).setContentText(
                    simpleDateFormat.format(date))
            })
            .setContainsEndDate(true)
            .setContainsStarDate(true)
            .setTimeMinuteOffset(10)
            .setRangDate(TimeUtils.date2Millis(startCalendar.time), TimeUtils.date2Millis(endCalendar.time))
            .create()

        // The cast depends on sDefaultDialogCreator having been set to build PickerDialog in
        // initDefaultPicker.
        val pickerDialog = dateDialog.dialog() as PickerDialog
        pickerDialog.titleView.setText("请选择时间")
        dateDialog.show()
    }


    /**
     * These are static library fields, so they also apply to any picker built later in the
     * process, not just this one. The default dialog creator is set here too, which showDateDialog
     * needs for its cast.
     */
    private fun initDefaultPicker() {
        PickerView.sDefaultVisibleItemCount = 5 //选项个数
        PickerView.sDefaultItemSize = 40
        PickerView.sDefaultIsCirculation = false //数据是否可循环滚动
        PickerView.sOutTextSize = 15 //其它位置的滚轮文字大小
        PickerView.sCenterTextSize = 15
        PickerView.sCenterColor = Color.RED
        PickerView.sOutColor = Color.GRAY
        val padding = Util.dip2px(this, 12f)
        BasePicker.sDefaultPaddingRect = Rect(padding, padding, padding, padding)
        BasePicker.sDefaultPickerBackgroundColor = Color.WHITE
        //点击外部是否消失
        BasePicker.sDefaultCanceledOnTouchOutside = false
        BasePicker.sDefaultDialogCreator =
            IGlobalDialogCreator { PickerDialog() }
        DefaultCenterDecoration.sDefaultLineWidth = 0f //边线宽度
        DefaultCenterDecoration.sDefaultLineColor = Color.RED
        val marginWidth = Util.dip2px(this, 10f)
        val marginHeight = Util.dip2px(this, 2f)
        // The left and right margins are 10dp, and the top and bottom values are the negative of
        // 2dp.
        DefaultCenterDecoration.sDefaultMarginRect =
            Rect(marginWidth, -marginHeight, marginWidth, -marginHeight)
    }
}
