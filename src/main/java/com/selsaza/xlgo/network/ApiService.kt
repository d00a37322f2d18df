/*
 * Declares the app's backend calls as a Retrofit interface, which Retrofit turns into a proxy, for
 * example through Retrofits.createApi. Nearly every method is a form-encoded POST whose whole body
 * comes from the caller's map. Each of those returns an RxJava 1 Observable of JSONResult wrapping
 * the parsed entity, and Void marks calls whose payload has no typed data. The four /app/query
 * methods are typed as Observable<String> instead. uploadFile alone is multipart: it sends each
 * RequestBody in its map as a part named by its key.
 */
package com.selsaza.xlgo.network

import com.selsaza.xlgo.entity.WeiXinPayEntity
import com.selsaza.xlgo.entity.goods.AddShopCarEntity
import com.selsaza.xlgo.entity.goods.AddressListEntity
import com.selsaza.xlgo.entity.goods.AlipayEntity
import com.selsaza.xlgo.entity.goods.BrandsEntity
import com.selsaza.xlgo.entity.goods.ConfirmEntity
import com.selsaza.xlgo.entity.goods.CreateOrderEntity
import com.selsaza.xlgo.entity.goods.GoodsDetailEntity
import com.selsaza.xlgo.entity.goods.GoodsListEntity
import com.selsaza.xlgo.entity.goods.GoodsTypeEntity
import com.selsaza.xlgo.entity.goods.OrderDetailEntity
import com.selsaza.xlgo.entity.goods.OrderListEntity
import com.selsaza.xlgo.entity.goods.PayInfoEntity
import com.selsaza.xlgo.entity.goods.PayModeEntity
import com.selsaza.xlgo.entity.home.AboutEntity
import com.selsaza.xlgo.entity.home.BannerEntity
import com.selsaza.xlgo.entity.home.MessageNoEntity
import com.selsaza.xlgo.entity.home.VersionEntity
import com.selsaza.xlgo.entity.home.VipCheckEntity
import com.selsaza.xlgo.entity.user.AdEntity
import com.selsaza.xlgo.entity.user.AreaEntity
import com.selsaza.xlgo.entity.user.CodeEntity
import com.selsaza.xlgo.entity.user.CustServiceEntity
import com.selsaza.xlgo.entity.user.IntegralEntity
import com.selsaza.xlgo.entity.user.LoginEntity
import com.selsaza.xlgo.entity.user.MessageEntity
import com.selsaza.xlgo.entity.user.OrderCountEntity
import com.selsaza.xlgo.entity.user.ShopCarEntity
import com.selsaza.xlgo.entity.user.StoreEntity
import com.selsaza.xlgo.entity.user.UploadEntity

import okhttp3.RequestBody

import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PartMap

import rx.Observable

interface ApiService {

    // 轮播图
    @FormUrlEncoded
    @POST("/app/user/getBanners")
    fun getBanners(
            @FieldMap params: Map<String, Any>): Observable<JSONResult<BannerEntity>>


    // 获取最新版本
    @FormUrlEncoded
    @POST("/app/version/getLatestVer")
    fun getLatestVer(
            @FieldMap params: Map<String, Any>): Observable<JSONResult<VersionEntity>>


    // 所有可选区域
    @FormUrlEncoded
    @POST("/app/user/getAllBaseArea")
    fun getAllBaseArea(
            @FieldMap params: Map<String, Any>): Observable<JSONResult<AreaEntity>>

    //商品列表
    @FormUrlEncoded
    @POST("/app/user/getGoodsList")
    fun getGoodsList(
            @FieldMap params: Map<String, Any>): Observable<JSONResult<GoodsListEntity>>

    //商品详情
    @FormUrlEncoded
    @POST("/app/user/getGoodsDetail")
    fun getGoodsDetail(
            @FieldMap params: Map<String, Any>): Observable<JSONResult<GoodsDetailEntity>>


    // 查询分类列表
    @FormUrlEncoded
    @POST("/app/user/getCategory")
    fun getCategory(
            @FieldMap params: Map<String, Any>): Observable<JSONResult<GoodsTypeEntity>>

    // 区域店铺
    @FormUrlEncoded
    @POST("/app/user/getAreaShop")
    fun getAreaShop(
            @FieldMap params: Map<String, Any>): Observable<JSONResult<StoreEntity>>

    //查询客户积分变动积分
    @FormUrlEncoded
    @POST("/app/user/getIntegralList")
    fun getIntegralList(
            @FieldMap params: Map<String, Any>): Observable<JSONResult<IntegralEntity>>

    //新增评论

    @FormUrlEncoded
    @POST("/app/user/addUserRatings")
    fun addUserRatings(
            @FieldMap params: Map<String, Any>): Observable<JSONResult<Void>>

    //获取支付配置 getPayConfig

    @FormUrlEncoded
    @POST("/app/user/getPayConfig")
    fun getPayConfig(
            @FieldMap params: Map<String, Any>): Observable<JSONResult<PayInfoEntity>>

    /**
     * Posts the caller's fields to /app/user/getPayModeList and emits one JSONResult carrying a
     * PayModeEntity. It sits between getPayConfig and addPreOrder, but nothing in this interface
     * enforces an order among them. Callers must chain the Observables themselves when one result
     * feeds the next.
     */
    @FormUrlEncoded
    @POST("/app/user/getPayModeList")
    fun getPayModeList(
            @FieldMap params: Map<String, Any>): Observable<JSONResult<PayModeEntity>>

    /**
     * Sends the form to /app/user/addPreOrder and parses the reply's data as a ConfirmEntity. Like
     * every method here, it returns at once with an unstarted Observable. Subscribing twice posts
     * the pre-order twice, so callers that retry or resubscribe repeat whatever the server does
     * for it.
     */
    @FormUrlEncoded
    @POST("/app/user/addPreOrder")
    fun addPreOrder(
            @FieldMap params: Map<String, Any>): Observable<JSONResult<ConfirmEntity>>

    // 确认付款
    @FormUrlEncoded
    @POST("/app/user/conformPayment")
    fun conformPayment(
            @FieldMap params: Map<String, Any>): Observable<JSONResult<Void>>


    /**
     * Posts to /app/user/cancelOrder. The JSONResult is typed with Void, so Gson has no entity to
     * fill. Callers learn the outcome only from the JSONResult wrapper itself or from onError.
     */
    @FormUrlEncoded
    @POST("/app/user/cancelOrder")
    fun cancelOrder(
            @FieldMap params: Map<String, Any>): Observable<JSONResult<Void>>

    /**
     * Posts to /app/user/conformArrived with a Void-typed result. The map is sent as-is, so a
     * missing or misspelled key reaches the server unchanged. Any rejection then shows up in the
     * response rather than as a client-side error.
     */
    @FormUrlEncoded
    @POST("/app/user/conformArrived")
    fun conformArrived(
            @FieldMap params: Map<String, Any>): Observable<JSONResult<Void>>

    /**
     * Posts the order form to /app/user/addOrderInfo and returns the created order's data as a
     * CreateOrderEntity. A non-2xx reply arrives as an HttpException through onError. A body that
     * Gson cannot map onto JSONResult<CreateOrderEntity> also ends the stream with onError.
     */
    @FormUrlEncoded
    @POST("/app/user/addOrderInfo")
    fun addOrderInfo(
            @FieldMap params: Map<String, Any>): Observable<JSONResult<CreateOrderEntity>>


    // 订单列表
    @FormUrlEncoded
    @POST("/app/user/getOrderList")
    fun getOrderList(
            @FieldMap params: Map<String, Any>): Observable<JSONResult<OrderListEntity>>

    // 订单详情
    @FormUrlEncoded
    @POST("/app/user/getOrderInfo")
    fun getOrderInfo(
            @FieldMap params: Map<String, Any>): Observable<JSONResult<OrderDetailEntity>>

    /**
     * Calls /app/user/getProGoodsList and decodes its data with the same GoodsListEntity type as
     * getGoodsList. The two responses share one model type, and only the path differs.
     */
    @FormUrlEncoded
    @POST("/app/user/getProGoodsList")
    fun getProGoodsList(
            @FieldMap params: Map<String, Any>): Observable<JSONResult<GoodsListEntity>>

    // 二级分类下所有商品
    @FormUrlEncoded
    @POST("/app/query/categorySlist")
    fun categorySlist(
            @FieldMap params: Map<String, Any>): Observable<String>

    // 一级分类下所有商品
    @FormUrlEncoded
    @POST("/app/query/officeSlist")
    fun officeSlist(
            @FieldMap params: Map<String, Any>): Observable<String>

    // 所有品牌
    @FormUrlEncoded
    @POST("/app/query/brandSlist")
    fun brandSlist(
            @FieldMap params: Map<String, Any>): Observable<String>

    // 搜索所有商品
    @FormUrlEncoded
    @POST("/app/query/goodsSlist")
    fun goodsSlist(
            @FieldMap params: Map<String, Any>): Observable<String>

    // 注册
    @FormUrlEncoded
    @POST("/app/user/userRegist")
    fun userRegist(
            @FieldMap params: Map<String, Any>): Observable<JSONResult<Void>>

    // 登录
    @FormUrlEncoded
    @POST("/app/user/appLogin")
    fun login(
            @FieldMap params: Map<String, Any>): Observable<JSONResult<LoginEntity>>

    // 发送验证码
    @FormUrlEncoded
    @POST("/app/user/sendAuthCode")
    fun sendAuthCode(
            @FieldMap params: Map<String, Any>): Observable<JSONResult<CodeEntity>>

    //绑定极光推送ID
    @FormUrlEncoded
    @POST("/app/jpush/bindRegId")
    fun bindRegId(
            @FieldMap params: Map<String, Any>): Observable<JSONResult<Void>>


    // 获取购物车列表
    @FormUrlEncoded
    @POST("/app/user/getShopcartList")
    fun getShopcartList(
            @FieldMap params: Map<String, Any>): Observable<JSONResult<ShopCarEntity>>

    //添加单个商品购物车
    @FormUrlEncoded
    @POST("/app/user/addShopcart")
    fun addShopcart(
            @FieldMap params: Map<String, Any>): Observable<JSONResult<AddShopCarEntity>>

    //修改购物车
    @FormUrlEncoded
    @POST("/app/user/updateShopcart")
    fun updateShopcart(
            @FieldMap params: Map<String, Any>): Observable<JSONResult<Void>>

    //删除购物车
    @FormUrlEncoded
    @POST("/app/user/delShopcart")
    fun delShopcart(
            @FieldMap params: Map<String, Any>): Observable<JSONResult<Void>>

    //删除购物车多个商品
    @FormUrlEncoded
    @POST("/app/user/delShopcarts")
    fun delShopcarts(
            @FieldMap params: Map<String, Any>): Observable<JSONResult<Void>>


    //获取个人详情
    @FormUrlEncoded
    @POST("/app/user/getUserinfo")
    fun getUserinfo(
            @FieldMap params: Map<String, Any>): Observable<JSONResult<LoginEntity>>


    //修改个人信息
    @FormUrlEncoded
    @POST("/app/user/updateUser")
    fun updateUser(
            @FieldMap params: Map<String, Any>): Observable<JSONResult<Void>>


    //上传文件
    @Multipart
    @POST("/app/user/uploadFile")
    fun uploadFile(
            @PartMap parts: MutableMap<String, RequestBody>): Observable<JSONResult<UploadEntity>>

    //获取地址信息
    @FormUrlEncoded
    @POST("/app/user/getAddressList")
    fun getAddressList(
            @FieldMap params: Map<String, Any>): Observable<JSONResult<AddressListEntity>>

    //修改用户地址模块
    @FormUrlEncoded
    @POST("/app/user/updateAddress")
    fun updateAddress(
            @FieldMap params: Map<String, Any>): Observable<JSONResult<Void>>

    //删除地址
    @FormUrlEncoded
    @POST("/app/user/delAddress")
    fun delAddress(
            @FieldMap params: Map<String, Any>): Observable<JSONResult<Void>>


    //新增地址
    @FormUrlEncoded
    @POST("/app/user/addAddress")
    fun addAddress(
            @FieldMap params: Map<String, Any>): Observable<JSONResult<Void>>


    //获取关于我们信息
    @FormUrlEncoded
    @POST("/app/user/getAboutUs")
    fun getAboutUs(
            @FieldMap params: Map<String, Any>): Observable<JSONResult<AboutEntity>>


    //修改密码
    @FormUrlEncoded
    @POST("/app/user/changePass")
    fun changePass(
            @FieldMap params: Map<String, Any>): Observable<JSONResult<Void>>

    //忘记密码
    @FormUrlEncoded
    @POST("/app/user/forgetPass")
    fun forgetPass(
            @FieldMap params: Map<String, Any>): Observable<JSONResult<Void>>

    //品牌列表 getBrands
    @FormUrlEncoded
    @POST("/app/user/getBrands")
    fun getBrands(
            @FieldMap params: Map<String, Any>): Observable<JSONResult<BrandsEntity>>

    // 获取站内信
    @FormUrlEncoded
    @POST("/app/user/getMsgList")
    fun getMsgList(
            @FieldMap params: Map<String, Any>): Observable<JSONResult<MessageEntity>>

    // 修改站内信状态
    @FormUrlEncoded
    @POST("/app/user/updateMsgStatus")
    fun updateMsgStatus(
            @FieldMap params: Map<String, Any>): Observable<JSONResult<Void>>

    // 全部已读
    @FormUrlEncoded
    @POST("/app/user/updateAllMsg")
    fun updateAllMsg(
            @FieldMap params: Map<String, Any>): Observable<JSONResult<Void>>

    // 微信支付接口 getWechatPayStr

    @FormUrlEncoded
    @POST("/app/wechatPay/getWechatPayStr")
    fun getWechatPayStr(
            @FieldMap params: Map<String, Any>): Observable<JSONResult<WeiXinPayEntity>>


    /**
     * Requests /app/aliPay/getAliPayString and emits an AlipayEntity. It sits under /app/aliPay
     * rather than /app/user, just as getWechatPayStr sits under /app/wechatPay. Because the path
     * is absolute, both still resolve against the base URL's host root.
     */
    @FormUrlEncoded
    @POST("/app/aliPay/getAliPayString")
    fun getAliPayString(
            @FieldMap params: Map<String, Any>): Observable<JSONResult<AlipayEntity>>

    //getUnReadMsgNo

    @FormUrlEncoded
    @POST("/app/user/getUnReadMsgNo")
    fun getUnReadMsgNo(
            @FieldMap params: Map<String, Any>): Observable<JSONResult<MessageNoEntity>>

    // 广告

    @FormUrlEncoded
    @POST("/app/user/getAdvertising")
    fun getAdvertising(
            @FieldMap params: Map<String, Any>): Observable<JSONResult<AdEntity>>

    // 查询各订单状态数量

    @FormUrlEncoded
    @POST("/app/user/getOrderStateNo")
    fun getOrderStateNo(
            @FieldMap params: Map<String, Any>): Observable<JSONResult<OrderCountEntity>>


    // 客服组及客服人数

    @FormUrlEncoded
    @POST("/app/user/getCustService")
    fun getCustService(
            @FieldMap params: Map<String, Any>): Observable<JSONResult<CustServiceEntity>>

    // 反馈信息

    @FormUrlEncoded
    @POST("/app/user/sendCSContent")
    fun sendCSContent(
            @FieldMap params: Map<String, Any>): Observable<JSONResult<Void>>

    // 上传送达图片
    @FormUrlEncoded
    @POST("/app/user/uploadArriveImg")
    fun uploadArriveImg(
            @FieldMap params: Map<String, Any>): Observable<JSONResult<Void>>

    // VIP身份检测
    @FormUrlEncoded
    @POST("/app/user/checkVipShow")
    fun checkVipShow(
            @FieldMap params: Map<String, Any>): Observable<JSONResult<VipCheckEntity>>

    /**
     * Posts to /app/user/updateVipShow with a Void-typed result. It shares the VipShow path stem
     * with checkVipShow, which returns a VipCheckEntity instead. Reading and changing that state
     * therefore take two separate requests.
     */
    @FormUrlEncoded
    @POST("/app/user/updateVipShow")
    fun updateVipShow(
            @FieldMap params: Map<String, Any>): Observable<JSONResult<Void>>

    // 修改订单客户信息

    @FormUrlEncoded
    @POST("/app/user/updateOrderCust")
    fun updateOrderCust(
            @FieldMap params: Map<String, Any>): Observable<JSONResult<Void>>


}
