package com.cq.xlgj.entity.goods

import java.io.Serializable

/**
 * Serializable so an order detail can be passed whole, for example in an Intent or Bundle. Every
 * property must then be serializable too. All amounts stay as the strings received, so any sums
 * need parsing first. Only the date fields other than distributionDate and returnDate accept null.
 */
data class OrderDetailEntity(
    val actualPrice: String, //实际付款
    val arriveDate: String?,//收货时间
    val code: String,//订单号
    val conformDate: String?,//确认时间
    val createDate: String?,//下单时间
    val discountFee: String,//优惠金额
    val finishDate: String?,
    val freight: String,//运费
    val getIntegrals: String,//可获得积分
    val list: List<Item>,//订单项
    val marketPrice: String,//原款
    val orderId: String,//订单ID
    val orderStatus: String,//订单状态
    val payDate: String?,//支付时间
    val receiverAddress: String,//地址
    val receiverName: String,//姓名
    val receiverTel: String,//电话
    val deliveryPictures: String,//快递图片
    val sendDate: String?,
    val totalPrice: String,//商品总款
    val usingIntegrals: String,//使用积分
    val distributionDate: String,//配送
    val integralFees: String,//积分抵扣
    val customerTel: String,
    val customerRemarks: String,
    val returnDate: String,// 退货时间
    val returnReason: String,// 退货原因
    val returnOperator: String,
    val markiName: String,//配送员
    val markiMobile: String,// 配送员电话
    val remarks: String,// 导购备注
    val payType: Int,
    val customerName: String,//会员姓名
) : Serializable {
    /**
     * Each order item must also be Serializable, or serializing the parent order fails at runtime.
     */
    data class Item(
        val goodsAmount: Int,
        val goodsId: String,
        val goodsCode: String,
        val isGift: String,
        val goodsIntegral: String,//积分
        val goodsIntro: String,
        val goodsName: String,
        val goodsPrice: String,//会员价
        val goodsProPrice: String,//工程价
        val goodsThumbs: String,
        val goodsSalePrice: String,
        val goodsRemarks: String,//备注
        val orderItemId: String
    ) : Serializable
}
