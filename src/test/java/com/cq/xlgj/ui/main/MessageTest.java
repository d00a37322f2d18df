/*
 * Tests the message tab: the counts of unread activity notices, order messages and consultations,
 * opening each kind, marking them read and sending a chat line. Each step is checked against the
 * server's messages and chats, so the counts and read flags on screen must match what Backend.data
 * holds.
 */
package com.cq.xlgj.ui.main;

import com.cq.xlgj.Start;
import com.cq.xlgj.ui.common.WebActivity;
import com.cq.xlgj.ui.goods.OrderDetailActivity;
import com.cq.xlgj.ui.user.ServiceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import server.Backend;
import server.Data;

import static com.cq.xlgj.ui.goods.GoodsListTest.rows;
import static com.cq.xlgj.ui.goods.GoodsListTest.shop;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MessageTest {

    /**
     * Returns the read flag of one server message; an unknown id fails the test.
     */
    static int read(String id) {
        for (Data.Message m : Backend.data.messages) if (m.messageId.equals(id)) return m.isread;
        throw new AssertionError("no message " + id);
    }

    @Test
    public void noticeOpensItsPageOrderMessageItsOrderAndAllReadAfterConfirm() throws Exception {
        Start s = shop().click("tab_about").wait(500);
        assertEquals("1", s.text("tv_doing_count"));
        assertEquals("1", s.text("tv_order_message_count"));
        s.click("layout_doing").wait(500);
        assertEquals(DoingActivity.class, s.front().getClass());
        assertTrue(s.show().contains("[0] tv_title=春季焕新季 iv_read_new img tv_desc=全场卫浴满1000减100"));
        // Opening activity notice 0 shows its page and marks message "2" read, so the activity
        // count is gone on return.
        s.item("recyclerView", 0).wait(500);
        assertEquals(WebActivity.class, s.front().getClass());
        assertTrue(s.show().contains("url http://example.com/activity/1"));
        assertEquals(1, read("2"));
        s.back().back().wait(500);
        assertNull(s.find("tv_doing_count"));
        s.click("layout_order_message").wait(500);
        assertTrue(s.show().contains("[0] iv_read tv_message=您的订单XL20250305105状态更新为：已发货"));
        // Mark-all asks first: the negative choice leaves message "1" unread, and the positive one
        // marks it read and removes the unread markers.
        s.click("tv_titleBar_right");
        assertTrue(s.show().contains("message: 全部已阅么"));
        s.dialog("negative").wait(300);
        assertEquals(0, read("1"));
        s.click("tv_titleBar_right").dialog("positive").wait(500);
        assertEquals(1, read("1"));
        assertFalse(s.show().contains("iv_read"));
        // An order message opens the detail of the order it names.
        s.item("recyclerView", 0).wait(500);
        assertEquals(OrderDetailActivity.class, s.front().getClass());
        assertTrue(s.show().contains("订单编号:\t\tXL20250305105"));
    }

    @Test
    public void consultationListMarksReadAndOpensGoodsChat() throws Exception {
        Data.Chat c = null;
        Start s = new Start().start();
        // Before login, the last chat with customer service "1" is set unread so the consultation
        // count shows 1.
        for (Data.Chat x : Backend.data.chats) if (x.customerServiceId.equals("1")) c = x;
        c.custRead = 0;
        shop(s, "13800000003", null).click("tab_about").wait(500);
        assertEquals("1", s.text("tv_zixun_count"));
        s.click("layout_zixun").wait(500);
        assertTrue(s.show().contains("[0] img_head tv_title=周导购 tv_time=2025-03-02 09:10:00 tv_follow_goods=关注商品：[YQ101]雅泉面盆龙头YQ-101 tv_topic=话题：这款龙头有现货吗？ tv_is_read=未读"));
        // Opening the chat marks it read for the customer and shows its three lines.
        s.item("recyclerView", 0).wait(500);
        assertEquals(1, c.custRead);
        assertEquals(ServiceActivity.class, s.front().getClass());
        assertEquals(3, rows(s, "recyclerView"));
        assertTrue(s.show().contains("[1] iv_header tvName= tv_message=有现货，今天下单明天可送达。"));
        // A sent line joins the same server chat as its fourth line and is left unread for the
        // store, and back in the list the chat no longer shows as unread.
        s.type("edit_message", "明天上午能送吗").click("tv_confirm").wait(500);
        assertEquals(4, rows(s, "recyclerView"));
        assertEquals("明天上午能送吗", c.lines.get(3).content);
        assertEquals(0, c.storeRead);
        s.back().wait(300);
        assertFalse(s.show().contains("tv_is_read=未读"));
    }
}
