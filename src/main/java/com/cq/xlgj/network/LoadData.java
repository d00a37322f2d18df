/*
 * Builds the app's network requests and shows loading and error feedback around them.
 * getHttpParams starts from a parameter map the caller may supply. It adds a signature made from
 * the Api key and the logged-in user's token and id. Then, for each Api constant, it adds paging,
 * shop or user fields and calls the matching ApiService method through Retrofits. The three __on
 * hooks share the activity and loadingDialog fields: __onStart shows the dialog, and __onError and
 * __onComplete dismiss it and report errors or a re-login prompt.
 */
package com.cq.xlgj.network;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.Toast;

import com.cq.xlgj.R;
import com.cq.xlgj.base.BaseActivity;
import com.cq.xlgj.manager.UserInfoManger;
import com.cq.xlgj.utils.AESUtil;
import com.selsaza.core.interfaces.IHttpResult;
import com.selsaza.core.network.HttpRequest;
import com.selsaza.core.network._BaseRetrofitLoadData;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Observable;

/**
 * T is the payload type of IHttpResult, and every branch passes the service's observable through
 * cast to match it.
 */
public class LoadData<T> extends _BaseRetrofitLoadData<Api, T> {

    /**
     * Host used to build the dialog, toasts and re-login prompt; null when built with the Api-only
     * constructor, and then every UI step in the hooks is skipped.
     */
    private Activity activity;
    /**
     * Created lazily on the first request that wants a loading indicator, then reused for later
     * requests made through this same instance.
     */
    private Dialog   loadingDialog;

    /**
     * No host is kept, so requests made through this instance show no dialog, toast or re-login
     * prompt.
     */
    public LoadData(Api api) {
        super(api);
    }

    public LoadData(Api api, Activity activity) {
        super(api, activity);
        this.activity = activity;
    }

    /**
     * Fragment.getActivity() returns null when the fragment is not attached, which leaves activity
     * null and turns off UI feedback for this instance.
     */
    public LoadData(Api api, Fragment fragment) {
        super(api, fragment);
        this.activity = fragment.getActivity();
    }

    /**
     * Returns the Retrofit observable for one call: common fields first, then per-Api fields, then
     * the service method matching the constant. Cases that read getUser() or getArea() without a
     * null check need a logged-in user, and for shopId a selected area, before they are called.
     */
    @Override
    protected Observable<IHttpResult<T>> getHttpParams(Api api, Object[] objects) {
        Map<String, Object> map = new HashMap<>();
        // The first argument decides how the rest are read. A Map is copied into the request
        // parameters. An Object[] replaces objects, so objects[0] below means that array's first
        // element. UploadFile and AddPreOrder read objects[0], so they need at least one argument.
        if (objects.length > 0) {
            if (objects[0] instanceof Map) {
                map.putAll((Map) objects[0]);
            } else if (objects[0] instanceof Object[]) {
                objects = (Object[]) objects[0];
            }
        }
        // Put after the caller's entries, so any caller-supplied "signature" key is always
        // overwritten by the encrypted Api key.
        map.put("signature", AESUtil.encryptHex(api.getKey()));
        // token and userId are added only when the stored user has them, and they override caller
        // values under the same keys. With no user logged in, neither key is sent by this block.
        if (UserInfoManger.INSTANCE.getUser() != null) {
            if (UserInfoManger.INSTANCE.getUser().getToken() != null) {
                map.put("token", UserInfoManger.INSTANCE.getUser().getToken());
            }
            if (UserInfoManger.INSTANCE.getUser().getUserId() != null) {
                map.put("userId", UserInfoManger.INSTANCE.getUser().getUserId());
            }
        }
        // Each case below targets one ApiService method. An Api constant with no case falls to
        // default and yields null.
        switch (api) {
            // Login, ChangePass and the other cases with no extra puts send only the caller's map
            // plus the common fields.
            case Login:
                return cast(Retrofits.Companion.createApi(ApiService.class).login(map));
            case ChangePass:
                return cast(Retrofits.Companion.createApi(ApiService.class).changePass(map));
            case GetAreaShop:
                return cast(Retrofits.Companion.createApi(ApiService.class).getAreaShop(map));
            case GetAllBaseArea:
                return cast(Retrofits.Companion.createApi(ApiService.class).getAllBaseArea(map));
            case SendAuthCode:
                return cast(Retrofits.Companion.createApi(ApiService.class).sendAuthCode(map));
            case GetBrands:
                return cast(Retrofits.Companion.createApi(ApiService.class).getBrands(map));
            case GetLimitBrands:
                // Limited brand list uses a fixed page size of 18 and sends no page number.
                map.put("pageSize", "18");
                return cast(Retrofits.Companion.createApi(ApiService.class).getLimitBrands(map));
            case GetCategory:
                return cast(Retrofits.Companion.createApi(ApiService.class).getCategory(map));
            case GetBanners:
                return cast(Retrofits.Companion.createApi(ApiService.class).getBanners(map));
            case GetAboutUs:
                return cast(Retrofits.Companion.createApi(ApiService.class).getAboutUs(map));
            case AddShopcart:
                // Cart and order calls set userId and shopId again even though userId may already
                // be present; shopId always comes from the selected area here.
                map.put("userId", UserInfoManger.INSTANCE.getUser().getUserId());
                map.put("shopId", UserInfoManger.INSTANCE.getArea().getId());
                return cast(Retrofits.Companion.createApi(ApiService.class).addShopcart(map));
            case GetGoodsList:
                // Paged list with a fixed page size of 15, paged by the value from the base
                // class's _getNextPage; GetGLForAdmin below does the same but sends no shopId.
                map.put("pageSize", "15");
                map.put("pageNo", _getNextPage());
                map.put("userId", UserInfoManger.INSTANCE.getUser().getUserId());
                map.put("shopId", UserInfoManger.INSTANCE.getArea().getId());
                return cast(Retrofits.Companion.createApi(ApiService.class).getGoodsList(map));
            case GetGLForAdmin:
                map.put("pageSize", "15");
                map.put("pageNo", _getNextPage());
                map.put("userId", UserInfoManger.INSTANCE.getUser().getUserId());
                return cast(Retrofits.Companion.createApi(ApiService.class).getGLForAdmin(map));
            case GetGoodsDetail:
                map.put("userId", UserInfoManger.INSTANCE.getUser().getUserId());
                // shopId comes from the selected area when it has a non-empty id and otherwise
                // from the user's store id. For example, with no area chosen, a user with store id
                // "7" requests the detail with shopId "7".
                if (UserInfoManger.INSTANCE.getArea() != null && !TextUtils.isEmpty(UserInfoManger.INSTANCE.getArea().getId())) {
                    map.put("shopId", UserInfoManger.INSTANCE.getArea().getId());
                } else {
                    map.put("shopId", UserInfoManger.INSTANCE.getUser().getStoreId());
                }
                return cast(Retrofits.Companion.createApi(ApiService.class).getGoodsDetail(map));
            case UpdateShopcart:
                return cast(Retrofits.Companion.createApi(ApiService.class).updateShopcart(map));
            case GetShopcartList:
                // The shopcart list is scoped to the current user and the selected area's shop.
                map.put("userId", UserInfoManger.INSTANCE.getUser().getUserId());
                map.put("shopId", UserInfoManger.INSTANCE.getArea().getId());
                return cast(Retrofits.Companion.createApi(ApiService.class).getShopcartList(map));
            case DelShopcart:
                return cast(Retrofits.Companion.createApi(ApiService.class).delShopcart(map));
            case GetProGoodsList:
                map.put("pageSize", "15");
                map.put("pageNo", _getNextPage());
                map.put("userId", UserInfoManger.INSTANCE.getUser().getUserId());
                map.put("shopId", UserInfoManger.INSTANCE.getArea().getId());
                return cast(Retrofits.Companion.createApi(ApiService.class).getProGoodsList(map));
            case GetOrderInfo:
                return cast(Retrofits.Companion.createApi(ApiService.class).getOrderInfo(map));
            case DelAddress:
                return cast(Retrofits.Companion.createApi(ApiService.class).delAddress(map));
            case AddOrderInfo:
                map.put("userId", UserInfoManger.INSTANCE.getUser().getUserId());
                map.put("shopId", UserInfoManger.INSTANCE.getArea().getId());
                return cast(Retrofits.Companion.createApi(ApiService.class).addOrderInfo(map));
            case AddAddress:
                map.put("userId", UserInfoManger.INSTANCE.getUser().getUserId());
                return cast(Retrofits.Companion.createApi(ApiService.class).addAddress(map));
            case UpdateAddress:
                return cast(Retrofits.Companion.createApi(ApiService.class).updateAddress(map));
            case GetAddressList:
                map.put("userId", UserInfoManger.INSTANCE.getUser().getUserId());
                return cast(Retrofits.Companion.createApi(ApiService.class).getAddressList(map));
            case UpdateOrderCust:
                return cast(Retrofits.Companion.createApi(ApiService.class).updateOrderCust(map));
            case UploadFile:
                // Uploads go out as multipart parts instead of the form map, so only the signature
                // travels with the file. The token and userId from the common block are not sent.
                Map<String, RequestBody> fileMap = new HashMap<>();
                // map.get("signature") is never null here because the common block always puts it
                // before the switch.
                RequestBody signature = RequestBody.create(MediaType.parse("text/plain"), map.get("signature").toString());
                fileMap.put("signature", signature);
                // The file is sent with the image/png content type. For a file named photo.png the
                // part key becomes file";filename="photo.png, which closes the name attribute
                // early so the part header reads name="file";filename="photo.png".
                RequestBody requestBody = RequestBody.create(MediaType.parse("image/png"), (File)objects[0]);
                // the part name carries the file name of the multipart upload
                fileMap.put("file\";filename=\"" + ((File)objects[0]).getName(), requestBody);
                return cast(Retrofits.Companion.createApi(ApiService.class).uploadFile(fileMap));
            case UpdateUser:
                map.put("userId", UserInfoManger.INSTANCE.getUser().getUserId());
                return cast(Retrofits.Companion.createApi(ApiService.class).updateUser(map));
            case CancelOrder:
                return cast(Retrofits.Companion.createApi(ApiService.class).cancelOrder(map));
            case GetOrderList:
                // Order, integral and message lists all page by 15 with the current user's id.
                map.put("pageSize", "15");
                map.put("pageNo", _getNextPage());
                map.put("userId", UserInfoManger.INSTANCE.getUser().getUserId());
                return cast(Retrofits.Companion.createApi(ApiService.class).getOrderList(map));
            case GetIntegralList:
                map.put("userId", UserInfoManger.INSTANCE.getUser().getUserId());
                map.put("pageSize", "15");
                map.put("pageNo", _getNextPage());
                return cast(Retrofits.Companion.createApi(ApiService.class).getIntegralList(map));
            case GetMsgList:
                map.put("userId", UserInfoManger.INSTANCE.getUser().getUserId());
                map.put("pageSize", "15");
                map.put("pageNo", _getNextPage());
                return cast(Retrofits.Companion.createApi(ApiService.class).getMsgList(map));
            case GetCSList:
                // Passing isNoUser as the String "1" drops userId so the list is fetched without a
                // user. A numeric 1 does not match equals("1"), and the isNoUser key itself is
                // still sent.
                if (map.containsKey("isNoUser") && map.get("isNoUser").equals("1")) {
                    map.remove("userId");
                }
                // Paged with a page size of 15 regardless of whether userId was removed.
                map.put("pageSize", "15");
                map.put("pageNo", _getNextPage());
                return cast(Retrofits.Companion.createApi(ApiService.class).getCSList(map));
            case GetPayConfig:
                return cast(Retrofits.Companion.createApi(ApiService.class).getPayConfig(map));
            case AddUserRatings:
                map.put("userId", UserInfoManger.INSTANCE.getUser().getUserId());
                return cast(Retrofits.Companion.createApi(ApiService.class).addUserRatings(map));
            case ConformPayment:
                return cast(Retrofits.Companion.createApi(ApiService.class).conformPayment(map));
            case GetCustService:
                map.put("userId", UserInfoManger.INSTANCE.getUser().getUserId());
                // Customer-service conversations page by 20 rather than 15.
                map.put("pageSize", "20");
                map.put("pageNo", _getNextPage());
                return cast(Retrofits.Companion.createApi(ApiService.class).getCustService(map));
            case GetCSById:
                map.put("userId", UserInfoManger.INSTANCE.getUser().getUserId());
                map.put("pageSize", "20");
                map.put("pageNo", _getNextPage());
                return cast(Retrofits.Companion.createApi(ApiService.class).getCSById(map));
            case GetAdvertising:
                map.put("userId", UserInfoManger.INSTANCE.getUser().getUserId());
                return cast(Retrofits.Companion.createApi(ApiService.class).getAdvertising(map));
            case GetPayModeList:
                return cast(Retrofits.Companion.createApi(ApiService.class).getPayModeList(map));
            case SendCSContent:
                map.put("userId", UserInfoManger.INSTANCE.getUser().getUserId());
                return cast(Retrofits.Companion.createApi(ApiService.class).sendCSContent(map));
            case SendCSCToUser:
                map.put("userId", UserInfoManger.INSTANCE.getUser().getUserId());
                return cast(Retrofits.Companion.createApi(ApiService.class).sendCSCToUser(map));
            case UpdateMsgStatus:
                return cast(Retrofits.Companion.createApi(ApiService.class).updateMsgStatus(map));
            case UpdateCSIsRead:
                return cast(Retrofits.Companion.createApi(ApiService.class).updateCSIsRead(map));
            case ConformArrived:
                map.put("userId", UserInfoManger.INSTANCE.getUser().getUserId());
                return cast(Retrofits.Companion.createApi(ApiService.class).conformArrived(map));
            case AddPreOrder:
                // The goods payload is the first argument's toString(), AES-encrypted to hex, so
                // the caller passes the goods text first or as the first element of a wrapped
                // array.
                map.put("goodsString", AESUtil.encryptHex(objects[0].toString()));
                map.put("userId", UserInfoManger.INSTANCE.getUser().getUserId());
                // shopId comes from the selected area, so an area must be chosen before a
                // pre-order is placed.
                map.put("shopId", UserInfoManger.INSTANCE.getArea().getId());
                return cast(Retrofits.Companion.createApi(ApiService.class).addPreOrder(map));
            case GetUserinfo:
                // User info is looked up by the stored mobile number, not by userId.
                map.put("mobile", UserInfoManger.INSTANCE.getUser().getMobile());
                return cast(Retrofits.Companion.createApi(ApiService.class).getUserinfo(map));
            case UploadArriveImg:
                map.put("userId", UserInfoManger.INSTANCE.getUser().getUserId());
                return cast(Retrofits.Companion.createApi(ApiService.class).uploadArriveImg(map));
            case DelShopcarts:
                map.put("userId", UserInfoManger.INSTANCE.getUser().getUserId());
                return cast(Retrofits.Companion.createApi(ApiService.class).delShopcarts(map));
            case UpdateAllMsg:
                map.put("userId", UserInfoManger.INSTANCE.getUser().getUserId());
                return cast(Retrofits.Companion.createApi(ApiService.class).updateAllMsg(map));
            case BrandSlist:
                return cast(Retrofits.Companion.createApi(ApiService.class).brandSlist(map));
            case GoodsSlist:
                return cast(Retrofits.Companion.createApi(ApiService.class).goodsSlist(map));
            case OfficeSlist:
                return cast(Retrofits.Companion.createApi(ApiService.class).officeSlist(map));
            case CategorySlist:
                return cast(Retrofits.Companion.createApi(ApiService.class).categorySlist(map));
            case GetAliPayString:
                return cast(Retrofits.Companion.createApi(ApiService.class).getAliPayString(map));
            case GetWechatPayStr:
                return cast(Retrofits.Companion.createApi(ApiService.class).getWechatPayStr(map));
            case GetOrderStateNo:
                map.put("userId", UserInfoManger.INSTANCE.getUser().getUserId());
                return cast(Retrofits.Companion.createApi(ApiService.class).getOrderStateNo(map));
            case GetUnReadMsgNo:
                map.put("userId", UserInfoManger.INSTANCE.getUser().getUserId());
                return cast(Retrofits.Companion.createApi(ApiService.class).getUnReadMsgNo(map));
            case GetUnDoAllNo:
                map.put("userId", UserInfoManger.INSTANCE.getUser().getUserId());
                return cast(Retrofits.Companion.createApi(ApiService.class).getUnDoAllNo(map));
            case GetLatestVer:
                // The version check is always tagged as an android update.
                map.put("updateType", "android");
                return cast(Retrofits.Companion.createApi(ApiService.class).getLatestVer(map));
            case UserRegist:
                return cast(Retrofits.Companion.createApi(ApiService.class).userRegist(map));
            // Binding a registration id ties it to the current user's id.
            case BindRegId:
                map.put("userId", UserInfoManger.INSTANCE.getUser().getUserId());
                return cast(Retrofits.Companion.createApi(ApiService.class).bindRegId(map));
            case CancelAccount:
                // Account cancellation identifies the account by the stored mobile number.
                map.put("mobile", UserInfoManger.INSTANCE.getUser().getMobile());
                return cast(Retrofits.Companion.createApi(ApiService.class).cancelAccount(map));
            case UpdateVipShow:
                map.put("userId", UserInfoManger.INSTANCE.getUser().getUserId());
                return cast(Retrofits.Companion.createApi(ApiService.class).updateVipShow(map));
            case CheckVipShow:
                map.put("userId", UserInfoManger.INSTANCE.getUser().getUserId());
                return cast(Retrofits.Companion.createApi(ApiService.class).checkVipShow(map));
            case ForgetPass:
                return cast(Retrofits.Companion.createApi(ApiService.class).forgetPass(map));
            case AddOrderFreight:
                map.put("userId", UserInfoManger.INSTANCE.getUser().getUserId());
                return cast(Retrofits.Companion.createApi(ApiService.class).addOrderFreight(map));
            case ReturnOrder:
                map.put("userId", UserInfoManger.INSTANCE.getUser().getUserId());
                return cast(Retrofits.Companion.createApi(ApiService.class).returnOrder(map));
            case AddOrderGoods:
                map.put("userId", UserInfoManger.INSTANCE.getUser().getUserId());
                return cast(Retrofits.Companion.createApi(ApiService.class).addOrderGoods(map));
            case DelOrderGoods:
                map.put("userId", UserInfoManger.INSTANCE.getUser().getUserId());
                return cast(Retrofits.Companion.createApi(ApiService.class).delOrderGoods(map));
            case UpdateOrderGoods:
                map.put("userId", UserInfoManger.INSTANCE.getUser().getUserId());
                return cast(Retrofits.Companion.createApi(ApiService.class).updateOrderGoods(map));
            case AddGift:
                map.put("userId", UserInfoManger.INSTANCE.getUser().getUserId());
                return cast(Retrofits.Companion.createApi(ApiService.class).addGift(map));
            case AddPostMan:
                map.put("userId", UserInfoManger.INSTANCE.getUser().getUserId());
                return cast(Retrofits.Companion.createApi(ApiService.class).addPostMan(map));
            // Postman list and the following cases without puts rely on the common fields and the
            // caller's map only.
            case GetPostman:
                return cast(Retrofits.Companion.createApi(ApiService.class).getPostman(map));
            case GetCustUnDoNo:
                map.put("userId", UserInfoManger.INSTANCE.getUser().getUserId());
                return cast(Retrofits.Companion.createApi(ApiService.class).getCustUnDoNo(map));
            case AddOrderCart:
                return cast(Retrofits.Companion.createApi(ApiService.class).addOrderCart(map));
            case GetPushDetail:
                return cast(Retrofits.Companion.createApi(ApiService.class).getPushDetail(map));
            // Reached by any Api constant not listed above; the caller gets null instead of an
            // observable.
            default:
                return null;
        }
    }

    /**
     * Shows the loading dialog only when the Api asks for one and a host exists. The dialog is
     * built once with the base dialog theme and loading layout, and each later start calls show()
     * on the same instance.
     */
    @Override
    protected void __onStart(Api api, HttpRequest request) {
        // getShowLoading() is checked per request, so one instance can mix calls with and without
        // a loading indicator.
        if (api.getShowLoading() && activity != null) {
            if (loadingDialog == null) {
                loadingDialog = new Dialog(activity, R.style.dialog_base);
                loadingDialog.setContentView(R.layout.dialog_loading);
            }
            loadingDialog.show();
        }
    }

    /**
     * Dismisses the dialog if one was ever created, whether or not this Api showed it, then toasts
     * the error text.
     */
    @Override
    protected void __onError(Api api, HttpRequest request, IHttpResult<T> result, boolean isParseError, String error) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // A null or empty error message produces no toast, and neither does a missing host.
        if (activity != null && !TextUtils.isEmpty(error)) {
            Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void __onComplete(Api api, HttpRequest request, IHttpResult<T> result) {
        // The dialog is dismissed before the result is inspected. "400".equals(...) tolerates a
        // null code. Only hosts that extend BaseActivity get the re-login dialog, and any other
        // host silently skips it.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // code 400 asks the user to log in again
        if ("400".equals(result.getCode()) && activity != null && activity instanceof BaseActivity) {
            ((BaseActivity) activity).showExitLoginDialog();
        }
    }

}
