/*
 * Checks checkout from the cart and through buy-now against the backend test data, then reads the
 * created order back with last(). Each test reaches a shop through GoodsListTest.shop and confirms
 * on the order screen. It then checks the stored order, the points spent and the receiver chosen.
 */
package com.cq.xlgj.ui.goods;

import com.cq.xlgj.Start;
import com.cq.xlgj.ui.main.MainActivity;
import com.cq.xlgj.ui.user.AddressManagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import server.Backend;
import server.Data;

import static com.cq.xlgj.ui.goods.GoodsListTest.shop;
import static com.cq.xlgj.ui.user.LoginTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ConfirmOrderTest {

    /**
     * The newest order is the last one in the orders list; this throws if the list is empty.
     */
    static Data.Order last() {
        return Backend.data.orders.get(Backend.data.orders.size() - 1);
    }

    @Test
    public void checkoutFromCartWithDefaultAddressAndPoints() throws Exception {
        Start s = shop().click("tab_car").wait(800).click("checkbox").click("tv_confirm").wait(800);
        assertEquals(ConfirmOrderActivity.class, s.front().getClass());
        assertEquals("陈先生", s.text("tv_name"));
        // Goods 677 minus the 120 activity discount gives 557; the 1500 points are worth 15.00, so
        // switching them on brings the total to 542.
        assertEquals("¥677.00", s.text("tv_goodsTotal"));
        assertEquals("-¥120.00", s.text("tv_active"));
        assertEquals("¥557.00", s.text("tv_orderTotal"));
        assertEquals("56", s.text("tv_integral"));
        assertEquals("您共有1500.0积分,可抵扣¥15.00", s.text("tv_currentIntegral"));
        s.click("switch_default");
        assertEquals("¥542.00", s.text("tv_total"));
        s.click("tv_confirm").wait(800);
        assertEquals(CreateOrderSuccessActivity.class, s.front().getClass());
        assertEquals("3", last().userId);
        assertEquals(1, last().orderStatus);
        // All 1500 points are spent, so the user's balance is expected to drop to 0.
        assertEquals(1500, last().usingIntegrals);
        assertEquals(2, last().lines.size());
        assertEquals("陈先生", last().receiverName);
        assertEquals(0, Backend.data.user("3").currentIntegral);
        s.click("tv_confirm").wait(800);
        assertEquals(MainActivity.class, s.front().getClass());
        assertNull(s.find("layout_tools"));
    }

    @Test
    public void buyNowWithDefaultOutsideStoreAreasNeedsAnAddressInThem() throws Exception {
        Start s = shop();
        // With the default address moved out of the store's areas, the order screen opens with no
        // receiver. Confirming then asks for an address, and picking the first listed address is
        // refused.
        Backend.data.addresses.get(0).receiverAreaName = "黄浦区";
        s.item("recyclerViewGoods", 2).wait(500).click("tv_buy").click("tv_confirm").wait(800);
        assertEquals(ConfirmOrderActivity.class, s.front().getClass());
        assertNull(s.find("layout_name"));
        s.click("tv_confirm");
        toast(s, "请选择收货地址");
        s.click("layout_address").wait(500).item("recyclerView", 0);
        toast(s, "送货地址必须是门店所在地址");
        assertEquals(AddressManagerActivity.class, s.front().getClass());
        s.item("recyclerView", 1);
        assertEquals("陈太太", s.text("tv_name"));
        s.click("tv_confirm").wait(800);
        assertEquals(CreateOrderSuccessActivity.class, s.front().getClass());
        assertEquals("陈太太", last().receiverName);
        assertEquals("4", last().lines.get(0).goodsId);
        assertEquals(0, last().usingIntegrals);
    }

    @Test
    public void type5AtTypeOneStoreSeesNoPointsAndKeepsTheDefaultAddress() throws Exception {
        Start s = new Start().start();
        Backend.data.user("5").vipShown = true;
        Backend.data.addresses.get(2).receiverAreaName = "西城区";
        // User 5 adds one item to the cart from the first listed goods of this shop before going
        // to the cart.
        shop(s, "13800000005", "上海市 上海市 黄浦区").click("iv_go").wait(500).itemclick("recyclerView", 0, "iv_add").wait(300).back();
        s.click("tab_car").wait(800);
        // For this user the points line stays empty and the order screen has no points rows, yet
        // the default address is still chosen and the order goes to shop 2.
        assertEquals("", s.text("tv_integral"));
        s.click("checkbox").click("tv_confirm").wait(800);
        assertEquals(ConfirmOrderActivity.class, s.front().getClass());
        assertNull(s.find("layout_integral"));
        assertNull(s.find("layout_getIntegral"));
        assertEquals("刘女士", s.text("tv_name"));
        s.click("tv_confirm").wait(800);
        assertEquals(CreateOrderSuccessActivity.class, s.front().getClass());
        assertEquals("5", last().userId);
        assertEquals("2", last().shopId);
    }
}
