/*
 * Declares the app's HTTP endpoints as a Retrofit interface. Each method maps to one POST path and
 * returns an RxJava 1 Observable that makes the call when it is subscribed to. Almost every method
 * sends the caller's map as a url-encoded form and decodes the reply into JSONResult, typed with
 * an entity or with Void where no payload is expected. uploadFile is the only multipart method,
 * and the four /app/query methods declare a String reply instead of a JSONResult.
 * Retrofits.createApi turns the interface into a working client and supplies the base URL, the
 * Gson converter and the Rx call adapter.
 */
package com.cq.xlgj.network

import com.cq.xlgj.entity.CustUnDoNoEntity
import com.cq.xlgj.entity.PushDetailEntity
import com.cq.xlgj.entity.WeiXinPayEntity
import com.cq.xlgj.entity.goods.AddShopCarEntity
import com.cq.xlgj.entity.goods.AddressListEntity
import com.cq.xlgj.entity.goods.AlipayEntity
import com.cq.xlgj.entity.goods.BrandsEntity
import com.cq.xlgj.entity.goods.ConfirmEntity
import com.cq.xlgj.entity.goods.CreateOrderEntity
import com.cq.xlgj.entity.goods.GoodsDetailEntity
import com.cq.xlgj.entity.goods.GoodsListEntity
import com.cq.xlgj.entity.goods.GoodsTypeEntity
import com.cq.xlgj.entity.goods.OrderDetailEntity
import com.cq.xlgj.entity.goods.OrderListEntity
import com.cq.xlgj.entity.goods.PayInfoEntity
import com.cq.xlgj.entity.goods.PayModeEntity
import com.cq.xlgj.entity.home.AboutEntity
import com.cq.xlgj.entity.home.BannerEntity
import com.cq.xlgj.entity.home.MessageNoEntity
import com.cq.xlgj.entity.home.VersionEntity
import com.cq.xlgj.entity.home.VipCheckEntity
import com.cq.xlgj.entity.store.PostmanListEntity
import com.cq.xlgj.entity.user.AdEntity
import com.cq.xlgj.entity.user.AreaEntity
import com.cq.xlgj.entity.user.CodeEntity
import com.cq.xlgj.entity.user.ConsultingMessageEntity
import com.cq.xlgj.entity.user.CustServiceEntity
import com.cq.xlgj.entity.user.IntegralEntity
import com.cq.xlgj.entity.user.LoginEntity
import com.cq.xlgj.entity.user.MessageEntity
import com.cq.xlgj.entity.user.OrderCountEntity
import com.cq.xlgj.entity.user.ShopCarEntity
import com.cq.xlgj.entity.user.StoreEntity
import com.cq.xlgj.entity.user.UnDoAllNoEntity
import com.cq.xlgj.entity.user.UploadEntity

import okhttp3.RequestBody

import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PartMap

import rx.Observable

/**
 * Every path starts with a slash, so Retrofit resolves it against the host of the base URL and
 * drops any path the base URL carries. Observables from RxJavaCallAdapterFactory.create() are cold
 * and synchronous: nothing is sent until something subscribes, each subscription sends a new
 * request, and the request runs on the subscribing thread unless the caller adds subscribeOn.
 */
@JvmSuppressWildcards
interface ApiService {
    /**
     * Map values are written as form fields through toString, because no string converter is
     * registered for them. For example, mapOf("page" to 1, "vip" to true) is sent as
     * page=1&vip=true, with keys and values url-encoded. login and getUserinfo decode into the
     * same LoginEntity, so a change to that entity affects both.
     */
    @FormUrlEncoded
    @POST("/app/user/appLogin")
    fun login(@FieldMap map: Map<String, Any>): Observable<JSONResult<LoginEntity>>

    /**
     * JSONResult<Void> here and in the other Void methods declares no payload, so callers can rely
     * only on the wrapper itself and get no entity data.
     */
    @FormUrlEncoded
    @POST("/app/user/userRegist")
    fun userRegist(@FieldMap map: Map<String, Any>): Observable<JSONResult<Void>>

    @FormUrlEncoded
    @POST("/app/user/cancelAccount")
    fun cancelAccount(@FieldMap map: Map<String, Any>): Observable<JSONResult<Void>>

    @FormUrlEncoded
    @POST("/app/user/updateUser")
    fun updateUser(@FieldMap map: Map<String, Any>): Observable<JSONResult<Void>>

    @FormUrlEncoded
    @POST("/app/user/getUserinfo")
    fun getUserinfo(@FieldMap map: Map<String, Any>): Observable<JSONResult<LoginEntity>>

    @FormUrlEncoded
    @POST("/app/user/getAdvertising")
    fun getAdvertising(@FieldMap map: Map<String, Any>): Observable<JSONResult<AdEntity>>

    /**
     * getCustService and getCSById decode into the same CustServiceEntity and differ only in path.
     */
    @FormUrlEncoded
    @POST("/app/user/getCustService")
    fun getCustService(@FieldMap map: Map<String, Any>): Observable<JSONResult<CustServiceEntity>>

    @FormUrlEncoded
    @POST("/app/user/getCSById")
    fun getCSById(@FieldMap map: Map<String, Any>): Observable<JSONResult<CustServiceEntity>>

    @FormUrlEncoded
    @POST("/app/user/getCSList")
    fun getCSList(@FieldMap map: Map<String, Any>): Observable<JSONResult<ConsultingMessageEntity>>

    @FormUrlEncoded
    @POST("/app/user/sendCSContent")
    fun sendCSContent(@FieldMap map: Map<String, Any>): Observable<JSONResult<Void>>

    @FormUrlEncoded
    @POST("/app/user/updateCSIsRead")
    fun updateCSIsRead(@FieldMap map: Map<String, Any>): Observable<JSONResult<Void>>

    /**
     * The four /app/query methods declare String rather than JSONResult, so no entity wrapper is
     * applied. The registered converter turns the reply into a String, and the caller handles any
     * structure inside it.
     */
    @FormUrlEncoded
    @POST("/app/query/officeSlist")
    fun officeSlist(@FieldMap map: Map<String, Any>): Observable<String>

    @FormUrlEncoded
    @POST("/app/query/goodsSlist")
    fun goodsSlist(@FieldMap map: Map<String, Any>): Observable<String>

    @FormUrlEncoded
    @POST("/app/query/categorySlist")
    fun categorySlist(@FieldMap map: Map<String, Any>): Observable<String>

    @FormUrlEncoded
    @POST("/app/query/brandSlist")
    fun brandSlist(@FieldMap map: Map<String, Any>): Observable<String>

    @Multipart
    @POST("/app/user/uploadFile")
    fun uploadFile(@PartMap map: Map<String, @JvmSuppressWildcards RequestBody>): Observable<JSONResult<UploadEntity>>

    @FormUrlEncoded
    @POST("/app/user/getAllBaseArea")
    fun getAllBaseArea(@FieldMap map: Map<String, Any>): Observable<JSONResult<AreaEntity>>

    @FormUrlEncoded
    @POST("/app/user/getAreaShop")
    fun getAreaShop(@FieldMap map: Map<String, Any>): Observable<JSONResult<StoreEntity>>

    @FormUrlEncoded
    @POST("/app/user/getAboutUs")
    fun getAboutUs(@FieldMap map: Map<String, Any>): Observable<JSONResult<AboutEntity>>

    /**
     * getGoodsList, getGLForAdmin and getProGoodsList all decode into GoodsListEntity, so code
     * built on that entity can handle the result of any of the three.
     */
    @FormUrlEncoded
    @POST("/app/user/getGoodsList")
    fun getGoodsList(@FieldMap map: Map<String, Any>): Observable<JSONResult<GoodsListEntity>>

    @FormUrlEncoded
    @POST("/app/user/getGLForAdmin")
    fun getGLForAdmin(@FieldMap map: Map<String, Any>): Observable<JSONResult<GoodsListEntity>>

    @FormUrlEncoded
    @POST("/app/user/getProGoodsList")
    fun getProGoodsList(@FieldMap map: Map<String, Any>): Observable<JSONResult<GoodsListEntity>>

    @FormUrlEncoded
    @POST("/app/user/getGoodsDetail")
    fun getGoodsDetail(@FieldMap map: Map<String, Any>): Observable<JSONResult<GoodsDetailEntity>>

    @FormUrlEncoded
    @POST("/app/user/getCategory")
    fun getCategory(@FieldMap map: Map<String, Any>): Observable<JSONResult<GoodsTypeEntity>>

    @FormUrlEncoded
    @POST("/app/user/getBanners")
    fun getBanners(@FieldMap map: Map<String, Any>): Observable<JSONResult<BannerEntity>>

    /**
     * getLimitBrands and getBrands share BrandsEntity and differ only in path, so the server
     * decides any difference in what they return.
     */
    @FormUrlEncoded
    @POST("/app/user/getLimitBrands")
    fun getLimitBrands(@FieldMap map: Map<String, Any>): Observable<JSONResult<BrandsEntity>>

    @FormUrlEncoded
    @POST("/app/user/getBrands")
    fun getBrands(@FieldMap map: Map<String, Any>): Observable<JSONResult<BrandsEntity>>

    /**
     * Address reads return AddressListEntity, while add, update and delete return Void. After a
     * change, the caller has to call getAddressList again to see the new list.
     */
    @FormUrlEncoded
    @POST("/app/user/getAddressList")
    fun getAddressList(@FieldMap map: Map<String, Any>): Observable<JSONResult<AddressListEntity>>

    @FormUrlEncoded
    @POST("/app/user/addAddress")
    fun addAddress(@FieldMap map: Map<String, Any>): Observable<JSONResult<Void>>

    @FormUrlEncoded
    @POST("/app/user/updateAddress")
    fun updateAddress(@FieldMap map: Map<String, Any>): Observable<JSONResult<Void>>

    @FormUrlEncoded
    @POST("/app/user/delAddress")
    fun delAddress(@FieldMap map: Map<String, Any>): Observable<JSONResult<Void>>

    @FormUrlEncoded
    @POST("/app/user/getShopcartList")
    fun getShopcartList(@FieldMap map: Map<String, Any>): Observable<JSONResult<ShopCarEntity>>

    /**
     * addShopcart is the only cart write that returns data (AddShopCarEntity); the update and both
     * deletes return Void.
     */
    @FormUrlEncoded
    @POST("/app/user/addShopcart")
    fun addShopcart(@FieldMap map: Map<String, Any>): Observable<JSONResult<AddShopCarEntity>>

    @FormUrlEncoded
    @POST("/app/user/updateShopcart")
    fun updateShopcart(@FieldMap map: Map<String, Any>): Observable<JSONResult<Void>>

    @FormUrlEncoded
    @POST("/app/user/delShopcart")
    fun delShopcart(@FieldMap map: Map<String, Any>): Observable<JSONResult<Void>>

    @FormUrlEncoded
    @POST("/app/user/delShopcarts")
    fun delShopcarts(@FieldMap map: Map<String, Any>): Observable<JSONResult<Void>>

    /**
     * addPreOrder and addOrderInfo decode into different entities, ConfirmEntity and
     * CreateOrderEntity. The order writes listed after them (freight, cart, gift and goods
     * changes) all return Void.
     */
    @FormUrlEncoded
    @POST("/app/user/addPreOrder")
    fun addPreOrder(@FieldMap map: Map<String, Any>): Observable<JSONResult<ConfirmEntity>>

    @FormUrlEncoded
    @POST("/app/user/addOrderInfo")
    fun addOrderInfo(@FieldMap map: Map<String, Any>): Observable<JSONResult<CreateOrderEntity>>

    @FormUrlEncoded
    @POST("/app/user/addOrderFreight")
    fun addOrderFreight(@FieldMap map: Map<String, Any>): Observable<JSONResult<Void>>

    @FormUrlEncoded
    @POST("/app/user/addOrderCart")
    fun addOrderCart(@FieldMap map: Map<String, Any>): Observable<JSONResult<Void>>

    @FormUrlEncoded
    @POST("/app/user/addGift")
    fun addGift(@FieldMap map: Map<String, Any>): Observable<JSONResult<Void>>

    @FormUrlEncoded
    @POST("/app/user/addOrderGoods")
    fun addOrderGoods(@FieldMap map: Map<String, Any>): Observable<JSONResult<Void>>

    @FormUrlEncoded
    @POST("/app/user/delOrderGoods")
    fun delOrderGoods(@FieldMap map: Map<String, Any>): Observable<JSONResult<Void>>

    @FormUrlEncoded
    @POST("/app/user/updateOrderGoods")
    fun updateOrderGoods(@FieldMap map: Map<String, Any>): Observable<JSONResult<Void>>

    /**
     * getOrderStateNo decodes into OrderCountEntity, separate from the OrderListEntity of
     * getOrderList and the OrderDetailEntity of getOrderInfo.
     */
    @FormUrlEncoded
    @POST("/app/user/getOrderStateNo")
    fun getOrderStateNo(@FieldMap map: Map<String, Any>): Observable<JSONResult<OrderCountEntity>>

    @FormUrlEncoded
    @POST("/app/user/getPushDetail")
    fun getPushDetail(@FieldMap map: Map<String, Any>): Observable<JSONResult<PushDetailEntity>>

    @FormUrlEncoded
    @POST("/app/user/addUserRatings")
    fun addUserRatings(@FieldMap map: Map<String, Any>): Observable<JSONResult<Void>>

    @FormUrlEncoded
    @POST("/app/user/getOrderList")
    fun getOrderList(@FieldMap map: Map<String, Any>): Observable<JSONResult<OrderListEntity>>

    @FormUrlEncoded
    @POST("/app/user/getOrderInfo")
    fun getOrderInfo(@FieldMap map: Map<String, Any>): Observable<JSONResult<OrderDetailEntity>>

    @FormUrlEncoded
    @POST("/app/user/cancelOrder")
    fun cancelOrder(@FieldMap map: Map<String, Any>): Observable<JSONResult<Void>>

    @FormUrlEncoded
    @POST("/app/user/conformArrived")
    fun conformArrived(@FieldMap map: Map<String, Any>): Observable<JSONResult<Void>>

    /**
     * Although it sends an image, this method is form-encoded like the rest, so its map carries
     * only string-converted values. The only method here that can send file bytes is the multipart
     * uploadFile.
     */
    @FormUrlEncoded
    @POST("/app/user/uploadArriveImg")
    fun uploadArriveImg(@FieldMap map: Map<String, Any>): Observable<JSONResult<Void>>

    @FormUrlEncoded
    @POST("/app/user/updateOrderCust")
    fun updateOrderCust(@FieldMap map: Map<String, Any>): Observable<JSONResult<Void>>

    /**
     * sendAuthCode is the only method that returns CodeEntity; forgetPass and changePass below it
     * return Void.
     */
    @FormUrlEncoded
    @POST("/app/user/sendAuthCode")
    fun sendAuthCode(@FieldMap map: Map<String, Any>): Observable<JSONResult<CodeEntity>>

    @FormUrlEncoded
    @POST("/app/user/forgetPass")
    fun forgetPass(@FieldMap map: Map<String, Any>): Observable<JSONResult<Void>>

    @FormUrlEncoded
    @POST("/app/user/changePass")
    fun changePass(@FieldMap map: Map<String, Any>): Observable<JSONResult<Void>>

    @FormUrlEncoded
    @POST("/app/user/updateMsgStatus")
    fun updateMsgStatus(@FieldMap map: Map<String, Any>): Observable<JSONResult<Void>>

    /**
     * The message writes return Void, so an unread count held by the caller changes only when
     * getUnReadMsgNo is called again.
     */
    @FormUrlEncoded
    @POST("/app/user/getMsgList")
    fun getMsgList(@FieldMap map: Map<String, Any>): Observable<JSONResult<MessageEntity>>

    @FormUrlEncoded
    @POST("/app/user/getUnReadMsgNo")
    fun getUnReadMsgNo(@FieldMap map: Map<String, Any>): Observable<JSONResult<MessageNoEntity>>

    @FormUrlEncoded
    @POST("/app/user/updateAllMsg")
    fun updateAllMsg(@FieldMap map: Map<String, Any>): Observable<JSONResult<Void>>

    @FormUrlEncoded
    @POST("/app/user/getCustUnDoNo")
    fun getCustUnDoNo(@FieldMap map: Map<String, Any>): Observable<JSONResult<CustUnDoNoEntity>>

    @FormUrlEncoded
    @POST("/app/user/getPayModeList")
    fun getPayModeList(@FieldMap map: Map<String, Any>): Observable<JSONResult<PayModeEntity>>

    @FormUrlEncoded
    @POST("/app/user/conformPayment")
    fun conformPayment(@FieldMap map: Map<String, Any>): Observable<JSONResult<Void>>

    @FormUrlEncoded
    @POST("/app/user/sendCSCToUser")
    fun sendCSCToUser(@FieldMap map: Map<String, Any>): Observable<JSONResult<Void>>

    /**
     * getLatestVer sits under /app/version rather than /app/user, but because of the leading slash
     * it resolves against the same host.
     */
    @FormUrlEncoded
    @POST("/app/version/getLatestVer")
    fun getLatestVer(@FieldMap map: Map<String, Any>): Observable<JSONResult<VersionEntity>>

    @FormUrlEncoded
    @POST("/app/user/getUnDoAllNo")
    fun getUnDoAllNo(@FieldMap map: Map<String, Any>): Observable<JSONResult<UnDoAllNoEntity>>

    /**
     * The two payment-string methods use their own path prefixes and different entities,
     * WeiXinPayEntity and AlipayEntity, so each payment channel is parsed separately.
     */
    @FormUrlEncoded
    @POST("/app/wechatPay/getWechatPayStr")
    fun getWechatPayStr(@FieldMap map: Map<String, Any>): Observable<JSONResult<WeiXinPayEntity>>

    @FormUrlEncoded
    @POST("/app/aliPay/getAliPayString")
    fun getAliPayString(@FieldMap map: Map<String, Any>): Observable<JSONResult<AlipayEntity>>

    @FormUrlEncoded
    @POST("/app/user/getIntegralList")
    fun getIntegralList(@FieldMap map: Map<String, Any>): Observable<JSONResult<IntegralEntity>>

    @FormUrlEncoded
    @POST("/app/user/getPayConfig")
    fun getPayConfig(@FieldMap map: Map<String, Any>): Observable<JSONResult<PayInfoEntity>>

    @FormUrlEncoded
    @POST("/app/user/getPostman")
    fun getPostman(@FieldMap map: Map<String, Any>): Observable<JSONResult<PostmanListEntity>>

    @FormUrlEncoded
    @POST("/app/user/addPostMan")
    fun addPostMan(@FieldMap map: Map<String, Any>): Observable<JSONResult<Void>>

    @FormUrlEncoded
    @POST("/app/user/checkVipShow")
    fun checkVipShow(@FieldMap map: Map<String, Any>): Observable<JSONResult<VipCheckEntity>>

    @FormUrlEncoded
    @POST("/app/user/updateVipShow")
    fun updateVipShow(@FieldMap map: Map<String, Any>): Observable<JSONResult<Void>>

    @FormUrlEncoded
    @POST("/app/jpush/bindRegId")
    fun bindRegId(@FieldMap map: Map<String, Any>): Observable<JSONResult<Void>>

    @FormUrlEncoded
    @POST("/app/user/returnOrder")
    fun returnOrder(@FieldMap map: Map<String, Any>): Observable<JSONResult<Void>>
}
