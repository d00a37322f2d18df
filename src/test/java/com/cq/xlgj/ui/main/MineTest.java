/*
 * Drives the customer's mine tab and the about-us page through the running app, checking the
 * screens against data held by the in-process Backend. The two helpers turn an image check into a
 * colour check: served() computes the colour expected for a path, and color() reads the colour
 * shown. The first test reads the profile and order badges, opens the ad and points pages, then
 * changes backend data and fires the pull-to-refresh listener to see the tab reload. The second
 * logs in as a type 5 user, who gets no points row or level, then steps through the about-us tabs.
 * GraphicsMode NATIVE makes Robolectric draw real bitmaps so pixels can be read.
 */
package com.cq.xlgj.ui.main;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ImageView;

import com.cq.xlgj.Start;
import com.cq.xlgj.ui.common.WebActivity;
import com.cq.xlgj.ui.user.AboutUsActivity;
import com.cq.xlgj.ui.user.IntegralActivity;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import server.Backend;
import server.Data;

import static com.cq.xlgj.ui.goods.GoodsListTest.rows;
import static com.cq.xlgj.ui.goods.GoodsListTest.shop;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MineTest {

    /** The colour at the middle of the image view's picture. */
    public static int color(Start s, String id) {
        // The view must be an ImageView holding a BitmapDrawable, or a cast throws. Only the
        // centre pixel is read, so the picture is assumed to be a single colour.
        Bitmap b = ((BitmapDrawable) ((ImageView) s.find(id)).getDrawable()).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /** The colour of the picture the backend serves for a path it holds no file for. */
    static int served(String path) {
        // Each channel takes 7 bits of the hash plus 128, so it stays in 128..255 even for a
        // negative hash. For example, hash 0x00010203 gives red 131, green 130, blue 129.
        int c = path.hashCode();
        return Color.rgb(128 + (c & 0x7f), 128 + (c >> 8 & 0x7f), 128 + (c >> 16 & 0x7f));
    }

    @Test
    public void mineShowsProfileCountersAdPointsAndPullReloads() throws Exception {
        Start s = shop().click("tab_mine").wait(500);
        assertEquals("陈先生", s.text("tv_nickName"));
        assertEquals("金卡会员", s.text("tv_level"));
        assertEquals("1500", s.text("tv_integral"));
        assertEquals(served("/img/user/3.png"), color(s, "iv_header"));
        String[] badges = {"tv_orderPost", "1", "tv_orderPay", "1", "tv_orderSend", "3", "tv_orderGet", "1", "tv_orderComment", "1"};
        // The array holds id/expected pairs, so i steps by 2. The id is also the assertion
        // message, so a failure names the badge; i=0 checks that tv_orderPost reads "1".
        for (int i = 0; i < badges.length; i += 2) assertEquals(badges[i], badges[i + 1], s.text(badges[i]));
        // Tapping the first ad row is expected to open a WebActivity whose logged intent carries
        // the member ad url.
        s.item("recyclerView", 0);
        assertEquals(WebActivity.class, s.front().getClass());
        assertTrue(s.show().contains("url http://example.com/ad/member"));
        Data.Points p = new Data.Points();
        // A new points record for user 3 is added before the points page opens, so the list is
        // expected to show it first, at row [0], among 5 rows.
        p.integralId = "99"; p.userId = "3"; p.createDate = "2025-03-06 10:00:00"; p.integralValue = 36; p.orderCode = "XL20250305105";
        Backend.data.points.add(p);
        s.back().click("layout_integral").wait(500);
        assertEquals(IntegralActivity.class, s.front().getClass());
        assertEquals("当前1500积分", s.text("tv_message"));
        assertEquals(5, rows(s, "recyclerView"));
        assertTrue(s.show().contains("[0] tv_title=购物获得积分(订单XL20250305105) tv_date=2025-03-06 10:00:00 tv_value=36"));
        assertTrue(s.show().contains("[1] tv_title=订单抵扣 tv_date=2025-03-03 09:30:00 tv_value=500"));
        s.back();
        // 1500 + 36 = 1536, the balance after the added record, so the reload can be checked
        // against tv_integral.
        Backend.data.user("3").currentIntegral = 1536;
        // With user 3's status-1 orders removed, the reloaded tab is expected to drop the
        // tv_orderPost badge, and find() returns null for it.
        Backend.data.orders.removeIf(o -> o.userId.equals("3") && o.orderStatus == 1);
        // The cast assumes scrollView sits directly inside the SwipeRefreshLayout.
        SwipeRefreshLayout l = (SwipeRefreshLayout) s.find("scrollView").getParent();
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");   // what the pull gesture calls
        // mListener is a private field reached through getDeclaredField, so it must be made
        // accessible before get(). Calling onRefresh directly runs the reload without simulating a
        // drag.
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(l)).onRefresh();
        s.wait(1000);
        assertEquals("1536", s.text("tv_integral"));
        assertNull(s.find("tv_orderPost"));
    }

    @Test
    public void type5SeesNoPointsOrLevelAndAboutUsTabsShowTheirImages() throws Exception {
        Start s = new Start().start();
        // vipShown is set to true before login, so the missing level row must come from the user's
        // type and not from this flag.
        Backend.data.user("5").vipShown = true;
        shop(s, "13800000005", null).click("tab_mine").wait(500);
        assertEquals("刘女士", s.text("tv_nickName"));
        assertNull(s.find("layout_integral"));
        assertNull(s.find("tv_level"));
        // On the home tab, iv_message is expected to open AboutUsActivity. Each tab switch below
        // waits a second for the picture to load before its colour is read.
        s.click("tab_home").click("iv_message").wait(1000);
        assertEquals(AboutUsActivity.class, s.front().getClass());
        assertEquals(served("/img/about/profile.png"), color(s, "iv_image"));
        s.click("radio_2").wait(1000);
        assertEquals(served("/img/about/join.png"), color(s, "iv_image"));
        s.click("radio_3").wait(1000);
        assertEquals(served("/img/about/contact.png"), color(s, "iv_image"));
    }
}
