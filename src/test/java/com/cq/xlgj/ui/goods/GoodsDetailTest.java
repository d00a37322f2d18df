/*
 * Opens goods details from the filter list and checks the price, the image pager count, the brand
 * and code lines and the HTML detail page. It then adds a quantity through the attribute dialog
 * and checks the cart in Backend through GoodsListTest.cart and the totals back on the filter
 * screen.
 */
package com.cq.xlgj.ui.goods;

import com.cq.xlgj.Start;
import com.cq.xlgj.widget.AttrDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import static com.cq.xlgj.ui.goods.GoodsListTest.cart;
import static com.cq.xlgj.ui.goods.GoodsListTest.shop;
import static com.cq.xlgj.ui.user.LoginTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class GoodsDetailTest {

    @Test
    public void detailShowsImagesPriceDetailsAndAttrDialogAddsToCart() throws Exception {
        Start s = shop().click("iv_go").wait(500).item("recyclerView", 1).wait(500);
        assertEquals(GoodsDetailActivity.class, s.front().getClass());
        assertEquals("¥359.00元/个", s.text("tv_price"));
        // The pager count shows the current image over the total: this goods has one image and the
        // next has two.
        assertEquals("1/1", s.text("tv_page"));
        assertEquals("品牌:雅泉", s.text("tv_logo"));
        assertEquals("产品编号:YQ202", s.text("tv_code"));
        s.back().item("recyclerView", 0).wait(500);
        assertEquals("¥239.00元/个", s.text("tv_price"));
        assertEquals("1/2", s.text("tv_page"));
        assertEquals("雅泉面盆龙头YQ-101", s.text("tv_goodsTitle"));
        // The detail page is expected as HTML holding the goods' two detail images in order, found
        // in the show() output.
        assertTrue(s.show().matches("(?s).*html <html><body><img [^>]*1-d1.png' /><img [^>]*1-d2.png' /></body></html>.*"));
        s.click("tv_add");
        assertEquals(AttrDialog.class, s.dialog().getClass());
        assertEquals("¥239.00", s.text("tv_salePrice"));
        assertEquals("库存:50", s.text("tv_attr"));
        // Minus at a count of 1 keeps 1; three adds and one minus then leave 3 before confirming.
        s.click("iv_minus");
        assertEquals("1", s.text("tv_count"));
        s.click("iv_add").click("iv_add").click("iv_add").click("iv_minus").click("tv_confirm").wait(500);
        assertNull(s.dialog());
        toast(s, "已加入购物车");
        // After the addition the cart entry for user 3 in shop 1 is expected to hold 4.
        assertEquals(4, cart("3", "1"));
        s.back().wait(800);
        assertEquals(FilterActivity.class, s.front().getClass());
        // Back on the filter screen the count and the total are expected to include the new items.
        assertEquals("6", s.text("tv_totalCount"));
        assertEquals("¥1274.00", s.text("tv_total"));
    }
}
