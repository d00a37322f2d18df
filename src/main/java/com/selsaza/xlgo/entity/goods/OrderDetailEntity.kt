package com.selsaza.xlgo.entity.goods

/**
 * 订单详情
 */
data class OrderDetailEntity(
    val actualPrice: String,//	订单实际支付价格
    val arriveDate: String?,
    val code: String,//	返回状态码
    val conformDate: String?,//	确认收货时间戳
    val createDate: String?,//	订单生成时间戳
    val discountFee: String,//	礼品卡抵扣金额
    val finishDate: String?,//	订单完成时间戳
    val freight: String,//	运费
    val getIntegrals: String,//	购买总共得积分金额
    val list: List<Item>,//	订单中商品
    val marketPrice: String,//	订单商品市场总价
    val orderId: String,//	订单ID
    val orderStatus: String,//	订单当前流程
    val payDate: String?,//	支付时间戳
    val receiverAddress: String,//	收货地址
    val receiverName: String,//	收货人名称
    val receiverTel: String,//	收货人联系电话
    val deliveryPictures: String,//	交货凭证图片
    val sendDate: String?,//	发货时间戳
    val totalPrice: String,//	订单应支付价格
    val usingIntegrals: String,//	业务消费金额
    val distributionDate: String, // 配货时间
    val integralFees: String, // 积分消费抵扣


) {
    /**
     * One entry of the order's goods list. Only goodsAmount is an Int; every price and integral
     * field is a String, so any sum or comparison must parse it first. Being a data class, two
     * items with identical fields compare equal, even when they sit at different positions in the
     * list.
     */
    data class Item(
        val goodsAmount: Int,//	商品数量
        val goodsId: String,//	商品ID
        val goodsIntegral: String,//	每件商品应得积分
        val goodsIntro: String,//	商品简介
        val goodsName: String,//	商品名称
        val goodsPrice: String,//	商品单价
        val goodsProPrice: String,//	商品总价
        val goodsThumbs: String,//	商品缩略图地址
        val goodsSalePrice: String,//	商品售价
        val orderItemId: String//	订单子项ID
    )
}
