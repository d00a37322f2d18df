// Stands in for the app's HTTP backend (notes/api.md): what each endpoint does, computed from the data in memory.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import server.Data.*;

/**
 * Serves one request per instance against the shared Data. call first compares the signature
 * parameter with Backend.encryptHex of the last path segment. Except for the open names, it then
 * finds the user whose token matches, and only after that switches on the full path. Every failure
 * is thrown as Fail: 500 by default, 400 for a lost login and 404 for an unknown path. On success,
 * reason holds the message to return. Orders move between numbered statuses through move, which
 * checks the current status and then messages the customer. Placing an order takes goods from
 * stock, and cancelling or returning one gives the stock and the used points back. When pageSize
 * is absent, page returns the whole list.
 */
class Endpoints {
    static class Fail extends RuntimeException {
        final int code;
        Fail(int code, String msg) { super(msg); this.code = code; }
    }

    static final List<String> OPEN = Arrays.asList("appLogin", "userRegist", "sendAuthCode", "forgetPass", "uploadFile",
            "officeSlist", "categorySlist", "brandSlist", "goodsSlist");
    static final String[] STATUS = new String[101];
    static {
        String[] s = {"待确认", "待支付", "待收货", "可发货", "已发货", "已送达", "待评价", "门店退回", "已完成"};
        System.arraycopy(s, 0, STATUS, 1, s.length);
        STATUS[100] = "已取消";
    }
    static KeyPair rsa;

    final Data d;
    final Map<String, String> p;
    User me;
    String reason = "操作成功";

    Endpoints(Data d, Map<String, String> p) { this.d = d; this.p = p; }

    static Fail fail(String msg) { return new Fail(500, msg); }

    String p(String k) { String v = p.get(k); return v == null ? "" : v.trim(); }

    String req(String k) {
        String v = p(k);
        if (v.isEmpty()) throw fail("缺少参数" + k);
        return v;
    }

    int num(String k) {
        try { return Integer.parseInt(req(k)); } catch (NumberFormatException e) { throw fail("参数" + k + "不正确"); }
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }

    static String money(double v) { return String.format(Locale.ROOT, "%.2f", v); }

    static <T> List<T> filter(List<T> l, Predicate<T> p) { return l.stream().filter(p).collect(Collectors.toList()); }

    <T> Map<String, Object> page(List<T> all, Function<T, Object> f) {
        int n = p("pageNo").isEmpty() ? 1 : num("pageNo"), size = p("pageSize").isEmpty() ? all.size() : num("pageSize");
        List<Object> l = new ArrayList<>();
        for (int i = (n - 1) * size; i >= 0 && i < Math.min(all.size(), n * size); i++) l.add(f.apply(all.get(i)));
        return m("count", all.size(), "list", l);
    }

    void role(String types) { if (!types.contains(me.userType)) throw fail("无权操作"); }

    Object call(String path, byte[] file, String fileName) throws Exception {
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (!Backend.encryptHex(name).equals(p("signature"))) throw fail("签名错误");
        if (!OPEN.contains(name)) {
            me = Data.find(d.users, u -> u.token != null && u.token.equals(p("token")));
            if (me == null) throw new Fail(400, "登录已失效，请重新登录");
        }
        switch (path) {
            case "/app/user/appLogin": {
                User u = Data.find(d.users, x -> x.mobile.equals(p("mobile")) && !x.cancelled);
                if (u == null) throw fail("账号不存在");
                if (!u.password.equals(p("password"))) throw fail("密码错误");
                u.token = Data.uuid();
                reason = "登录成功";
                return login(u);
            }
            case "/app/user/sendAuthCode": {
                String mobile = req("mobile"), code = String.format("%06d", new Random().nextInt(1000000));
                if (!mobile.matches("1\\d{10}")) throw fail("请输入正确的手机号");
                d.codes.put(mobile, new Object[]{code, System.currentTimeMillis() + 300000L});
                System.out.println("sms to " + mobile + ": code " + code);   // stands in for the SMS gateway
                Backend.sms = code;
                reason = "验证码已发送";
                return m("timeOut", 60);   // the code goes by text message only
            }
            case "/app/user/userRegist": {
                String mobile = req("mobile"), pwd = req("pwd");
                if (Data.find(d.users, x -> x.mobile.equals(mobile) && !x.cancelled) != null) throw fail("该手机号已注册");
                code(mobile, req("authCode"));
                User u = new User();
                u.userId = d.id(); u.mobile = mobile; u.password = pwd; u.userType = "5"; u.name = "用户" + mobile.substring(7);
                d.users.add(u);
                reason = "注册成功";
                return null;
            }
            case "/app/user/forgetPass": {
                String mobile = req("mobile"), pwd = req("password");
                User u = Data.find(d.users, x -> x.mobile.equals(mobile) && !x.cancelled);
                if (u == null) throw fail("该手机号未注册");
                code(mobile, req("authCode"));
                u.password = pwd; u.token = null;
                reason = "密码已重置";
                return null;
            }
            case "/app/user/changePass":
                if (!me.mobile.equals(p("mobile"))) throw fail("手机号不正确");
                if (!me.password.equals(p("oldPwd"))) throw fail("原密码错误");
                me.password = req("password");
                reason = "密码修改成功";
                return null;
            case "/app/user/updateUser":
                if (p("nickName").isEmpty()) me.photo = req("filePath"); else me.name = p("nickName");
                reason = "修改成功";
                return null;
            case "/app/user/getUserinfo":
                if (!me.mobile.equals(p("mobile"))) throw fail("手机号不正确");
                return login(me);
            case "/app/user/cancelAccount":
                me.cancelled = true; me.token = null;
                reason = "账号已注销";
                return null;
            case "/app/user/uploadFile": {
                if (file == null) throw fail("请选择文件");
                String at = "/upload/" + d.id() + "_" + fileName.replaceAll("[^\\w.-]", "_");
                d.files.put(at, file);
                reason = "上传成功";
                return m("filePath", at);
            }
            case "/app/jpush/bindRegId":
                me.regId = req("regId");
                return null;
            case "/app/user/checkVipShow":
                return m("isShow", "5".equals(me.userType) && !me.vipShown ? "0" : "1");
            case "/app/user/updateVipShow":
                if ("5".equals(me.userType)) { me.userType = "3"; me.memberLevel = "普通会员"; }
                me.vipShown = true;
                reason = "升级成功，请重新登录";
                return null;
            case "/app/version/getLatestVer": {
                List<Version> l = filter(d.versions, v -> v.updateType.equals(p("updateType")));
                if (l.isEmpty()) throw fail("暂无版本信息");
                return l.get(l.size() - 1);
            }
            case "/app/user/getAdvertising":
                return page(d.ads, x -> x);
            case "/app/user/getAboutUs":
                return d.about;
            case "/app/user/getIntegralList": {
                List<Points> l = filter(d.points, x -> x.userId.equals(me.userId));
                l.sort(Comparator.comparing((Points x) -> x.createDate).reversed());
                Map<String, Object> r = page(l, x -> m("createDate", x.createDate, "integralId", x.integralId, "integralValue", String.valueOf(x.integralValue),
                        "orderCode", x.orderCode, "remarks", x.remarks, "type", x.type));
                r.put("currentValue", String.valueOf(me.currentIntegral));
                r.put("historyValue", String.valueOf(me.historyIntegral));
                return r;
            }
            case "/app/user/getAreaShop": {
                String area = req("areaId");
                Shop s = Data.find(d.shops, x -> x.areaIds.contains(area));
                if (s == null) throw fail("该区域暂未开通门店");
                me.shopId = s.id;
                return m("id", s.id, "name", s.name, "code", s.code, "areaId", area, "areaName", s.areaName, "type", s.type);
            }
            case "/app/user/getBanners":
                return m("list", d.banners);
            case "/app/user/getLimitBrands":
                return m("list", d.brands.subList(0, Math.min(d.brands.size(), num("pageSize"))));
            case "/app/user/getBrands":
                return m("list", d.brands);
            case "/app/user/getCategory":
                return m("list", d.categories);
            case "/app/user/getProGoodsList":
                return page(filter(shopGoods(req("shopId")), g -> g.promoted), this::goodsItem);
            case "/app/user/getGoodsList": {
                String k = p("paramStr"), b = p("brandId"), c = p("categoryName");
                List<String> want = Arrays.asList(c.split(","));
                return page(filter(shopGoods(req("shopId")), g -> (g.name.contains(k) || g.code.contains(k) || g.introduce.contains(k))
                        && (b.isEmpty() || b.equals(g.brandId))
                        && (c.isEmpty() || d.path(g).size() >= want.size() && d.path(g).subList(0, want.size()).equals(want))), this::goodsItem);
            }
            case "/app/user/getGoodsDetail": {
                Goods g = goodsIn(req("shopId"), req("id"));
                Brand b = d.brand(g.brandId);
                boolean promo = g.promotionPrice != null;
                return m("id", g.id, "code", g.code, "name", g.name, "brand", b == null ? "" : b.name, "introduce", g.introduce, "images", g.images,
                        "detailImages", g.detailImages, "inventoryNo", String.valueOf(g.stock), "isDiscount", promo ? 1 : 0, "price", money(g.price),
                        "promotionPrice", promo ? money(g.promotionPrice) : "", "salePrice", money(Data.sale(g)), "unit", g.unit);
            }
            case "/app/user/getGLForAdmin": {
                role("6");
                String k = p("goodsParam");
                return page(filter(shopGoods(p("shopId").isEmpty() ? me.storeId : p("shopId")), g -> g.code.contains(k) || g.name.contains(k)), this::goodsItem);
            }
            case "/app/user/getShopcartList": {
                String shop = req("shopId");
                List<Object> l = new ArrayList<>();
                for (Cart c : d.carts) {
                    if (!c.userId.equals(me.userId) || !c.shopId.equals(shop)) continue;
                    Goods g = d.goods(c.goodsId);
                    l.add(m("id", c.id, "goodsId", g.id, "goodsName", g.name, "goodsAmount", c.amount, "goodsSalePrice", Math.round(Data.sale(g) * 100) / 100.0,
                            "goodsIntegral", String.valueOf(g.integral * c.amount), "goodsThumbs", g.thumbs, "goodsIntro", g.introduce,
                            "goodsPrice", money(Data.sale(g)), "goodsProPrice", money(g.proPrice)));
                }
                return m("list", l);
            }
            case "/app/user/addShopcart": {
                String shop = req("shopId");
                Cart c = toCart(shop, goodsIn(shop, req("goodsId")), num("amount"));
                reason = "已加入购物车";
                return m("shopcartId", c.id);
            }
            case "/app/user/updateShopcart": {
                Cart c = cart(req("id"));
                int n = num("amount");
                if (n < 1) throw fail("数量不正确");
                if (n > d.goods(c.goodsId).stock) throw fail("库存不足");
                c.amount = n;
                return null;
            }
            case "/app/user/delShopcart":
                d.carts.remove(cart(req("id")));
                reason = "删除成功";
                return null;
            case "/app/user/delShopcarts": {
                List<Cart> l = new ArrayList<>();
                for (String id : req("shopcartIds").split(",")) l.add(cart(id.trim()));
                d.carts.removeAll(l);
                reason = "删除成功";
                return null;
            }
            case "/app/user/addOrderCart": {
                Order o = order("35");
                String shop = req("shopId");
                for (Line l : o.lines) if (!"1".equals(l.isGift)) toCart(shop, goodsIn(shop, l.goodsId), l.amount);
                reason = "已加入购物车";
                return null;
            }
            case "/app/user/addPreOrder": {
                role("35");
                Order o = new Order();
                o.lines = lines(req("shopId"), false);
                stock(o.lines, 0);
                List<Address> own = filter(d.addresses, a -> a.userId.equals(me.userId));
                Address a = own.stream().filter(x -> "1".equals(x.isDefault)).findFirst().orElse(own.isEmpty() ? new Address() : own.get(0));
                double t = Data.total(o), mk = d.market(o);
                return m("list", o.lines.stream().map(this::line).collect(Collectors.toList()), "marketPrice", money(mk), "discountFee", money(mk - t),
                        "actualPrice", money(t), "getIntegrals", String.valueOf(Data.gain(o)), "usingIntegrals", "0", "currentIntegral", (double) me.currentIntegral,
                        "convertRule", d.convertRule, "addressId", str(a.addressId), "receiverName", str(a.receiverName), "receiverTel", str(a.receiverTel),
                        "receiverAddress", str(a.receiverAddress), "receiverAreaName", str(a.receiverAreaName));
            }
            case "/app/user/addOrderInfo": {
                role("35");
                String shop = req("shopId");
                Order o = new Order();
                o.lines = lines(shop, false);
                Address a = address(req("addressId"));
                int use = p("integral").isEmpty() ? 0 : num("integral");
                if (use < 0 || use > me.currentIntegral) throw fail("积分不足");
                if (use > 0 && use * d.convertRule >= Data.total(o)) throw fail("积分抵扣不能超过订单金额");
                stock(o.lines, -1);
                for (Line l : o.lines) l.orderItemId = d.id();
                o.orderId = d.id(); o.code = "XL" + Data.now().substring(0, 10).replace("-", "") + o.orderId;
                o.userId = me.userId; o.shopId = shop; o.orderStatus = 1; o.usingIntegrals = use; o.createDate = Data.now();
                o.receiverName = a.receiverName; o.receiverTel = a.receiverTel; o.receiverAddress = a.receiverAreaName + a.receiverAddress;
                d.orders.add(o);
                if (use > 0) { me.currentIntegral -= use; d.ledger(me, use, 1, o.code, "订单抵扣"); }
                d.carts.removeIf(c -> c.userId.equals(me.userId) && c.shopId.equals(shop) && o.lines.stream().anyMatch(l -> l.goodsId.equals(c.goodsId)));
                for (User u : d.users) if ("6".equals(u.userType) && shop.equals(u.storeId)) d.note(u.userId, "3", "订单待确认", "新订单" + o.code + "待确认", o.code + "&accept");
                d.note(me.userId, "1", "订单消息", "您的订单" + o.code + "已提交，等待门店确认", o.orderId);
                reason = "下单成功";
                return m("orderId", o.orderId);
            }
            case "/app/user/getOrderList": {
                String st = p("orderStatus"), date = p("orderDate"), k = p("paramStr"), cn = p("customerName"), cm = p("customerMobile");
                List<Order> l = filter(d.orders, o -> {
                    User c = d.user(o.userId);
                    return sees(o) && (st.isEmpty() || st.equals("10") || (st.equals("345") ? o.orderStatus >= 3 && o.orderStatus <= 5 : st.equals("" + o.orderStatus)))
                            && o.createDate.startsWith(date) && c.name.contains(cn) && c.mobile.contains(cm)
                            && (o.code.contains(k) || o.receiverName.contains(k) || o.receiverTel.contains(k) || c.name.contains(k));
                });
                l.sort(Comparator.comparing((Order o) -> o.createDate).reversed());
                return page(l, o -> {
                    Map<String, Object> r = totals(o);
                    r.putAll(m("orderId", o.orderId, "code", o.code, "orderStatus", o.orderStatus, "orderCreateDate", o.createDate, "customerName", d.user(o.userId).name,
                            "storeName", d.shop(o.shopId).name, "receiverName", o.receiverName, "receiverTel", o.receiverTel, "receiverAddress", o.receiverAddress,
                            "orderPayType", o.payType > 0 ? "" + o.payType : null, "orderPayDate", o.payDate, "orderPayStatus", o.payType > 0 ? "1" : "0",
                            "orderItemList", o.lines.stream().map(this::line).collect(Collectors.toList())));
                    if (o.orderStatus == 1) r.put("freight", "");   // the store has not set it yet
                    return r;
                });
            }
            case "/app/user/getOrderInfo": {
                Order o = order("123456");
                User c = d.user(o.userId);
                Map<String, Object> r = totals(o);
                r.putAll(m("orderId", o.orderId, "code", o.code, "orderStatus", "" + o.orderStatus, "createDate", o.createDate, "conformDate", o.conformDate,
                        "payDate", o.payDate, "sendDate", o.sendDate, "arriveDate", o.arriveDate, "finishDate", o.finishDate, "distributionDate", o.distributionDate,
                        "returnDate", o.returnDate, "returnReason", o.returnReason, "returnOperator", o.returnOperator, "receiverName", o.receiverName,
                        "receiverTel", o.receiverTel, "receiverAddress", o.receiverAddress, "customerName", c.name, "customerTel", c.mobile,
                        "customerRemarks", o.customerRemarks, "remarks", o.remarks, "markiName", o.markiName, "markiMobile", o.markiMobile,
                        "deliveryPictures", o.deliveryPictures, "payType", o.payType, "list", o.lines.stream().map(this::line).collect(Collectors.toList())));
                return r;
            }
            case "/app/user/getOrderStateNo": {
                Map<String, Integer> r = new LinkedHashMap<>();
                for (int s : new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 100}) r.put("state" + s, 0);
                for (Order o : d.orders) if (sees(o)) r.merge("state" + o.orderStatus, 1, Integer::sum);
                r.put("state345", r.get("state3") + r.get("state4") + r.get("state5"));
                return r;
            }
            case "/app/user/cancelOrder":
                refund(move("35", 1, 100, "取消订单"), "取消订单退还");
                return null;
            case "/app/user/returnOrder": {
                Order o = move("6", 1, 8, "退回订单");
                o.returnDate = Data.now(); o.returnReason = p("returnReason"); o.returnOperator = me.name;
                refund(o, "门店退回退还");
                return null;
            }
            case "/app/user/addOrderFreight": {
                double f;
                try { f = Double.parseDouble(req("freight")); } catch (NumberFormatException e) { throw fail("运费格式不正确"); }
                if (f < 0) throw fail("运费格式不正确");
                Order o = move("6", 1, 2, "确认订单");
                o.freight = f; o.conformDate = Data.now();
                return null;
            }
            case "/app/user/conformPayment":
                move("4", 3, 4, "确认收款");
                return null;
            case "/app/user/addPostMan": {
                User pm = d.user(req("postmanId"));
                String date = req("arriveDate");
                if (pm == null || !"2".equals(pm.userType) || !pm.storeId.equals(me.storeId)) throw fail("配送员不存在");
                Order o = move("6", 4, 5, "发货");
                o.postmanId = pm.userId; o.markiName = pm.name; o.markiMobile = pm.mobile; o.distributionDate = date; o.sendDate = Data.now();
                return null;
            }
            case "/app/user/uploadArriveImg": {
                String img = req("imgPath");
                Order o = move("2", 5, 6, "确认送达");
                o.deliveryPictures = img; o.arriveDate = Data.now();
                return null;
            }
            case "/app/user/conformArrived": {   // the app offers it on 3/4/5 (detail) and 6 (list)
                int st = order("35").orderStatus;
                move("35", st >= 3 && st <= 6 ? st : 6, 7, "确认收货");
                return null;
            }
            case "/app/user/addUserRatings": {
                Map<String, String> r = new LinkedHashMap<>();
                for (String k : new String[]{"salesPoints", "shipperPoints", "productPoints", "deliveryPoints", "continueUse"}) {
                    if (num(k) < 1 || num(k) > 5) throw fail("请为每一项评分");
                    r.put(k, p(k));
                }
                r.put("remarks", p("remarks"));
                Order o = move("35", 7, 9, "评价");
                o.rating = r; o.finishDate = Data.now();
                User c = d.user(o.userId);
                int g = Data.gain(o);
                if ("3".equals(c.userType) && g > 0) { c.currentIntegral += g; c.historyIntegral += g; d.ledger(c, g, 0, o.code, "订单返利"); }
                return null;
            }
            case "/app/user/updateOrderGoods":
            case "/app/user/addGift": {
                Order o = editable();
                boolean gift = name.equals("addGift");
                List<Line> add = lines(o.shopId, gift);
                stock(add, -1);
                for (Line x : add) {
                    Line same = Data.find(o.lines, y -> y.goodsId.equals(x.goodsId) && y.isGift.equals(x.isGift) && y.price == x.price);
                    if (same != null) same.amount += x.amount;
                    else { x.orderItemId = d.id(); o.lines.add(x); }
                }
                reason = gift ? "赠品已添加" : "商品已添加";
                return null;
            }
            case "/app/user/addOrderGoods": {
                Order o = editable();
                Line l = line(o);
                int n = num("amount");
                Goods g = d.goods(l.goodsId);
                if (n < 1) throw fail("数量不正确");
                if (n - l.amount > g.stock) throw fail("库存不足");
                g.stock -= n - l.amount;
                l.amount = n;
                if (p.containsKey("remarks")) l.goodsRemarks = p("remarks");
                reason = "修改成功";
                return null;
            }
            case "/app/user/delOrderGoods": {
                Order o = editable();
                Line l = line(o);
                if (!"1".equals(l.isGift) && o.lines.stream().filter(x -> !"1".equals(x.isGift)).count() == 1) throw fail("订单至少保留一件商品");
                o.lines.remove(l);
                d.goods(l.goodsId).stock += l.amount;
                reason = "删除成功";
                return null;
            }
            case "/app/user/getPostman":
                role("6");
                return page(filter(d.users, u -> "2".equals(u.userType) && u.storeId.equals(me.storeId) && !u.cancelled),
                        u -> m("id", u.userId, "name", u.name, "loginName", u.mobile, "mobile", u.mobile, "isChecked", false));
            case "/app/user/getPayModeList":
                return page(filter(d.payModes, x -> x.dictType.equals(p("dictType"))), x -> x);
            case "/app/wechatPay/getWechatPayStr": {
                Order o = payable();
                Map<String, String> q = new TreeMap<>();
                q.put("appid", d.pay.get("wechatAppId")); q.put("partnerid", d.pay.get("wechatPartnerId"));
                q.put("prepayid", "wx" + md5(o.code + money(d.due(o))).substring(0, 28)); q.put("package", "Sign=WXPay");
                q.put("noncestr", Data.uuid()); q.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                q.put("sign", md5(join(q, false) + "&key=" + d.pay.get("wechatKey")).toUpperCase(Locale.ROOT));
                return q;
            }
            case "/app/aliPay/getAliPayString": {
                Order o = payable();
                Map<String, String> q = new TreeMap<>();
                q.put("app_id", d.pay.get("alipayAppId")); q.put("charset", "utf-8"); q.put("format", "JSON"); q.put("method", "alipay.trade.app.pay");
                q.put("biz_content", new Gson().toJson(m("out_trade_no", o.code, "total_amount", money(d.due(o)), "subject", d.shop(o.shopId).name + "订单" + o.code,
                        "product_code", "QUICK_MSECURITY_PAY")));
                q.put("sign_type", "RSA2"); q.put("timestamp", Data.now()); q.put("version", "1.0");
                synchronized (Endpoints.class) {
                    if (rsa == null) { KeyPairGenerator k = KeyPairGenerator.getInstance("RSA"); k.initialize(2048); rsa = k.generateKeyPair(); }
                }
                Signature s = Signature.getInstance("SHA256withRSA");
                s.initSign(rsa.getPrivate());
                s.update(join(q, false).getBytes(StandardCharsets.UTF_8));
                q.put("sign", Base64.getEncoder().encodeToString(s.sign()));
                return m("orderString", join(q, true));
            }
            case "/app/user/getMsgList": {
                String t = p("messageType");
                List<Message> l = filter(d.messages, x -> x.userId.equals(me.userId) && (t.isEmpty() || x.messageType.equals(t)));
                l.sort(Comparator.comparingLong((Message x) -> x.createTime).reversed());
                return page(l, x -> x);
            }
            case "/app/user/updateMsgStatus": {
                Message x = Data.find(d.messages, y -> y.messageId.equals(p("messageId")) && y.userId.equals(me.userId));
                if (x == null) throw fail("消息不存在");
                x.isread = 1;
                return null;
            }
            case "/app/user/updateAllMsg":
                for (Message x : d.messages) if (x.userId.equals(me.userId)) x.isread = 1;
                for (Chat c : d.chats) if (c.userId.equals(me.userId)) c.custRead = 1;
                reason = "已全部标为已读";
                return null;
            case "/app/user/getPushDetail": {
                Activity a = Data.find(d.activities, x -> x.id.equals(p("pushActivityId")));
                if (a == null) throw fail("活动不存在");
                return a;
            }
            case "/app/user/getCustUnDoNo": {
                int act = 0, msg = 0, cs = 0;
                for (Message x : d.messages) if (x.userId.equals(me.userId) && x.isread == 0) { if ("5".equals(x.messageType)) act++; else msg++; }
                for (Chat c : d.chats) if (c.userId.equals(me.userId) && c.custRead == 0) cs++;
                return m("totalNum", act + msg + cs, "unReadAct", act, "unReadMsg", msg, "unReplyCS", cs);
            }
            case "/app/user/getCustService":
                return talk(Data.find(d.chats, x -> x.userId.equals(me.userId) && x.goodsId.equals(p("goodsId"))), null);
            case "/app/user/sendCSContent": {
                String gid = p("goodsId"), text = req("content");
                Chat c = Data.find(d.chats, x -> x.userId.equals(me.userId) && x.goodsId.equals(gid));
                if (c == null) {
                    if (!gid.isEmpty() && d.goods(gid) == null) throw fail("商品不存在");
                    c = new Chat();
                    c.customerServiceId = d.id(); c.userId = me.userId; c.goodsId = gid; c.createDate = Data.now();
                    c.shopId = me.shopId.isEmpty() ? d.shops.get(0).id : me.shopId; c.title = text.length() > 20 ? text.substring(0, 20) : text;
                    d.chats.add(c);
                }
                say(c, text, false);
                reason = "发送成功";
                return null;
            }
            case "/app/user/getCSList": {
                boolean store = "1".equals(p("isNoUser")) || "6".equals(me.userType);
                if (store) role("6");
                String cn = p("customerName"), gn = p("goodsName"), t = p("title");
                List<Chat> l = filter(d.chats, c -> store ? c.shopId.equals(me.storeId) && d.user(c.userId).name.contains(cn) && c.title.contains(t)
                        && (gn.isEmpty() || d.goods(c.goodsId) != null && d.goods(c.goodsId).name.contains(gn)) : c.userId.equals(me.userId));
                l.sort(Comparator.comparing((Chat c) -> c.updateDate).reversed());
                return page(l, c -> {
                    User u = d.user(c.userId), kf = d.user(c.kfId);
                    Goods g = d.goods(c.goodsId);
                    return m("customerServiceId", c.customerServiceId, "title", c.title, "createDate", c.createDate, "updateDate", c.updateDate,
                            "isReply", store ? c.storeRead : c.custRead, "customerName", u.name, "customerPhoto", u.photo, "goodsId", c.goodsId,
                            "goodsName", g == null ? "" : g.name, "goodsImg", g == null ? "" : g.thumbs, "goodsCode", g == null ? "" : g.code,
                            "kfName", kf == null ? d.shop(c.shopId).name : kf.name, "kfPhoto", kf == null ? "" : kf.photo, "type", store ? "4" : "2", "url", c.url);
                });
            }
            case "/app/user/getCSById":
                role("6");
                return talk(chat(true), "yyyy-MM-dd HH:mm:ss");
            case "/app/user/sendCSCToUser": {
                role("6");
                say(chat(true), req("content"), true);
                reason = "发送成功";
                return null;
            }
            case "/app/user/updateCSIsRead": {
                boolean store = "1".equals(p("type"));
                if (store) role("6");
                Chat c = chat(store);
                if (store) c.storeRead = 1; else c.custRead = 1;
                return null;
            }
            case "/app/user/getAddressList":
                return page(filter(d.addresses, a -> a.userId.equals(me.userId)), x -> x);
            case "/app/user/addAddress": {
                Address a = new Address();
                a.addressId = d.id(); a.userId = me.userId;
                fill(a);
                d.addresses.add(a);
                reason = "添加成功";
                return null;
            }
            case "/app/user/updateAddress":
                fill(address(req("addressId")));
                reason = "修改成功";
                return null;
            case "/app/user/delAddress":
                d.addresses.remove(address(req("addressId")));
                reason = "删除成功";
                return null;
            case "/app/query/officeSlist":
                return report("分店销售报表", "门店", true, (o, l) -> d.shop(o.shopId).name);
            case "/app/query/categorySlist":
                return report("大类销售报表", "大类", false, (o, l) -> d.path(d.goods(l.goodsId)).get(0));
            case "/app/query/brandSlist":
                return report("类别销售报表", "类别", false, (o, l) -> String.join("/", d.path(d.goods(l.goodsId)).subList(0, Math.min(2, d.path(d.goods(l.goodsId)).size()))));
            case "/app/query/goodsSlist":
                return report("商品销售报表", "商品", false, (o, l) -> "[" + d.goods(l.goodsId).code + "]" + d.goods(l.goodsId).name);
            default:
                throw new Fail(404, "接口不存在");
        }
    }

    Map<String, Object> login(User u) {
        Shop s = d.shop(u.storeId);
        return m("userId", u.userId, "mobile", u.mobile, "name", u.name, "photo", u.photo, "userType", u.userType, "storeId", u.storeId,
                "storeName", s == null ? "" : s.name, "memberLevel", u.memberLevel, "currentIntegral", String.valueOf(u.currentIntegral),
                "historyIntegral", String.valueOf(u.historyIntegral), "token", u.token);
    }

    void code(String mobile, String code) {
        Object[] c = d.codes.get(mobile);
        if (c == null || (long) c[1] < System.currentTimeMillis()) throw fail("验证码已失效，请重新获取");
        if (!c[0].equals(code)) throw fail("输入的验证码不正确");
        d.codes.remove(mobile);
    }

    static String str(String s) { return s == null ? "" : s; }

    List<Goods> shopGoods(String shop) {
        if (d.shop(shop) == null) throw fail("门店不存在");
        return filter(d.goods, g -> g.shops.contains(shop));
    }

    Goods goodsIn(String shop, String id) {
        Goods g = d.goods(id);
        if (g == null || !g.shops.contains(shop)) throw fail("商品不存在或已下架");
        return g;
    }

    Object goodsItem(Goods g) {
        return m("id", g.id, "introduce", g.introduce, "name", g.name, "code", g.code, "price", money(g.price),
                "promotionPrice", g.promotionPrice == null ? null : money(g.promotionPrice), "thumbs", g.thumbs,
                "salePrice", Math.round(Data.sale(g) * 100) / 100.0, "amount", 0, "inventory", g.stock);
    }

    Cart cart(String id) {
        Cart c = Data.find(d.carts, x -> x.id.equals(id) && x.userId.equals(me.userId));
        if (c == null) throw fail("购物车商品不存在");
        return c;
    }

    Cart toCart(String shop, Goods g, int n) {
        if (n < 1) throw fail("数量不正确");
        Cart c = Data.find(d.carts, x -> x.userId.equals(me.userId) && x.shopId.equals(shop) && x.goodsId.equals(g.id));
        if (n + (c == null ? 0 : c.amount) > g.stock) throw fail(g.name + "库存不足");
        if (c == null) {
            c = new Cart();
            c.id = d.id(); c.userId = me.userId; c.shopId = shop; c.goodsId = g.id;
            d.carts.add(c);
        }
        c.amount += n;
        return c;
    }

    /** goodsString decrypted: [{"goodsId":..,"amount":..}], priced now (gifts at 0) */
    List<Line> lines(String shop, boolean gift) {
        List<Line> r = new ArrayList<>();
        try {
            for (JsonElement e : new JsonParser().parse(Backend.decryptHex(req("goodsString"))).getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                Line l = new Line();
                l.goodsId = o.get("goodsId").getAsString();
                l.amount = o.get("amount").getAsInt();
                r.add(l);
            }
        } catch (Fail f) {
            throw f;
        } catch (Exception e) {
            throw fail("商品数据不正确");
        }
        if (r.isEmpty()) throw fail("请选择商品");
        for (Line l : r) {
            Goods g = goodsIn(shop, l.goodsId);
            if (l.amount < 1) throw fail("数量不正确");
            l.price = gift ? 0 : Data.sale(g); l.integral = gift ? 0 : g.integral; l.isGift = gift ? "1" : "0";
        }
        return r;
    }

    /** sign -1 takes the lines from stock, +1 gives them back, 0 only checks */
    void stock(List<Line> lines, int sign) {
        Map<String, Integer> n = new HashMap<>();
        for (Line l : lines) n.merge(l.goodsId, l.amount, Integer::sum);
        for (Map.Entry<String, Integer> e : n.entrySet()) {
            Goods g = d.goods(e.getKey());
            if (sign <= 0 && g.stock < e.getValue()) throw fail(g.name + "库存不足");
        }
        for (Map.Entry<String, Integer> e : n.entrySet()) d.goods(e.getKey()).stock += sign * e.getValue();
    }

    Object line(Line l) {
        Goods g = d.goods(l.goodsId);
        return m("orderItemId", l.orderItemId, "goodsId", g.id, "goodsCode", g.code, "goodsName", g.name, "goodsIntro", g.introduce,
                "goodsThumbs", g.thumbs, "goodsAmount", l.amount, "goodsPrice", money(l.price), "goodsProPrice", money(g.proPrice),
                "goodsSalePrice", money(l.price), "goodsIntegral", String.valueOf(l.integral * l.amount), "goodsRemarks", l.goodsRemarks, "isGift", l.isGift);
    }

    Map<String, Object> totals(Order o) {
        double t = Data.total(o), mk = d.market(o);
        return m("marketPrice", money(mk), "totalPrice", money(d.due(o)), "discountFee", money(mk - t), "freight", money(o.freight),
                "usingIntegrals", String.valueOf(o.usingIntegrals), "integralFees", money(o.usingIntegrals * d.convertRule),
                "actualPrice", money(d.actual(o)), "getIntegrals", String.valueOf(Data.gain(o)));
    }

    boolean sees(Order o) {
        switch (me.userType) {
            case "3": case "5": return o.userId.equals(me.userId);
            case "6": return o.shopId.equals(me.storeId);
            case "2": return o.postmanId.equals(me.userId);
            default: return true;
        }
    }

    Order order(String roles) {
        role(roles);
        Order o = d.order(p("orderId").isEmpty() ? req("orderCode") : p("orderId"));
        if (o == null || !sees(o)) throw fail("订单不存在");
        return o;
    }

    Order move(String roles, int from, int to, String what) {
        Order o = order(roles);
        if (o.orderStatus != from) throw fail("订单" + STATUS[o.orderStatus] + "，不能" + what);
        o.orderStatus = to;
        d.note(o.userId, "1", "订单消息", "您的订单" + o.code + "状态更新为：" + STATUS[to], o.orderId);
        reason = what + "成功";
        return o;
    }

    Order editable() {
        Order o = order("6");
        if (o.orderStatus != 1) throw fail("订单已确认，不能修改商品");
        return o;
    }

    Line line(Order o) {
        Line l = Data.find(o.lines, x -> x.orderItemId.equals(p("orderItemId")));
        if (l == null) throw fail("订单商品不存在");
        return l;
    }

    void refund(Order o, String remarks) {
        stock(o.lines, 1);
        User c = d.user(o.userId);
        if (o.usingIntegrals > 0) { c.currentIntegral += o.usingIntegrals; d.ledger(c, o.usingIntegrals, 2, o.code, remarks); }
    }

    Order payable() {
        Order o = order("35");
        if (o.orderStatus != 2) throw fail("订单" + STATUS[o.orderStatus] + "，不能支付");
        return o;
    }

    static String md5(String s) throws Exception {
        StringBuilder b = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
        return b.toString();
    }

    static String join(Map<String, String> q, boolean encode) throws Exception {
        StringBuilder b = new StringBuilder();
        for (Map.Entry<String, String> e : q.entrySet())
            b.append(b.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(encode ? URLEncoder.encode(e.getValue(), "UTF-8") : e.getValue());
        return b.toString();
    }

    Chat chat(boolean store) {
        Chat c = Data.find(d.chats, x -> x.customerServiceId.equals(p("customerServiceId")));
        if (c == null || !(store ? c.shopId.equals(me.storeId) : c.userId.equals(me.userId))) throw fail("会话不存在");
        return c;
    }

    /** the whole conversation, oldest first, on page 1; times in ms, or as text in that date format */
    Map<String, Object> talk(Chat c, String format) {
        List<Object> l = new ArrayList<>();
        if (c != null && (p("pageNo").isEmpty() || num("pageNo") == 1)) for (ChatLine x : c.lines) {
            User u = d.user(x.fromId);
            String t = format == null ? "" + x.time : new SimpleDateFormat(format).format(new Date(x.time));
            l.add(x.staff ? m("content", x.content, "createDate", t, "workerName", u.name, "workerPhoto", u.photo)
                    : m("content", x.content, "createDate", t, "customerName", u.name, "customerPhoto", u.photo));
        }
        return m("count", c == null ? 0 : c.lines.size(), "list", l);
    }

    void say(Chat c, String text, boolean staff) {
        ChatLine x = new ChatLine();
        x.fromId = me.userId; x.content = text; x.staff = staff; x.time = System.currentTimeMillis();
        c.lines.add(x);
        c.updateDate = Data.now();
        if (staff) { c.kfId = me.userId; c.custRead = 0; c.storeRead = 1; } else { c.storeRead = 0; c.custRead = 1; }
    }

    Address address(String id) {
        Address a = Data.find(d.addresses, x -> x.addressId.equals(id) && x.userId.equals(me.userId));
        if (a == null) throw fail("地址不存在");
        return a;
    }

    void fill(Address a) {
        String name = req("name"), tel = req("tel"), area = req("areaName"), at = req("address");
        a.receiverName = name; a.receiverTel = tel; a.receiverAreaName = area; a.receiverAddress = at;
        a.isDefault = "1".equals(p("isDefault")) ? "1" : "0";
        if ("1".equals(a.isDefault)) for (Address x : d.addresses) if (x != a && x.userId.equals(me.userId)) x.isDefault = "0";
    }

    /** quantity and amount of the lines of paid orders, one row per key; charged: a row's amount is what its orders charge */
    String report(String title, String col, boolean charged, BiFunction<Order, Line, String> key) {
        Map<String, double[]> rows = new TreeMap<>();
        double[] sum = new double[2];
        for (Order o : d.orders) {
            if (!Arrays.asList(3, 4, 5, 6, 7, 9).contains(o.orderStatus)) continue;
            for (Line l : o.lines) {
                double[] r = rows.computeIfAbsent(key.apply(o, l), k -> new double[2]);
                r[0] += l.amount; r[1] += l.price * l.amount;
                sum[0] += l.amount; sum[1] += l.price * l.amount;
            }
            if (charged) {   // the order as charged: freight added, points taken off
                double x = d.due(o) - Data.total(o);
                rows.computeIfAbsent(key.apply(o, null), k -> new double[2])[1] += x; sum[1] += x;
            }
        }
        StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
                + "</h3><table border=\"1\" cellspacing=\"0\" cellpadding=\"4\"><tr><th>" + col + "</th><th>数量</th><th>金额</th></tr>");
        rows.entrySet().forEach(e -> b.append("<tr><td>").append(e.getKey().replace("&", "&amp;").replace("<", "&lt;")).append("</td><td>").append((long) e.getValue()[0])
                    .append("</td><td>").append(money(e.getValue()[1])).append("</td></tr>"));
        return b.append("<tr><th>合计</th><th>").append((long) sum[0]).append("</th><th>").append(money(sum[1])).append("</th></tr></table></body></html>").toString();
    }
}
