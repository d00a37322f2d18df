/*
 * Exercises the store staff's news tab, the consultation chat and the mine tab, each starting from
 * a fresh staff login made by StoreOrderBoardTest.staff(). The chat test changes the shared
 * Data.Chat object from both sides. It checks that opening the chat sets storeRead on the backend
 * and that a sent line is added to it. It then adds a customer line straight into the backend list
 * and waits for the open screen to show it, and finally reopens the chat through a push payload.
 */
package com.cq.xlgj.ui.stote;

import com.cq.xlgj.Start;
import com.cq.xlgj.manager.UserInfoManger;
import com.cq.xlgj.ui.user.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.text.SimpleDateFormat;
import java.util.Date;

import server.Backend;
import server.Data;

import static com.cq.xlgj.ui.stote.StoreOrderBoardTest.rows;
import static com.cq.xlgj.ui.stote.StoreOrderBoardTest.staff;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Store staff: order messages (S10), consultations (S11), the mine tab and log out (S12). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StoreNewsTest {

    @Test
    public void orderMessagesOpenTheirOrder() throws Exception {
        Start s = staff().click("tab_store_news").wait(500);
        String l = s.show();
        // Row 0 is the overdue notice and row 1 is the pending-confirmation notice. Both name the
        // same order, which is why tapping row 1 below opens it.
        assertTrue(l.contains("[0] img tv_title=订单超过1小时未确认") && l.contains("tv_content=订单号：XL20250301101,请及时处理"));
        assertTrue(l.contains("[1] img tv_title=订单待确认"));
        s.item("recyclerView", 1).wait(500);
        assertEquals(StoreOrderDetailActivity.class, s.front().getClass());
        assertEquals("订单编号：XL20250301101", s.text("tv_order_id"));
        assertEquals("待确认", s.text("tv_order_status"));
    }

    @Test
    public void consultationsAnsweredBothWays() throws Exception {
        Start s = staff().click("tab_store_news").click("tab_consulting_news").wait(500);
        String l = s.show();
        assertTrue(l.contains("tv_title=陈先生") && l.contains("关注商品：[YQ101]雅泉面盆龙头YQ-101") && l.contains("tv_is_read"));
        // type() only fills the box; enter() runs the search. Searching another customer's name
        // must hide this customer's consultation.
        s.type("et_search", "刘");
        s.enter("et_search").wait(500);
        assertFalse(s.show().contains("tv_title=陈先生"));
        s.type("et_search", "");
        s.enter("et_search").wait(500);   // a cleared search lists the store's consultations again
        assertTrue(s.show().contains("tv_title=陈先生"));
        s.type("et_search", "陈");
        s.enter("et_search").wait(500);
        // Index 0 is taken to be the chat listed first. storeRead goes from 0 to 1 only once the
        // chat is opened, so the backend read flag is set on entry and not when the list loads.
        Data.Chat c = Backend.data.chats.get(0);
        assertEquals(0, c.storeRead);
        s.item("recyclerView", 0).wait(500);
        assertEquals(StoreServiceActivity.class, s.front().getClass());
        assertEquals(1, c.storeRead);
        assertEquals("话题：这款龙头有现货吗？", s.text("tv_topic"));
        assertEquals(3, rows(s));
        // SimpleDateFormat uses the default time zone, so the test formats the stored millisecond
        // time the same way the row is expected to.
        assertTrue(s.show().contains("tv_time=" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(c.lines.get(0).time))));
        // A message of only spaces must not be sent, so the backend still holds 3 lines.
        s.type("edit_message", "  ").click("tv_confirm").wait(300);
        assertEquals(3, c.lines.size());
        s.type("edit_message", "明天上午送到").click("tv_confirm").wait(300);
        assertEquals(4, rows(s));
        // The sent line is appended at index 3 of the backend chat. custRead stays 0 because the
        // customer has not read it.
        assertEquals("明天上午送到", c.lines.get(3).content);
        assertEquals(0, c.custRead);

        Data.ChatLine back = new Data.ChatLine();   // the customer answers from the other app
        back.fromId = "3"; back.content = "好的"; back.time = System.currentTimeMillis();
        // The line is put into the backend directly, with the customer's id as sender, so nothing
        // on this screen triggers a reload.
        c.lines.add(back);
        // The wait of just over ten seconds gives the open chat time to pick up the new line by
        // itself, bringing the count to 5.
        s.wait(10500);
        assertEquals(5, rows(s));
        assertTrue(s.show().contains("tv_message=好的"));

        // A type 4 push carrying the consultation id must reopen the same chat, which shows all 5
        // lines.
        s.back().push("{\"type\":\"4\",\"customerServiceId\":\"1\",\"customerName\":\"陈先生\",\"title\":\"这款龙头有现货吗？\"}").wait(500);
        assertEquals(StoreServiceActivity.class, s.front().getClass());
        assertEquals(5, rows(s));
    }

    @Test
    public void mineTabLogsOut() throws Exception {
        Start s = staff().click("tab_store_mine");
        assertEquals("周导购", s.text("tv_name"));
        s.click("tv_button");
        assertTrue(s.show().contains("确认退出登录么?"));
        // Cancelling the logout dialog must leave the logged-in user in UserInfoManger unchanged.
        s.dialog("negative");
        assertEquals("13800000006", UserInfoManger.INSTANCE.getUser().getMobile());
        // Confirming clears the user and returns to LoginActivity; the four-second wait lets that
        // finish.
        s.click("tv_button").dialog("positive").wait(4000);
        assertNull(UserInfoManger.INSTANCE.getUser());
        assertEquals(LoginActivity.class, s.front().getClass());
    }
}
