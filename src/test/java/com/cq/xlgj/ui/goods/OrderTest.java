/*
 * Exercises the customer's order screens: lists per status with paging, cancel, confirm receipt,
 * order again, payment through Alipay and WeChat, the detail page and rating. mine() logs in
 * customer 13800000003, takes the default district and opens the 我的 tab, where each layout_order
 * entry opens OrderListActivity on a tab. Tests read the shown orders straight from the list
 * adapter through rows and row, and check the server side with status. Backend.data is changed
 * directly to set up cases the app cannot reach by itself, such as extra orders, a missing pay
 * mode or a paid order.
 */
package com.cq.xlgj.ui.goods;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.cq.xlgj.Constant;
import com.cq.xlgj.R;
import com.cq.xlgj.Start;
import com.cq.xlgj.entity.goods.OrderListEntity;
import com.cq.xlgj.ui.common.PhotoViewActivity;
import com.cq.xlgj.wxapi.WXPayEntryActivity;
import com.google.gson.Gson;
import com.selsaza.core.interfaces.IList;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.util.List;

import server.Backend;
import server.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class OrderTest {

    /** Customer 13800000003 in 东城区, on the 我的 tab. */
    static Start mine() throws Exception {
        Start s = new Start().start().login("13800000003");
        // "OK" and "positive" accept and confirm the picker's first district, so the main screen
        // has a store before the tab is opened.
        return s.click("tv_select").dialog("OK").dialog("positive").wait(500).click("tab_mine").wait(300);
    }

    static List<OrderListEntity.OrderItem> rows(Start s) {
        // Reads the data behind the list through the adapter's IList interface, so codes and
        // statuses are compared without inspecting row views.
        return ((IList<OrderListEntity.OrderItem>) ((RecyclerView) s.find("recyclerView")).getAdapter()).getListData();
    }

    /** Index of the order with that code in the shown list. */
    static int row(Start s, String code) {
        List<OrderListEntity.OrderItem> l = rows(s);
        // Looks orders up by code so tests do not depend on sort order; an unknown code fails the
        // test and names the code.
        for (int i = 0; i < l.size(); i++) if (l.get(i).getCode().equals(code)) return i;
        throw new AssertionError("no order " + code);
    }

    static String message(Start s) {
        return ((TextView) s.dialog().findViewById(android.R.id.message)).getText().toString();
    }

    static int status(String id) {
        return Backend.data.order(id).orderStatus;
    }

    @Test
    public void listsByStatusWithPaging() throws Exception {
        Start s = mine();
        // Each pair maps a list entry to the statuses it should show: every status is turned into
        // text and must occur in the string, so "345" accepts status 3, 4 or 5.
        String[][] tabs = {{"layout_orderPost", "1"}, {"layout_orderPay", "2"}, {"layout_orderSend", "345"}, {"layout_orderGet", "6"}, {"layout_orderComment", "7"}};
        for (String[] t : tabs) {
            s.click(t[0]).wait(300);
            assertEquals(OrderListActivity.class, s.front().getClass());
            int n = 0;
            for (Data.Order o : Backend.data.orders)
                if (o.userId.equals("3") && t[1].contains("" + o.orderStatus)) n++;
            // The expected count is worked out from the server's orders for user "3", so the test
            // follows the seed data; the tab id serves as the failure message.
            assertEquals(t[0], n, rows(s).size());
            for (OrderListEntity.OrderItem o : rows(s)) assertTrue(t[0], t[1].contains("" + o.getOrderStatus()));
            s.back();
        }
        s.click("layout_orderPost").wait(300);
        // A pending order's row shows the waiting text and offers cancel.
        assertEquals("商家待确认", s.text("tv_logistics"));
        assertEquals("取消订单", s.text("tv_button"));
        s.back();
        Gson g = new Gson();
        int mine = 0;
        for (Data.Order o : Backend.data.orders) if (o.userId.equals("3")) mine++;
        // Twenty copies of order 109, made by a Gson round trip so each is a separate object, get
        // new ids, codes and later creation times, pushing the full list past one page.
        for (int i = 0; i < 20; i++) {
            Data.Order o = g.fromJson(g.toJson(Backend.data.order("109")), Data.Order.class);
            o.orderId = "9" + i;
            o.code = "XL2024010190" + i;
            o.createDate = "2024-01-01 10:00:" + (10 + i);
            Backend.data.orders.add(o);
        }
        s.click("layout_order").wait(300);
        // The first page holds 15; one scroll loads a second page, so the list grows to all the
        // customer's orders or to 30, whichever is smaller.
        assertEquals(15, rows(s).size());
        ((RecyclerView) s.find("recyclerView")).scrollBy(0, 100000);
        s.wait(500);
        assertEquals(Math.min(mine + 20, 30), rows(s).size());
    }

    @Test
    public void recreatedListKeepsItsTab() throws Exception {
        Start s = mine();
        // Builds a second OrderListActivity with EXTRA_INDEX 2, which the assertions show is the
        // awaiting-payment tab.
        ActivityController<OrderListActivity> c = Robolectric.buildActivity(OrderListActivity.class,
                new Intent(s.app, OrderListActivity.class).putExtra(Constant.INSTANCE.getEXTRA_INDEX(), 2)).setup();
        c.recreate();   // as after a rotation: the pages come back from the fragment manager
        s.wait(500);
        // After recreate only the page the user sees has a true user-visible hint, so its list is
        // the one checked; if none is visible, list stays null and the adapter call fails.
        RecyclerView list = null;
        for (Fragment f : c.get().getSupportFragmentManager().getFragments())
            if (f.getUserVisibleHint()) list = f.getView().findViewById(R.id.recyclerView);
        List<OrderListEntity.OrderItem> l = ((IList<OrderListEntity.OrderItem>) list.getAdapter()).getListData();
        assertEquals(1, l.size());
        assertEquals("XL20250302102", l.get(0).getCode());   // the one order awaiting payment
    }

    @Test
    public void cancelConfirmReceiptAndOrderAgain() throws Exception {
        Start s = mine().click("layout_order").wait(300);
        // In the all-orders list, the button of pending order 101 asks to confirm the cancel, and
        // the negative choice must leave status 1.
        s.itemclick("recyclerView", row(s, "XL20250301101"), "tv_button");
        assertEquals("确认取消订单么?", message(s));
        s.dialog("negative");
        assertEquals(1, status("101"));
        s.itemclick("recyclerView", row(s, "XL20250301101"), "tv_button").dialog("positive").wait(300);
        // Confirming sets status 100 on the server, and the row in the same list shows 100 without
        // reopening it.
        assertEquals(100, status("101"));
        assertEquals("取消订单成功", ShadowToast.getTextOfLatestToast());
        assertEquals(100, rows(s).get(row(s, "XL20250301101")).getOrderStatus());

        // Order 106's button asks to confirm receipt, which moves it to status 7.
        s.itemclick("recyclerView", row(s, "XL20250306106"), "tv_button");
        assertEquals("确认收货么?", message(s));
        s.dialog("positive").wait(300);
        assertEquals(7, status("106"));

        s.item("recyclerView", row(s, "XL20250305105")).wait(300);   // detail: 确认收货 while it is on the way
        assertEquals(OrderDetailActivity.class, s.front().getClass());
        // Confirming receipt from the detail also sets status 7, closes the detail and updates the
        // row in the list.
        s.click("tv_confirm").dialog("positive").wait(300);
        assertEquals(7, status("105"));
        assertEquals(OrderListActivity.class, s.front().getClass());
        assertEquals(7, rows(s).get(row(s, "XL20250305105")).getOrderStatus());

        // Ordering again puts the order's goods, here goods "6", into the cart and opens the cart
        // screen.
        s.itemclick("recyclerView", row(s, "XL20250308108"), "tv_one_more");
        assertEquals("确认再来一单么?", message(s));
        s.dialog("positive").wait(500);
        assertEquals(ShopCarActivity.class, s.front().getClass());
        boolean inCart = false;
        // The |= accumulates over every cart record, so any matching line passes.
        for (Data.Cart c : Backend.data.carts) inCart |= c.userId.equals("3") && c.goodsId.equals("6");
        assertTrue(inCart);
    }

    @Test
    public void payAnswersUnpaid() throws Exception {
        Start s = mine();
        // Removing pay mode "2" before the list opens hides the WeChat choice on the payment
        // screen.
        Backend.data.payModes.removeIf(m -> m.dictValue.equals("2"));
        s.click("layout_orderPay").wait(300);
        s.itemclick("recyclerView", row(s, "XL20250302102"), "tv_button").wait(300);
        assertEquals("¥338.00", s.text("tv_total"));   // 2 × 159 and 20 freight
        assertNull(s.find("radio_wx"));
        // Confirming with no mode chosen only shows a toast.
        s.click("tv_confirm");
        assertEquals("请选择一种支付方式", ShadowToast.getTextOfLatestToast());
        // Under Robolectric the Alipay task fails, but it has already logged its request, which
        // carries the order code and, once URL-decoded, the total of 338.00; the order stays at
        // status 2.
        s.click("radio_alipay").click("tv_confirm").wait(500);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowLog.getLogsForTag("PayTask").get(0).msg.contains("XL20250302102"));
        assertTrue(URLDecoder.decode(ShadowLog.getLogsForTag("PayTask").get(0).msg, "UTF-8").contains("\"total_amount\":\"338.00\""));
        assertEquals(2, status("102"));

        // Restoring mode "2" makes the WeChat radio appear once the order is reopened from the
        // list.
        Data.PayMode wx = new Data.PayMode();
        wx.dictType = "sys_pay_mode";
        wx.dictValue = "2";
        Backend.data.payModes.add(wx);
        s.back().item("recyclerView", row(s, "XL20250302102")).wait(300);
        // The WeChat path uses the same app id that Backend.data.pay holds, stays on the detail
        // page and leaves the status alone until an answer arrives.
        s.click("tv_confirm").wait(300).click("radio_wx").click("tv_confirm").wait(500);
        assertEquals(Backend.data.pay.get("wechatAppId"), Constant.INSTANCE.getWEIXIN_APP_ID());
        assertEquals(OrderDetailActivity.class, s.front().getClass());
        assertEquals(2, status("102"));
    }

    /** WeChat's answer, as the WeChat app would give it to WXPayEntryActivity. */
    static void wechatAnswers(Start s, int errCode) {
        // Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK, and the
        // short wait lets it become the front activity before onResp is called on it.
        s.app.startActivity(new Intent(s.app, WXPayEntryActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        s.wait(100);
        PayResp r = new PayResp();
        r.errCode = errCode;
        ((WXPayEntryActivity) s.front()).onResp(r);
    }

    @Test
    public void paidByTestClosesDetailAndRefreshesList() throws Exception {
        Start s = mine().click("layout_orderPay").wait(300);
        s.item("recyclerView", row(s, "XL20250302102")).wait(300);
        s.click("tv_confirm").wait(300).click("radio_wx").click("tv_confirm").wait(500);
        // A non-zero code, -2 here, shows the failure text, and going back returns to the
        // unchanged detail page.
        wechatAnswers(s, -2);
        assertEquals("支付失败", s.text("tv_result"));
        s.back();
        assertEquals(OrderDetailActivity.class, s.front().getClass());

        Data.Order o = Backend.data.order("102");   // only a test pays: the order as the server would mark it
        o.orderStatus = 3;
        o.payType = 2;
        // With the server order marked paid, code 0 shows success, and backing out closes the
        // detail so the awaiting-payment list reloads empty.
        wechatAnswers(s, 0);
        assertEquals("支付成功", s.text("tv_result"));
        s.back().wait(300);
        assertEquals(OrderListActivity.class, s.front().getClass());
        assertEquals(0, rows(s).size());
    }

    @Test
    public void detailShowsStatusButtonsAndPhotos() throws Exception {
        Start s = mine().click("layout_order").wait(300);
        // Each row gives code, expected status text and the detail button's text, where null
        // expects s.text to return null for that button.
        String[][] want = {{"XL20250301101", "待确认", "取消订单"}, {"XL20250302102", "待支付", "去付款"}, {"XL20250303103", "待收货", "确认收货"},
                {"XL20250306106", "已送达", null}, {"XL20250308108", "门店退回", null}, {"XL20250220109", "已完成", null}, {"XL20250309110", "已取消", null}};
        for (String[] w : want) {
            s.item("recyclerView", row(s, w[0])).wait(300);
            assertEquals(w[1], s.text("tv_status"));
            // The order code is the failure message, so a mismatch names the order.
            assertEquals(w[0], w[2], s.text("tv_confirm"));
            s.back();
        }
        Backend.data.order("107").deliveryPictures = "/img/delivery/107.png,/img/delivery/107-2.png";   // as a driver's two photos
        s.item("recyclerView", row(s, "XL20250307107")).wait(300);
        assertEquals("待评价", s.text("tv_status"));
        assertEquals("去评价", s.text("tv_confirm"));
        assertEquals("陈先生 13800000003", s.text("tv_name"));
        assertEquals("东城区东直门南大街1号", s.text("tv_address"));
        assertEquals("¥478.00", s.text("tv_total"));   // first line: 2 × 239
        assertEquals("¥15.00", s.text("tv_logistics"));
        assertEquals("¥493.00", s.text("tv_orderTotal"));   // 598 + 15 - 120 - 0
        String m = s.text("tv_orderMessage");
        // The info block joins each label and value with two tabs; the test checks the code,
        // payment time and delivery time.
        assertTrue(m, m.contains("订单编号:\t\tXL20250307107") && m.contains("付款时间:\t\t2025-03-07 09:00:00") && m.contains("送达时间:\t\t2025-03-07 16:00:00"));
        // The link opens PhotoViewActivity, whose pager holds one page per comma-separated photo,
        // two here.
        s.click("(查看送货图片)");
        assertEquals(PhotoViewActivity.class, s.front().getClass());
        assertEquals(2, ((ViewPager) s.find("viewPager")).getAdapter().getCount());
    }

    @Test
    public void rateNeedsEveryStarThenCompletes() throws Exception {
        // The list ends empty after rating, so order 107 is the only one waiting, and its detail
        // button opens the rating screen.
        Start s = mine().click("layout_orderComment").wait(300);
        s.item("recyclerView", row(s, "XL20250307107")).wait(300).click("tv_confirm").wait(300);   // detail: 去评价
        assertEquals(OrderCommentActivity.class, s.front().getClass());
        String[] asks = {"请对销售人员的工作态度,专业知识进行评分", "请对送货人员态度进行评分", "请对产品质量进行评分", "请对交货速度进行评分",
                "请对下次您是否还会选择我们公司进行评分"};
        // Each press of confirm names the first question still unrated, so ratings are filled in
        // order: 5 for the first down to 1 for the fifth.
        for (int i = 0; i < 5; i++) {
            s.click("tv_confirm");
            assertEquals(asks[i], ShadowToast.getTextOfLatestToast());
            s.type("rating_" + (i + 1), "" + (5 - i));
        }
        s.click("tv_confirm").wait(300);
        assertEquals(OrderListActivity.class, s.front().getClass());
        // Once all five are set the order moves to status 9, the server stores the first score as
        // salesPoints and the last as continueUse, and the list it returns to is empty.
        assertEquals(9, status("107"));
        assertEquals("5", Backend.data.order("107").rating.get("salesPoints"));
        assertEquals("1", Backend.data.order("107").rating.get("continueUse"));
        assertEquals(0, rows(s).size());
    }
}
