/*
 * Names each server endpoint as an enum constant that carries its endpoint key string and a
 * showLoading flag, which defaults to true. For every constant except Login, the key is the
 * constant's name with its first letter in lower case. Login maps to "appLogin" instead, so code
 * must read key rather than derive it from name(). Both properties are var, so any change made to
 * one constant is seen everywhere that constant is used.
 */
package com.cq.xlgj.network

/**
 * @description 接口集中地
 */
enum class Api(var key: String = "", var showLoading: Boolean = true) {

	//账号
	Login("appLogin"),
	SendAuthCode("sendAuthCode"),
	GetBrands("getBrands"),
	ChangePass("changePass"),
	GetAreaShop("getAreaShop"),

	GetAllBaseArea("getAllBaseArea"),

	//基本
	GetBanners("getBanners"),
	GetCategory("getCategory"),

	//商品
	GetGoodsList("getGoodsList"),
	GetGLForAdmin("getGLForAdmin"),
	GetGoodsDetail("getGoodsDetail"),

	//购物车
	AddShopcart("addShopcart"),
	UpdateShopcart("updateShopcart"),
	DelShopcart("delShopcart"),
	DelShopcarts("delShopcarts"),
	GetShopcartList("getShopcartList"),


	GetAboutUs("getAboutUs"),

	GetProGoodsList("getProGoodsList"),
	AddOrderInfo("addOrderInfo"),
	GetOrderInfo("getOrderInfo"),
	GetAddressList("getAddressList"),
	AddAddress("addAddress"),
	UpdateAddress("updateAddress"),
	DelAddress("delAddress"),
	UpdateOrderCust("updateOrderCust"),
	GetIntegralList("getIntegralList"),
	GetOrderList("getOrderList"),
	CancelOrder("cancelOrder"),
	UploadFile("uploadFile"),
	UpdateUser("updateUser"),
	GetAdvertising("getAdvertising"),
	GetPayModeList("getPayModeList"),
	ConformPayment("conformPayment"),
	AddUserRatings("addUserRatings"),
	GetPayConfig("getPayConfig"),
	/**
	 * A false second argument turns showLoading off. The constants that pass it are
	 * GetCustService, GetCSById, GetCustUnDoNo, UpdateCSIsRead, GetLatestVer, GetOrderStateNo,
	 * GetUnDoAllNo, GetUnReadMsgNo, BindRegId, CheckVipShow and GetLimitBrands.
	 */
	GetCustService("getCustService", false),
	GetCSById("getCSById", false),
	GetCustUnDoNo("getCustUnDoNo", false),
	GetMsgList("getMsgList"),
	GetCSList("getCSList"),
	SendCSContent("sendCSContent"),
	SendCSCToUser("sendCSCToUser"),
	UpdateMsgStatus("updateMsgStatus"),
	UpdateCSIsRead("updateCSIsRead", false),
	GetUserinfo("getUserinfo"),
	ConformArrived("conformArrived"),
	UpdateAllMsg("updateAllMsg"),
	AddPreOrder("addPreOrder"),
	UploadArriveImg("uploadArriveImg"),
	OfficeSlist("officeSlist"),
	CategorySlist("categorySlist"),
	BrandSlist("brandSlist"),
	GoodsSlist("goodsSlist"),

	GetAliPayString("getAliPayString"),

	GetWechatPayStr("getWechatPayStr"),

	GetLatestVer("getLatestVer", false),

	GetOrderStateNo("getOrderStateNo", false),

	GetUnDoAllNo("getUnDoAllNo", false),

	UserRegist("userRegist"),

	GetUnReadMsgNo("getUnReadMsgNo", false),
	BindRegId("bindRegId", false),
	CheckVipShow("checkVipShow", false),
	UpdateVipShow("updateVipShow"),
	ForgetPass("forgetPass"),
	GetLimitBrands("getLimitBrands",false),
    CancelAccount("cancelAccount"),
    //商品单
    AddOrderFreight("addOrderFreight"),
    ReturnOrder("returnOrder"),
    AddOrderGoods("addOrderGoods"),
    DelOrderGoods("delOrderGoods"),
    GetPostman("getPostman"),
    UpdateOrderGoods("updateOrderGoods"),
    AddGift("addGift"),
    AddPostMan("addPostMan"),
    AddOrderCart("addOrderCart"),
    /**
     * The semicolon ends the constant list. Any members added to the enum must come after it.
     */
    GetPushDetail("getPushDetail");


}
