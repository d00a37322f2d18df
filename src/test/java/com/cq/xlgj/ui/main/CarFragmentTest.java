/*
 * Walks customer 3's cart tab through selection, amount changes and deletion, checking the shown
 * total and the server's cart amounts after each step. It relies on GoodsListTest's helpers and on
 * the seeded cart: goods "1" at 239 with 1 unit and goods "4" at 159 with 2 units.
 */
package com.cq.xlgj.ui.main;

import com.cq.xlgj.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import static com.cq.xlgj.ui.goods.GoodsListTest.cart;
import static com.cq.xlgj.ui.goods.GoodsListTest.edit;
import static com.cq.xlgj.ui.goods.GoodsListTest.rows;
import static com.cq.xlgj.ui.goods.GoodsListTest.shop;
import static com.cq.xlgj.ui.user.LoginTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CarFragmentTest {

    @Test
    public void cartChecksChangesAmountsTotalsAndDeletesInEditMode() throws Exception {
        Start s = shop().click("tab_car").wait(800);
        // Nothing is checked at first, so the total is 0 and confirm only toasts, staying on the
        // main screen.
        assertEquals("合计: ¥0.00", s.text("tv_total"));
        s.click("tv_confirm");
        toast(s, "请选择商品");
        assertEquals(MainActivity.class, s.front().getClass());
        s.itemclick("recyclerView", 0, "layout_check");
        assertEquals("合计: ¥239.00", s.text("tv_total"));
        // The header checkbox checks all lines: 239 + 2 × 159 = 557, and one more unit of goods
        // "4" gives 239 + 3 × 159 = 716.
        s.click("checkbox");
        assertEquals("合计: ¥557.00", s.text("tv_total"));
        s.itemclick("recyclerView", 1, "layout_add").wait(300);
        assertEquals(3, cart("3", "4"));
        assertEquals("合计: ¥716.00", s.text("tv_total"));
        // Minus on goods "1" at amount 1 keeps it at 1.
        s.itemclick("recyclerView", 0, "layout_remove").wait(300);
        assertEquals(1, cart("3", "1"));
        s.itemclick("recyclerView", 1, "tv_count");
        // Entering 0 leaves goods "4" at 1, so the total is 239 + 159 = 398; an empty entry
        // changes nothing.
        edit(s).setText("0");
        s.dialog("positive").wait(300);
        assertEquals(1, cart("3", "4"));
        assertEquals("合计: ¥398.00", s.text("tv_total"));
        s.itemclick("recyclerView", 1, "tv_count");
        edit(s).setText("");
        s.dialog("positive").wait(300);
        assertEquals(1, cart("3", "4"));
        // Edit mode turns the right title button into delete; deleting the checked row removes
        // goods "4" and switches back, and the row's own delete then empties the cart and hides
        // the tools bar.
        s.click("tv_titleBar_right");
        assertEquals("删除", s.text("tv_titleBar_right"));
        s.itemclick("recyclerView", 1, "layout_check").click("tv_titleBar_right").wait(800);
        assertEquals("编辑", s.text("tv_titleBar_right"));
        assertEquals(1, rows(s, "recyclerView"));
        assertEquals(0, cart("3", "4"));
        s.itemclick("recyclerView", 0, "tv_delete").wait(800);
        assertEquals(0, cart("3", "1"));
        assertNull(s.find("layout_tools"));
    }
}
