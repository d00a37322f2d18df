/*
 * Drives the customer-service chat, opened from the shop's About tab, against the in-process
 * backend's chat records. A whitespace-only send must store nothing. A real message must clear the
 * input, show as row 0 and become the first line of user "3"'s chat with an empty goods id. A
 * staff line added straight to that record must then show as row 1.
 */
package com.cq.xlgj.ui.user;

import com.cq.xlgj.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import server.Backend;
import server.Data;

import static com.cq.xlgj.ui.goods.GoodsListTest.rows;
import static com.cq.xlgj.ui.goods.GoodsListTest.shop;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ServiceTest {

    /**
     * Searches the backend's chats for this user and goods id and returns null when none matches,
     * which is how a blank send is shown to store nothing.
     */
    static Data.Chat chat(String userId, String goodsId) {
        for (Data.Chat c : Backend.data.chats) if (c.userId.equals(userId) && c.goodsId.equals(goodsId)) return c;
        return null;
    }

    @Test
    public void generalChatSkipsBlankSendsAndShowsStaffAnswerOnReload() throws Exception {
        Start s = shop().click("tab_about").click("layout_service").wait(500);
        assertEquals(ServiceActivity.class, s.front().getClass());
        assertEquals(0, rows(s, "recyclerView"));
        s.type("edit_message", "  ").click("tv_confirm").wait(300);
        assertNull(chat("3", ""));
        s.type("edit_message", "周末送货吗").click("tv_confirm").wait(500);
        assertEquals("", s.text("edit_message"));
        assertTrue(s.show().contains("[0] tv_message=周末送货吗"));
        Data.Chat c = chat("3", "");
        assertEquals("周末送货吗", c.lines.get(0).content);
        Data.ChatLine a = new Data.ChatLine();
        a.fromId = "6"; a.staff = true; a.content = "周末照常配送"; a.time = System.currentTimeMillis();
        c.lines.add(a);
        // Nothing is clicked here, so the staff line can only appear if the screen fetches the
        // chat again on its own within this wait.
        s.wait(10500);
        assertEquals(2, rows(s, "recyclerView"));
        assertTrue(s.show().contains("[1] iv_header tvName= tv_message=周末照常配送"));
    }
}
