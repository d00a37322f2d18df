/*
 * Drives the goods screens end to end under Robolectric against the in-process Backend, and
 * supplies helpers that the cart, home and message tests reuse. Every test starts from shop(),
 * which logs a customer in and picks a district so the main screen has a store. Tests then act
 * through the Start driver and check both the UI and the server's data. rows, edit and cart read
 * back list sizes, the open dialog's text field and the server's stored cart amounts, so an
 * assertion can compare what is shown with what was saved.
 */
package com.cq.xlgj.ui.goods;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;

import com.cq.xlgj.Start;
import com.cq.xlgj.entity.user.AreaEntity;
import com.cq.xlgj.manager.UserInfoManger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import server.Backend;
import server.Data;

import static com.cq.xlgj.ui.user.LoginTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class GoodsListTest {

    /** Logs in and picks the district (full name, or the picker's first one, 东城区, when null). */
    public static Start shop(Start s, String mobile, String district) {
        s.login(mobile);
        // Null takes the picker's default: "OK" accepts the wheel's first entry and "positive"
        // confirms the choice, and the 1500 ms wait gives the main screen time to load.
        if (district == null) return s.click("tv_select").dialog("OK").dialog("positive").wait(1500);
        AutoCompleteTextView v = (AutoCompleteTextView) s.find("edit_query");
        // Only the last word of the full name is typed, so "北京市 北京市 西城区" becomes "西城区"; with no
        // space, lastIndexOf gives -1 and the whole string is typed.
        s.type("edit_query", district.substring(district.lastIndexOf(' ') + 1)).wait(300);
        // The item listener needs an AdapterView as its parent argument, so a throwaway ListView
        // shares the suggestion adapter; every suggestion whose full name matches is clicked, not
        // only the first.
        ListView list = new ListView(s.app);
        list.setAdapter(v.getAdapter());
        for (int i = 0; i < v.getAdapter().getCount(); i++)
            if (district.equals(((AreaEntity.Area) v.getAdapter().getItem(i)).getFullName())) v.getOnItemClickListener().onItemClick(list, null, i, i);
        return s.wait(100).dialog("positive").wait(1500);
    }

    public static Start shop() throws Exception {
        return shop(new Start().start(), "13800000003", null);
    }

    public static int rows(Start s, String id) {
        View v = s.find(id);
        // A view that is neither a RecyclerView nor an AdapterView fails with a
        // ClassCastException, and an id that find cannot resolve yields null and fails on
        // getAdapter.
        return v instanceof RecyclerView ? ((RecyclerView) v).getAdapter().getItemCount() : ((AdapterView<?>) v).getAdapter().getCount();
    }

    /** The field of the open dialog. */
    public static EditText edit(Start s) {
        return edit(s.dialog().getWindow().getDecorView());
    }

    /**
     * Depth-first search that returns the first EditText in child order, or null when the tree
     * holds none.
     */
    static EditText edit(View v) {
        if (v instanceof EditText) return (EditText) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = edit(((ViewGroup) v).getChildAt(i));
            if (e != null) return e;
        }
        return null;
    }

    /** The server's cart amount of that user's goods. */
    public static int cart(String user, String goods) {
        // Sums every matching cart record, so a deleted line gives 0 rather than failing.
        return Backend.data.carts.stream().filter(c -> c.userId.equals(user) && c.goodsId.equals(goods)).mapToInt(c -> c.amount).sum();
    }

    @Test
    public void searchByKeywordPagesThroughResults() throws Exception {
        Start s = shop();
        // Seventeen matching goods, all in shop "1", need a second page: the first load shows 15
        // and scrolling to the end fetches the other 2.
        for (int i = 0; i < 17; i++) {
            Data.Goods g = new Data.Goods();
            g.id = "t" + i; g.code = "T" + i; g.name = "测试灯" + i; g.introduce = ""; g.price = 10 + i; g.stock = 9; g.thumbs = "/img/t.png";
            g.shops.add("1");
            Backend.data.goods.add(g);
        }
        s.click("tv_search").type("edit_message", "测试灯").enter("edit_message").wait(500);
        assertEquals(SearchGoodsActivity.class, s.front().getClass());
        assertEquals(15, rows(s, "recyclerView"));
        ((RecyclerView) s.find("recyclerView")).scrollBy(0, 100000);
        s.wait(1000);
        assertEquals(17, rows(s, "recyclerView"));
        // The last row has index 16, and its price is 10 + 16 = 26.
        assertTrue(s.show().contains("[16] iv_goods tv_name=测试灯16 tv_price=¥26.00"));
        s.type("edit_message", "龙头").enter("edit_message").wait(500);
        assertEquals(2, rows(s, "recyclerView"));
        assertTrue(s.show().contains("tv_name=雅泉面盆龙头YQ-101 tv_price=¥239.00 iv_minus tv_count=1 iv_add"));
    }

    @Test
    public void allBrandsThenOneBrandsGoods() throws Exception {
        Start s = shop().click("tv_more").wait(500);
        assertEquals(LogoActivity.class, s.front().getClass());
        assertEquals(4, rows(s, "recyclerViewLogo"));
        // Index 3 of the four logos is the brand whose name fills the search box, and the search
        // runs on that name.
        s.item("recyclerViewLogo", 3).wait(500);
        assertEquals(SearchGoodsActivity.class, s.front().getClass());
        assertEquals("清源", s.text("edit_message"));
        assertEquals(1, rows(s, "recyclerView"));
        assertEquals("清源淋浴花洒套装", s.text("tv_name"));
    }

    @Test
    public void filterByCategoryLevelsWithRunningCartCountAndTotal() throws Exception {
        Start s = shop().click("iv_go").wait(500);
        // The customer's existing cart already counts 3 units worth 557 before any change.
        assertEquals(7, rows(s, "recyclerView"));
        assertEquals("3", s.text("tv_totalCount"));
        assertEquals("¥557.00", s.text("tv_total"));
        // Clicking a first-level name opens the second level; a second-level entry without a third
        // level closes the panel, so layout_bg is gone, and filters the list.
        s.itemclick("recyclerView1", 1, "tv_name");
        assertEquals(3, rows(s, "recyclerView2"));
        s.item("recyclerView2", 0).wait(500);
        assertNull(s.find("layout_bg"));
        assertEquals(3, rows(s, "recyclerView"));
        // This second-level entry has a third level of three, and its third entry narrows the list
        // to one goods.
        s.itemclick("recyclerView1", 1, "tv_name").item("recyclerView2", 1);
        assertEquals(3, rows(s, "recyclerView3"));
        s.item("recyclerView3", 2).wait(500);
        assertEquals(1, rows(s, "recyclerView"));
        assertTrue(s.show().contains("[0] iv_goods tv_name=雅泉厨房龙头YQ-202"));
        s.itemclick("recyclerView1", 1, "tv_name").item("recyclerView2", 2).item("recyclerView3", 0).wait(500);
        assertEquals(1, rows(s, "recyclerView"));
        assertTrue(s.show().contains("[0] iv_goods tv_name=清源淋浴花洒套装"));
        // First-level entry 0 clears the category filter and brings back all 7 goods.
        s.itemclick("recyclerView1", 0, "tv_name").wait(500);
        assertEquals(7, rows(s, "recyclerView"));
        s.click("iv_car").wait(800);
        assertEquals(ShopCarActivity.class, s.front().getClass());
        // Adding one unit in the cart and returning must update the filter screen: 3 + 1 = 4 units
        // and 557 + 239 = 796, so the first cart line costs 239.
        s.itemclick("recyclerView", 0, "layout_add").wait(300).click("tv_titleBar_back").wait(800);
        assertEquals(FilterActivity.class, s.front().getClass());
        assertEquals("4", s.text("tv_totalCount"));
        assertEquals("¥796.00", s.text("tv_total"));
    }

    @Test
    public void listRowsAddUpdateAndRemoveTheCartLine() throws Exception {
        Start s = shop().click("tv_search").type("edit_message", "合页").enter("edit_message").wait(500);
        // The search finds goods "7" first; each plus tap adds one unit on the server and the
        // row's count follows.
        s.itemclick("recyclerView", 0, "iv_add").wait(300);
        assertEquals(1, cart("3", "7"));
        assertEquals("1", s.text("tv_count"));
        s.itemclick("recyclerView", 0, "iv_add").wait(300);
        assertEquals(2, cart("3", "7"));
        // Tapping the count opens a dialog with a text field; an empty entry is refused with a
        // toast and leaves the amount at 2.
        s.itemclick("recyclerView", 0, "tv_count");
        edit(s).setText("");
        s.dialog("positive");
        toast(s, "内容不能为空");
        assertEquals(2, cart("3", "7"));
        edit(s).setText("1");   // the dialog stays open
        s.dialog("positive").wait(300);
        assertEquals(1, cart("3", "7"));
        // Going below 1 removes the line everywhere: on the server, in UserInfoManger's shop map
        // and in the row, which no longer shows a count.
        s.itemclick("recyclerView", 0, "iv_minus").wait(300);
        assertEquals(0, cart("3", "7"));
        assertFalse(UserInfoManger.INSTANCE.getShop().containsKey("7"));
        assertNull(s.find("tv_count"));
    }
}
