/*
 * Builds and sends the app's HTTP requests, one branch per Api value, and shows or hides a loading
 * dialog around them. getHttpParams gathers the caller's arguments into one parameter map and adds
 * an encrypted signature of the api key. Each case then adds the current user's id or mobile, the
 * selected area id, or paging fields as needed, and calls the matching ApiService method through
 * Retrofits. The overridden __onStart, __onError and __onComplete hooks manage a single dialog per
 * instance, created once and reused across calls. The activity is fixed at construction, so an
 * instance built from only an Api never shows a dialog or toast.
 */
package com.selsaza.xlgo.network;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.Toast;

import com.selsaza.core.interfaces.IHttpResult;
import com.selsaza.core.network.HttpRequest;
import com.selsaza.core.network._BaseRetrofitLoadData;
import com.selsaza.xlgo.R;
import com.selsaza.xlgo.manager.UserInfoManger;
import com.selsaza.xlgo.utils.AESUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Observable;

public class LoadData<T> extends _BaseRetrofitLoadData<Api, T> {

    /**
     * Context for the loading dialog and error toasts; null for the Api-only constructor, and also
     * null when the fragment passed in is not yet attached to an activity.
     */
    private Activity activity;
    /**
     * Created lazily on the first request that wants a loading indicator, then reused by later
     * requests on this instance; dismissed on error or completion.
     */
    private Dialog loadingDialog;

    /**
     * Leaves activity null, so __onStart never builds a dialog and __onError never shows a toast.
     */
    public LoadData(Api api) {
        super(api);
    }

    public LoadData(Api api, Activity activity) {
        super(api, activity);
        this.activity = activity;
    }

    /**
     * The activity is read once, here, from the fragment; attaching the fragment later does not
     * update it for this instance.
     */
    public LoadData(Api api, Fragment fragment) {
        super(api, fragment);
        this.activity = fragment.getActivity();
    }

    /**
     * 根据接口类型组装参数（附带签名）并创建请求
     */
    @Override
    protected Observable<IHttpResult<T>> getHttpParams(Api api, Object[] data) {
        Map<String, Object> params = new HashMap<>();
        // Only the first argument is inspected. A Map is merged into params; an Object[] replaces
        // data, so later cases read data[0] from the inner array, e.g. passing new Object[]{file}
        // makes data[0] the File. Any other type leaves params empty and data unchanged.
        if (data.length > 0) {
            // The unchecked cast assumes String keys; caller entries can later be overwritten by
            // the fixed keys each case puts.
            if (data[0] instanceof Map) params.putAll((Map<String, Object>) data[0]);
            else if (data[0] instanceof Object[]) data = (Object[]) data[0];
        }

        // Added before the switch so every request carries it, and because UploadFile reads it
        // back from params to build its text part.
        params.put("signature", AESUtil.encryptHex(api.getKey()));
        switch (api) {
            // 上传
            case UploadFile:
                // The multipart body is built separately, so for uploads only the signature and
                // the file are sent; any Map entries the caller passed are dropped.
                Map<String, RequestBody> requestBodys = new HashMap<>();
                requestBodys.put("signature", RequestBody.create(MediaType.parse("text/plain"), params.get("signature").toString()));
                // The filename is packed into the part name so the part header reads file plus a
                // filename attribute, e.g. photo.jpg gives the key file";filename="photo.jpg.
                // data[0] must be a File or this cast throws, and the media type is always
                // image/png whatever the file holds.
                requestBodys.put("file\";filename=\"" + ((File) data[0]).getName(), RequestBody.create(MediaType.parse("image/png"), (File) data[0]));
                // The raw Observable cast lets each ApiService return type pass as
                // Observable<IHttpResult<T>>; the element type is not checked here, so a mismatch
                // with T shows up only where items are used. Each call site uses this same
                // pattern.
                return (Observable) Retrofits.Companion.createApi(ApiService.class).uploadFile(requestBodys);
            // 用户
            case Login:
                return (Observable) Retrofits.Companion.createApi(ApiService.class).login(params);
            case UserRegist:
                return (Observable) Retrofits.Companion.createApi(ApiService.class).userRegist(params);
            case SendAuthCode:
                return (Observable) Retrofits.Companion.createApi(ApiService.class).sendAuthCode(params);
            case GetUserinfo:
                // Cases like this need UserInfoManger to hold a current user; the value put here
                // replaces any same-named key the caller supplied.
                params.put("mobile", UserInfoManger.INSTANCE.getUser().getMobile());
                return (Observable) Retrofits.Companion.createApi(ApiService.class).getUserinfo(params);
            case UpdateUser:
                params.put("userId", UserInfoManger.INSTANCE.getUser().getUserId());
                return (Observable) Retrofits.Companion.createApi(ApiService.class).updateUser(params);
            case CheckVipShow:
                params.put("userId", UserInfoManger.INSTANCE.getUser().getUserId());
                return (Observable) Retrofits.Companion.createApi(ApiService.class).checkVipShow(params);
            case UpdateVipShow:
                params.put("userId", UserInfoManger.INSTANCE.getUser().getUserId());
                return (Observable) Retrofits.Companion.createApi(ApiService.class).updateVipShow(params);
            case GetOrderStateNo:
                params.put("userId", UserInfoManger.INSTANCE.getUser().getUserId());
                return (Observable) Retrofits.Companion.createApi(ApiService.class).getOrderStateNo(params);
            case GetUnReadMsgNo:
                params.put("userId", UserInfoManger.INSTANCE.getUser().getUserId());
                return (Observable) Retrofits.Companion.createApi(ApiService.class).getUnReadMsgNo(params);
            case BindRegId:
                params.put("userId", UserInfoManger.INSTANCE.getUser().getUserId());
                return (Observable) Retrofits.Companion.createApi(ApiService.class).bindRegId(params);

            // 基础
            case GetAreaShop:
                return (Observable) Retrofits.Companion.createApi(ApiService.class).getAreaShop(params);
            case GetAllBaseArea:
                return (Observable) Retrofits.Companion.createApi(ApiService.class).getAllBaseArea(params);
            case GetPayModeList:
                return (Observable) Retrofits.Companion.createApi(ApiService.class).getPayModeList(params);
            case GetAdvertising:
                params.put("userId", UserInfoManger.INSTANCE.getUser().getUserId());
                return (Observable) Retrofits.Companion.createApi(ApiService.class).getAdvertising(params);
            case GetCustService:
                params.put("userId", UserInfoManger.INSTANCE.getUser().getUserId());
                // Paged lists use a fixed size of 15, with the page number from the inherited
                // _getNextPage(), so paging state belongs to this LoadData instance and not to the
                // caller's map.
                params.put("pageSize", "15");
                params.put("pageNo", _getNextPage());
                return (Observable) Retrofits.Companion.createApi(ApiService.class).getCustService(params);
            case GetAboutUs:
                return (Observable) Retrofits.Companion.createApi(ApiService.class).getAboutUs(params);
            case GetLatestVer:
                // The platform tag is fixed, so callers cannot ask about another platform's
                // version.
                params.put("updateType", "android");
                return (Observable) Retrofits.Companion.createApi(ApiService.class).getLatestVer(params);
            case SendCSContent:
                params.put("userId", UserInfoManger.INSTANCE.getUser().getUserId());
                return (Observable) Retrofits.Companion.createApi(ApiService.class).sendCSContent(params);

            // 地址
            case GetAddressList:
                params.put("userId", UserInfoManger.INSTANCE.getUser().getUserId());
                return (Observable) Retrofits.Companion.createApi(ApiService.class).getAddressList(params);
            case UpdateAddress:
                return (Observable) Retrofits.Companion.createApi(ApiService.class).updateAddress(params);
            case AddAddress:
                params.put("userId", UserInfoManger.INSTANCE.getUser().getUserId());
                return (Observable) Retrofits.Companion.createApi(ApiService.class).addAddress(params);
            case DelAddress:
                return (Observable) Retrofits.Companion.createApi(ApiService.class).delAddress(params);

            // 商品
            case GetBanners:
                return (Observable) Retrofits.Companion.createApi(ApiService.class).getBanners(params);
            case GetCategory:
                return (Observable) Retrofits.Companion.createApi(ApiService.class).getCategory(params);
            case GetBrands:
                return (Observable) Retrofits.Companion.createApi(ApiService.class).getBrands(params);
            case GetGoodsList:
                params.put("pageSize", "15");
                params.put("pageNo", _getNextPage());
                params.put("userId", UserInfoManger.INSTANCE.getUser().getUserId());
                // shopId comes from the currently selected area in UserInfoManger, so goods
                // queries follow whatever area is active when the request is built.
                params.put("shopId", UserInfoManger.INSTANCE.getArea().getId());
                return (Observable) Retrofits.Companion.createApi(ApiService.class).getGoodsList(params);
            case GetGoodsDetail:
                params.put("userId", UserInfoManger.INSTANCE.getUser().getUserId());
                params.put("shopId", UserInfoManger.INSTANCE.getArea().getId());
                return (Observable) Retrofits.Companion.createApi(ApiService.class).getGoodsDetail(params);
            case GetProGoodsList:
                params.put("pageSize", "15");
                params.put("pageNo", _getNextPage());
                params.put("userId", UserInfoManger.INSTANCE.getUser().getUserId());
                // Same user, area and paging fields as GetGoodsList, sent to a different endpoint.
                params.put("shopId", UserInfoManger.INSTANCE.getArea().getId());
                return (Observable) Retrofits.Companion.createApi(ApiService.class).getProGoodsList(params);

            // 底下四个是搜索时候的请求
            case BrandSlist:
                return (Observable) Retrofits.Companion.createApi(ApiService.class).brandSlist(params);
            case GoodsSlist:
                return (Observable) Retrofits.Companion.createApi(ApiService.class).goodsSlist(params);
            case OfficeSlist:
                return (Observable) Retrofits.Companion.createApi(ApiService.class).officeSlist(params);
            case CategorySlist:
                return (Observable) Retrofits.Companion.createApi(ApiService.class).categorySlist(params);

            // 购物车
            case GetShopcartList:
                params.put("userId", UserInfoManger.INSTANCE.getUser().getUserId());
                params.put("shopId", UserInfoManger.INSTANCE.getArea().getId());
                return (Observable) Retrofits.Companion.createApi(ApiService.class).getShopcartList(params);
            case AddShopcart:
                params.put("userId", UserInfoManger.INSTANCE.getUser().getUserId());
                params.put("shopId", UserInfoManger.INSTANCE.getArea().getId());
                return (Observable) Retrofits.Companion.createApi(ApiService.class).addShopcart(params);
            case UpdateShopcart:
                // Update and delete of a single cart item take their identifiers only from the
                // caller's map.
                return (Observable) Retrofits.Companion.createApi(ApiService.class).updateShopcart(params);
            case DelShopcart:
                return (Observable) Retrofits.Companion.createApi(ApiService.class).delShopcart(params);
            case DelShopcarts:
                params.put("userId", UserInfoManger.INSTANCE.getUser().getUserId());
                // The bulk delete adds the user id, unlike single-item delete.
                return (Observable) Retrofits.Companion.createApi(ApiService.class).delShopcarts(params);

            // 订单
            case GetOrderInfo:
                return (Observable) Retrofits.Companion.createApi(ApiService.class).getOrderInfo(params);
            case AddOrderInfo:
                params.put("userId", UserInfoManger.INSTANCE.getUser().getUserId());
                params.put("shopId", UserInfoManger.INSTANCE.getArea().getId());
                return (Observable) Retrofits.Companion.createApi(ApiService.class).addOrderInfo(params);
            case UpdateOrderCust:
                return (Observable) Retrofits.Companion.createApi(ApiService.class).updateOrderCust(params);
            case GetOrderList:
                params.put("pageSize", "15");
                params.put("pageNo", _getNextPage());
                params.put("userId", UserInfoManger.INSTANCE.getUser().getUserId());
                return (Observable) Retrofits.Companion.createApi(ApiService.class).getOrderList(params);
            case CancelOrder:
                return (Observable) Retrofits.Companion.createApi(ApiService.class).cancelOrder(params);
            case ConformPayment:
                return (Observable) Retrofits.Companion.createApi(ApiService.class).conformPayment(params);
            case ConformArrived:
                params.put("userId", UserInfoManger.INSTANCE.getUser().getUserId());
                return (Observable) Retrofits.Companion.createApi(ApiService.class).conformArrived(params);
            case UploadArriveImg:
                params.put("userId", UserInfoManger.INSTANCE.getUser().getUserId());
                return (Observable) Retrofits.Companion.createApi(ApiService.class).uploadArriveImg(params);
            case GetMsgList:
                params.put("userId", UserInfoManger.INSTANCE.getUser().getUserId());
                params.put("pageSize", "15");
                params.put("pageNo", _getNextPage());
                return (Observable) Retrofits.Companion.createApi(ApiService.class).getMsgList(params);
            case UpdateMsgStatus:
                return (Observable) Retrofits.Companion.createApi(ApiService.class).updateMsgStatus(params);
            case UpdateAllMsg:
                params.put("userId", UserInfoManger.INSTANCE.getUser().getUserId());
                return (Observable) Retrofits.Companion.createApi(ApiService.class).updateAllMsg(params);
            case GetPayConfig:
                return (Observable) Retrofits.Companion.createApi(ApiService.class).getPayConfig(params);
            case AddUserRatings:
                params.put("userId", UserInfoManger.INSTANCE.getUser().getUserId());
                return (Observable) Retrofits.Companion.createApi(ApiService.class).addUserRatings(params);
            case GetIntegralList:
                params.put("userId", UserInfoManger.INSTANCE.getUser().getUserId());
                params.put("pageSize", "15");
                params.put("pageNo", _getNextPage());
                return (Observable) Retrofits.Companion.createApi(ApiService.class).getIntegralList(params);
            case AddPreOrder:
                // Requires at least one argument. The goods payload is encrypted from
                // data[0].toString(); if the caller passed a Map, data[0] is that map, so its text
                // form is encrypted and its entries are also sent as plain parameters.
                params.put("goodsString", AESUtil.encryptHex(data[0].toString()));
                params.put("userId", UserInfoManger.INSTANCE.getUser().getUserId());
                params.put("shopId", UserInfoManger.INSTANCE.getArea().getId());
                return (Observable) Retrofits.Companion.createApi(ApiService.class).addPreOrder(params);
            case ChangePass:
                return (Observable) Retrofits.Companion.createApi(ApiService.class).changePass(params);
            case ForgetPass:
                return (Observable) Retrofits.Companion.createApi(ApiService.class).forgetPass(params);

            // 支付
            case GetAliPayString:
                return (Observable) Retrofits.Companion.createApi(ApiService.class).getAliPayString(params);
            case GetWechatPayStr:
                return (Observable) Retrofits.Companion.createApi(ApiService.class).getWechatPayStr(params);
        }
        // Any Api value with no case here yields null instead of a request.
        return null;
    }

    @Override
    protected void __onStart(Api api, HttpRequest httpRequest) {
        // The per-Api flag decides whether a loading indicator is wanted; without an activity it
        // is skipped silently.
        if (api.getShowLoading()) {
            if (activity != null) {
                // Building the dialog once avoids inflating a new layout for every request on this
                // instance.
                if (loadingDialog == null) {
                    loadingDialog = new Dialog(activity, R.style.dialog_base);
                    loadingDialog.setContentView(R.layout.dialog_loading);
                }
                // Overlapping requests on one instance share this dialog, so the first to finish
                // or fail dismisses it for all of them.
                loadingDialog.show();
            }
        }
    }

    @Override
    protected void __onError(Api api, HttpRequest httpRequest, IHttpResult<T> httpResult, boolean isApiError, String errorMessage) {
        // Dismissing first clears the indicator before any toast, whether or not a dialog was ever
        // shown.
        if (loadingDialog != null)
            loadingDialog.dismiss();
        // isApiError is not consulted, so server-reported failures and transport errors are shown
        // the same way; a null or empty message shows nothing.
        if (activity != null && !TextUtils.isEmpty(errorMessage)) {
            Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void __onComplete(Api api, HttpRequest httpRequest, IHttpResult<T> httpResult) {
        // Completion only hides the dialog; the result itself is not examined here.
        if (loadingDialog != null)
            loadingDialog.dismiss();

    }
}
