/*
 * Checks the home tab's banner pager, promoted goods and brand logos, where each one leads, and
 * that a pull-to-refresh reloads all three from the server. The server data is changed in place
 * between loads, so the later assertions show the screen rebuilt from new replies.
 */
package com.cq.xlgj.ui.main;

import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;

import com.cq.xlgj.Start;
import com.cq.xlgj.ui.common.WebActivity;
import com.cq.xlgj.ui.goods.GoodsDetailActivity;
import com.cq.xlgj.ui.goods.SearchGoodsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.lang.reflect.Field;

import server.Backend;
import server.Data;

import static com.cq.xlgj.ui.goods.GoodsListTest.rows;
import static com.cq.xlgj.ui.goods.GoodsListTest.shop;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HomeFragmentTest {

    @Test
    public void homeShowsBannersPromotedGoodsBrandsAndPullReloadsThem() throws Exception {
        Start s = shop();
        // The first promoted goods shows its price with the market price beside it.
        assertTrue(s.show().contains("[0] iv_goods tv_price=¥239.00 tv_market=¥299.00"));
        assertEquals(4, rows(s, "recyclerViewGoods"));
        assertEquals(4, rows(s, "recyclerViewLogo"));
        // Banner 1 opens its link in WebActivity; promoted goods 1 opens the detail; logo 1 starts
        // a search with that brand in the box.
        s.item("viewPagerTop", 1);
        assertEquals(WebActivity.class, s.front().getClass());
        assertTrue(s.show().contains("url http://example.com/promo/lights"));
        s.back().item("recyclerViewGoods", 1).wait(500);
        assertEquals(GoodsDetailActivity.class, s.front().getClass());
        assertEquals("清源淋浴花洒套装", s.text("tv_goodsTitle"));
        s.back().item("recyclerViewLogo", 1).wait(500);
        assertEquals(SearchGoodsActivity.class, s.front().getClass());
        assertEquals("明光", s.text("edit_message"));
        assertEquals(2, rows(s, "recyclerView"));
        s.back();
        // Unpromoting every goods and removing one banner and one brand makes the reload
        // distinguishable from the first load.
        for (Data.Goods g : Backend.data.goods) g.promoted = false;
        Backend.data.banners.remove(1);
        Backend.data.brands.remove(0);
        SwipeRefreshLayout l = (SwipeRefreshLayout) s.find("scrollView").getParent();
        // SwipeRefreshLayout keeps its listener in a private field with no getter, so reflection
        // reads it and the test calls it as a swipe would.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");   // what the pull gesture calls
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(l)).onRefresh();
        s.wait(1000);
        // With no promoted goods the goods block is gone, and one banner and three brands remain.
        assertNull(s.find("layout_goods"));
        assertEquals(3, rows(s, "recyclerViewLogo"));
        assertEquals(1, ((ViewPager) s.find("viewPagerTop")).getAdapter().getCount());
    }
}
