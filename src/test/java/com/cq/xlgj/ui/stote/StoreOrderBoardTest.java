/*
 * Covers the store staff's order board and order search, and holds the helpers that the other
 * store tests import. staff() gives a logged-in staff session. tab(), rows() and content() read
 * tab titles, adapter counts and detail-row text, and row() binds a popup list row that was never
 * laid out. The board test changes backend orders and then forces list reloads to check that the
 * tab counts follow. It then switches to the third page and filters it by status through the
 * popup. The search test searches by name, then by partial phone number, and checks that the
 * result list reloads after returning from a detail page.
 */
package com.cq.xlgj.ui.stote;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cq.xlgj.R;
import com.cq.xlgj.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.text.SimpleDateFormat;
import java.util.Date;

import server.Backend;
import server.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Store staff: the order board (S1) and order search (S2). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StoreOrderBoardTest {

    static Start staff() throws Exception {
        // It logs in with the staff account and waits 1.5 s for the board to load; every store
        // test starts from this.
        return new Start().start().login("13800000006").wait(1500);
    }

    /** The content text of an OrderDetailItemView. */
    static String content(Start s, String id) {
        // It looks up tv_content inside the view with the given id, so the id must be an item view
        // that contains one.
        return ((TextView) s.find(id).findViewById(R.id.tv_content)).getText().toString();
    }

    /** Row n of a list that is not on the screen (a popup's), bound by its adapter. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static View row(RecyclerView rv, int n) {
        // A popup's RecyclerView may never be laid out, so its children do not exist. A holder of
        // the row's view type is created and bound by hand, which gives a clickable view for row
        // n.
        RecyclerView.Adapter a = rv.getAdapter();
        RecyclerView.ViewHolder h = a.createViewHolder(rv, a.getItemViewType(n));
        a.bindViewHolder(h, n);
        return h.itemView;
    }

    static String tab(Start s, int i) {
        // getTabAt returns null for an index past the last tab, which would throw here.
        return String.valueOf(((TabLayout) s.find("tabLayout")).getTabAt(i).getText());
    }

    static int rows(Start s) {
        // The adapter's count includes rows scrolled off screen, unlike the number of child views.
        return ((RecyclerView) s.find("recyclerView")).getAdapter().getItemCount();
    }

    @Test
    public void boardCountsFollowEveryListRefreshAndFilters() throws Exception {
        Start s = staff();
        assertEquals("北京东城店", s.text("tv_store_name"));
        assertEquals("待确认(1)", tab(s, 0));
        assertEquals("可发货(1)", tab(s, 1));
        String board = s.show();
        assertTrue(board.contains("订单编号:XL20250301101 tv_status=待确认") && board.contains("tv_button=去处理"));
        assertEquals(1, rows(s));

        // an order placed today and the paid one dispatched elsewhere: a list refresh brings the counts along
        Data.Order o = new Data.Order(), first = Backend.data.order("101");
        // The new order copies order 101's lines and receiver and has status 1, so it joins the
        // pending tab once the list reloads.
        o.orderId = "901"; o.code = "XL901"; o.userId = "3"; o.shopId = "1"; o.orderStatus = 1; o.lines = first.lines;
        o.createDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        o.receiverName = first.receiverName; o.receiverTel = first.receiverTel; o.receiverAddress = first.receiverAddress;
        Backend.data.orders.add(o);
        // Moving order 104 to status 5 takes it off the dispatchable tab, so that count is
        // expected to drop to 0.
        Backend.data.order("104").orderStatus = 5;
        // Clearing the time filter reloads the list, and the tab counts update with it: pending
        // goes to 2 and dispatchable to 0.
        s.click("img_clear_time").wait(500);
        assertEquals(2, rows(s));
        assertEquals("待确认(2)", tab(s, 0));
        assertEquals("可发货(0)", tab(s, 1));

        // Confirming the picker without changing it filters on the current day, so only the order
        // created above remains.
        s.click("check_time_layout").click("btn_confirm").wait(500);   // the picker starts on today
        assertEquals(o.createDate.substring(0, 10), s.text("tv_time"));
        assertEquals(1, rows(s));
        assertTrue(s.show().contains("订单编号:XL901"));

        // The pager's third page lists 11 orders before any status filter is applied.
        s.item("viewPager", 2).wait(500);
        assertEquals(11, rows(s));
        s.click("status_layout");
        // The popup belongs to the third page's fragment, reached through the first fragment of
        // StoreActivity; index 2 matches the pager page chosen above.
        OrderProgressListFragment other = ((OrderProgressFragment) ((StoreActivity) s.front()).getSupportFragmentManager()
                .getFragments().get(0)).getFragments()[2];
        // Popup row 2 is the status filter expected to set tv_status to 待发货.
        row((RecyclerView) other.getPopupWindow().getContentView().findViewById(R.id.recyclerView), 2).performClick();
        s.wait(500);
        assertEquals("待发货", s.text("tv_status"));
        assertEquals(3, rows(s));   // 3, 4 and 5
        s.item("recyclerView", 0).wait(500);
        assertEquals(StoreOrderDetailActivity.class, s.front().getClass());
        assertEquals("订单编号：XL20250305105", s.text("tv_order_id"));
    }

    @Test
    public void searchByCustomerNameOrPhone() throws Exception {
        Start s = staff().click("search_layout");
        // A name search matches 10 orders. The dispatchable one shows a dispatch button, while the
        // shipped one shows a total but no button.
        s.type("et_search", "陈");
        s.enter("et_search").wait(500);
        assertEquals(10, rows(s));
        String list = s.show();
        assertTrue(list.contains("订单编号:XL20250304104 tv_status=可发货") && list.contains("实际价格：￥1524.00 tv_button=确认发货"));
        assertTrue(list.contains("订单编号:XL20250305105 tv_status=已发货 ") && !list.contains("实际价格：￥369.00 tv_button"));
        assertTrue(list, list.contains("总价：￥369.00,运费：￥10.00 tv_total_price=实际价格：￥359.00"));   // 359 and its freight

        s.click("tv_search_status");
        // Option 1 of the picker switches the search field to customer phone.
        s.item("options1", 1);
        s.dialog("确定");
        assertEquals("客户电话", s.text("tv_search_status"));
        s.type("et_search", "13800000005");
        s.enter("et_search").wait(500);   // her order is with the Shanghai store
        assertFalse(s.show().contains("订单编号"));
        // A phone prefix matches all 10 orders again, so the search is a partial match.
        s.type("et_search", "1380000000");
        s.enter("et_search").wait(500);
        assertEquals(10, rows(s));
        s.item("recyclerView", 8).wait(500);
        assertEquals(StoreOrderDetailActivity.class, s.front().getClass());
        assertEquals("订单编号：XL20250301101", s.text("tv_order_id"));
        s.type("et_freight", "10").click("tv_confirm").wait(500).back().wait(500);   // the search loads again
        // Confirming the freight moved order 101 to 待支付, and the reloaded search shows the new
        // status.
        assertTrue(s.show().contains("订单编号:XL20250301101 tv_status=待支付"));
    }
}
