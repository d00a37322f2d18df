/*
 * Drives a store staff member through a single order's detail page and the pages it opens,
 * checking both the screen and the backend order after each step. newOrder() opens the pending
 * order from the board, and order(id) reads the backend copy that the assertions check. The tests
 * cover confirming with freight, calling the driver, adding goods and a gift within stock,
 * out-of-range typed amounts, changing and deleting lines, returning with a reason, and
 * dispatching with a driver and time. Each test starts from a fresh staff login, so none depends
 * on another's changes.
 */
package com.cq.xlgj.ui.stote;

import android.Manifest;
import android.support.v7.widget.RecyclerView;

import com.cq.xlgj.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import server.Backend;
import server.Data;

import static com.cq.xlgj.ui.stote.StoreOrderBoardTest.content;
import static com.cq.xlgj.ui.stote.StoreOrderBoardTest.staff;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Store staff on one order: detail (S3), freight (S4), goods and gifts (S5, S6), lines (S7), return (S8), dispatch (S9). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StoreOrderDetailTest {

    /** The order waiting for confirmation, opened from the board. */
    static Start newOrder() throws Exception {
        // Row 0 of the board is expected to be the pending order; the assertion guards every test
        // that starts here.
        Start s = staff().item("recyclerView", 0).wait(500);
        assertEquals("订单编号：XL20250301101", s.text("tv_order_id"));
        return s;
    }

    static Data.Order order(String id) {
        return Backend.data.order(id);
    }

    @Test
    public void confirmWithFreight() throws Exception {
        Start s = newOrder();
        String d = s.show();
        assertTrue(d.contains("tv_order_status: 待确认") && d.contains("tv_customer_name: 客户：陈先生") && d.contains("et_freight"));
        assertTrue(d.contains("[0] iv_goods tv_name=[YQ101]雅泉面盆龙头YQ-101 tv_price=￥239.00 tv_price_detail=￥239.00-￥210.00 tv_count=数量：x1，小计：239.00 tv_modify=修改 tv_delete=删除"));
        s.click("tv_customer_phone").dialog("拨打");
        assertTrue(s.show().contains("act=android.intent.action.DIAL dat=tel:13800000003"));
        // Confirming without freight is refused with a toast, and the backend status stays 1.
        s.back().click("tv_confirm");
        assertTrue(s.show().contains("toast: 请输入运费"));
        assertEquals(1, order("101").orderStatus);

        // After confirming with 12.5 freight, the status becomes 2 (待支付), the freight is stored,
        // and the confirm button leaves the page.
        s.type("et_freight", "12.5").click("tv_confirm").wait(500);
        assertTrue(s.show().contains("toast: 确认订单成功"));
        assertEquals("待支付", s.text("tv_order_status"));
        assertEquals("￥358.60", content(s, "tv_actualPrice"));   // 239 + 4 × 29.9
        assertEquals("￥371.10", content(s, "tv_totalPrice"));    // and the freight
        assertNull(s.find("tv_confirm"));
        assertEquals(2, order("101").orderStatus);
        assertEquals(12.5, order("101").freight, 0);
        s.back().wait(500);   // the board it came from loads again
        // The board reloads on return, so the pending count reads 0 and the order is no longer
        // listed.
        assertEquals("待确认(0)", StoreOrderBoardTest.tab(s, 0));
        assertFalse(s.show().contains("XL20250301101"));
    }

    @Test
    public void deliveredOrderShowsDriverAndPhotos() throws Exception {
        // Row 3 of the pager's third page is the delivered order, whose driver and photos are
        // shown.
        Start s = staff().item("viewPager", 2).wait(500).item("recyclerView", 3).wait(500);
        assertEquals("订单编号：XL20250306106", s.text("tv_order_id"));
        assertEquals("已送达", s.text("tv_order_status"));
        assertEquals("李师傅", content(s, "tv_markiName"));
        // The CALL_PHONE permission is granted first so that confirming the dialog logs an
        // ACTION_CALL intent for the driver's number.
        shadowOf(s.app).grantPermissions(Manifest.permission.CALL_PHONE);
        s.click("tv_markiMobile").dialog("positive");
        assertTrue(s.show().contains("act=android.intent.action.CALL dat=tel:13800000002"));
        // Tapping the first delivery photo opens PhotoDetailsActivity, which counts one photo.
        s.back().item("recyclerView_deliveryPictures", 0);
        assertEquals(PhotoDetailsActivity.class, s.front().getClass());
        assertEquals("1/1", s.text("tv_page"));
    }

    @Test
    public void addGoodsWithinStockThenAGift() throws Exception {
        Start s = newOrder().click("tv_add_good");
        assertEquals(AddGoodsActivity.class, s.front().getClass());
        s.type("et_search", "GA601");
        s.enter("et_search").wait(500);
        assertTrue(s.show().contains("tv_name=[GA601]固安智能门锁G7"));
        // Eight taps reach the stock of 8 without a toast; the ninth is refused.
        for (int i = 0; i < 8; i++) s.itemclick("recyclerView", 0, "tv_write");
        assertFalse(s.show().contains("toast"));
        s.itemclick("recyclerView", 0, "tv_write");   // stock is 8
        assertTrue(s.show().contains("toast: 所选数量不能大于库存"));
        // Two reductions leave 6, shown as one kind and 6 pieces.
        s.itemclick("recyclerView", 0, "tv_reduce").itemclick("recyclerView", 0, "tv_reduce");
        assertEquals("确认新增1种，6件", s.text("tv_button"));
        s.type("et_search", "YQ202");   // the 6 locks move to the chosen list
        s.enter("et_search").wait(500);
        // After the new search the button counts only the one piece just picked, while
        // recyclerView1 still holds one chosen entry.
        s.itemclick("recyclerView", 0, "tv_write");
        assertEquals("确认新增1种，1件", s.text("tv_button"));
        assertEquals(1, ((RecyclerView) s.find("recyclerView1")).getAdapter().getItemCount());
        s.click("tv_button").wait(500);
        assertEquals(StoreOrderDetailActivity.class, s.front().getClass());
        assertTrue(s.show().contains("toast: 添加商品成功"));
        // The order's 2 lines plus the 2 added goods make 4. Backend stock falls by what was
        // added, so the lock's 8 less 6 leaves 2.
        assertEquals(4, ((RecyclerView) s.find("good_recyclerView")).getAdapter().getItemCount());
        assertEquals(2, Backend.data.goods("6").stock);
        assertEquals(29, Backend.data.goods("2").stock);

        s.click("tv_add_giveaway").type("et_search", "MG401");
        s.enter("et_search").wait(500);
        s.itemclick("recyclerView", 0, "tv_write").click("tv_button").wait(500);
        String d = s.show();
        assertTrue(d.contains("toast: 添加赠品成功"));
        // The gift becomes line [4], priced at 0 with a subtotal of 0, and the backend marks it
        // with isGift "1".
        assertTrue(d.contains("[4] iv_goods tv_name=[MG401]明光LED吸顶灯24W tv_price=￥0.00") && d.contains("小计：0.00 tv_delete=删除"));
        assertEquals("1", order("101").lines.get(4).isGift);
    }

    @Test
    public void typedAmountTooLongForAnIntIsAboveStock() throws Exception {
        Start s = newOrder().click("tv_add_good").type("et_search", "GA601");
        s.enter("et_search").wait(500);
        s.itemclick("recyclerView", 0, "tv_write").itemclick("recyclerView", 0, "tv_num");
        // Eleven digits exceed the int range. The test expects this amount to be refused like any
        // amount above stock, so the count stays at 1.
        s.type("dialog", "99999999999").dialog("positive");
        assertTrue(s.show().contains("toast: 所选数量不能大于库存"));
        assertEquals("确认新增1种，1件", s.text("tv_button"));
    }

    @Test
    public void changeAndDeleteLines() throws Exception {
        Start s = newOrder().itemclick("good_recyclerView", 0, "tv_modify");
        assertEquals(ModifyOrderGoodActivity.class, s.front().getClass());
        assertEquals("[YQ101]雅泉面盆龙头YQ-101", content(s, "tv_goodName"));
        assertEquals("XL20250301101", content(s, "tv_order_code"));
        s.click("tv_reduce");
        assertEquals("1", s.text("tv_num"));   // never below 1
        s.click("tv_add").click("tv_add");
        // Three pieces at 239 give 717.0.
        assertEquals("717.0", content(s, "tv_total_price"));
        s.type("et_reason", "周末送").click("tv_confirm").wait(500);
        String d = s.show();
        assertTrue(d.contains("toast: 修改商品成功"));
        // The line now shows 3 pieces, a subtotal of 717.00 and the typed note, and the backend
        // amount is 3.
        assertTrue(d.contains("tv_count=数量：x3，小计：717.00 tv_integral=备注:周末送"));
        assertEquals(3, order("101").lines.get(0).amount);

        s.itemclick("good_recyclerView", 1, "tv_delete");
        assertTrue(s.show().contains("确认要删除商品么?"));
        // Cancelling the delete dialog leaves both backend lines in place.
        s.dialog("negative").wait(300);
        assertEquals(2, order("101").lines.size());
        s.itemclick("good_recyclerView", 1, "tv_delete").dialog("positive").wait(500);
        assertEquals(1, ((RecyclerView) s.find("good_recyclerView")).getAdapter().getItemCount());
        assertEquals(1, order("101").lines.size());
    }

    @Test
    public void returnNeedsAReason() throws Exception {
        Start s = newOrder().click("tv_return");
        assertEquals(OrderReturnActivity.class, s.front().getClass());
        assertEquals("请工作日送货", content(s, "tv_remark"));
        // The confirm button is enabled only while a reason is typed, and it is disabled again
        // when the reason is cleared.
        assertFalse(s.find("tv_confirm").isEnabled());
        s.type("et_reason", "缺货");
        assertTrue(s.find("tv_confirm").isEnabled());
        s.type("et_reason", "");
        assertFalse(s.find("tv_confirm").isEnabled());
        s.type("et_reason", "缺货").click("tv_confirm").wait(500);
        assertEquals(StoreOrderDetailActivity.class, s.front().getClass());
        assertTrue(s.show().contains("toast: 订单退回成功"));
        assertEquals("门店退回", s.text("tv_order_status"));
        // A return sets the order to status 8 and stores the typed reason.
        assertEquals(8, order("101").orderStatus);
        assertEquals("缺货", order("101").returnReason);
    }

    @Test
    public void dispatchNeedsDriverAndTime() throws Exception {
        // Row 0 of the second pager page is the dispatchable order 104.
        Start s = staff().item("viewPager", 1).wait(500).item("recyclerView", 0).wait(500).click("tv_confirm_delivery");
        assertEquals(ConfirmDeliveryActivity.class, s.front().getClass());
        assertEquals("东城区东直门南大街1号", content(s, "tv_receiverAddress"));
        // Dispatch checks the driver first and then the time; until both are set, order 104 keeps
        // status 4.
        s.click("tv_confirm");
        assertTrue(s.show().contains("toast: 请选择配送员"));
        s.click("tv_delivery_person/tv_content");
        // The driver list loads before the dialog item can be chosen, hence the wait.
        s.wait(500).dialog("王师傅");
        assertEquals("王师傅", content(s, "tv_delivery_person"));
        s.click("tv_confirm");
        assertTrue(s.show().contains("toast: 请选择预计送达时间"));
        assertEquals(4, order("104").orderStatus);
        s.click("tv_delivery_time/tv_content");
        // The time picker is confirmed at its starting value, and the shown text is kept so it can
        // be compared with the stored date.
        s.click("btn_confirm");
        String when = content(s, "tv_delivery_time");
        s.click("tv_confirm").wait(500);
        assertEquals(StoreOrderDetailActivity.class, s.front().getClass());
        assertTrue(s.show().contains("toast: 发货成功"));
        assertEquals("已发货", s.text("tv_order_status"));
        Data.Order o = order("104");
        // Dispatch sets status 5 and stores the chosen driver's id and the expected delivery time
        // as shown.
        assertEquals(5, o.orderStatus);
        assertEquals("12", o.postmanId);
        assertEquals(when, o.distributionDate);
    }
}
