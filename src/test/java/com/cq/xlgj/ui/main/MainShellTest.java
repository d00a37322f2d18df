/*
 * Covers the main shell around login: choosing a district, the tab bar, the unread badge, leaving
 * with two backs, a district without a store, the LevelDialog prompt and two ways of being logged
 * out. pickDongcheng and search are the two ways to choose a district, by the picker's default or
 * by a typed suggestion; both end by confirming and waiting for the main screen. Tests then
 * compare UserInfoManger's area, cart and user with the server's data in Backend.
 */
package com.cq.xlgj.ui.main;

import android.support.v7.widget.RecyclerView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.cq.xlgj.Start;
import com.cq.xlgj.entity.user.AreaEntity;
import com.cq.xlgj.manager.UserInfoManger;
import com.cq.xlgj.ui.user.AddressSelectActivity;
import com.cq.xlgj.ui.user.LoginActivity;
import com.cq.xlgj.ui.user.SettingActivity;
import com.cq.xlgj.widget.LevelDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import static com.cq.xlgj.ui.user.LoginTest.front;
import static com.cq.xlgj.ui.user.LoginTest.login;
import static com.cq.xlgj.ui.user.LoginTest.toast;
import static com.cq.xlgj.ui.user.LoginTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MainShellTest {

    /** Picks the picker's first district (北京市 北京市 东城区) and confirms it. */
    static Start pickDongcheng(Start s) {
        // "OK" accepts the wheel as it stands, so its first entry is chosen, and the confirm
        // dialog names the district.
        s.click("tv_select").dialog("OK");
        assertEquals("北京市 北京市 东城区", s.text("tv_select"));
        assertTrue(s.show().contains("message: 确认选择 东城区 么"));
        return s.dialog("positive").wait(1500);
    }

    /** Types into the search box and picks the suggestion whose full name is given. */
    static Start search(Start s, String text, String fullName) {
        front(s, AddressSelectActivity.class);
        AutoCompleteTextView v = (AutoCompleteTextView) s.find("edit_query");
        // Typing before the box has an adapter would leave nothing to pick, so the helper waits
        // for one first.
        until(s, () -> v.getAdapter() != null);
        s.type("edit_query", text).wait(300);
        // onItemClick needs an AdapterView parent, so a throwaway ListView shares the suggestion
        // adapter; each suggestion with that full name is clicked.
        ListView list = new ListView(s.app);
        list.setAdapter(v.getAdapter());
        for (int i = 0; i < v.getAdapter().getCount(); i++)
            if (fullName.equals(((AreaEntity.Area) v.getAdapter().getItem(i)).getFullName()))
                v.getOnItemClickListener().onItemClick(list, null, i, i);
        return s.wait(100).dialog("positive").wait(1500);
    }

    @Test
    public void customerPicksAreaThenTabsCartBadgeAndBackTwice() throws Exception {
        Start s = new Start().start().login("13800000003");
        front(s, AddressSelectActivity.class);
        pickDongcheng(s);
        front(s, MainActivity.class);
        // The chosen district maps to store id "1" with its own name, and the cart map holds the
        // customer's two lines, goods "4" with 2 units.
        assertEquals("1", UserInfoManger.INSTANCE.getArea().getId());
        assertEquals("北京东城店", UserInfoManger.INSTANCE.getArea().getName());
        until(s, () -> UserInfoManger.INSTANCE.getShop().size() == 2);
        assertEquals(2, UserInfoManger.INSTANCE.getShop().size());
        assertEquals(2, UserInfoManger.INSTANCE.getShop().get("4").getGoodsAmount());
        // The badge must equal the user's unread notices plus unread chats, counted from the
        // server data so the test follows the seed.
        int unread = 0;
        for (server.Data.Message m : server.Backend.data.messages) if (m.userId.equals("3") && m.isread == 0) unread++;
        for (server.Data.Chat c : server.Backend.data.chats) if (c.userId.equals("3") && c.custRead == 0) unread++;
        String badge = String.valueOf(unread);
        // until polls until the badge shows that count and returns the driver, whose text is then
        // asserted.
        assertEquals(badge, until(s, () -> badge.equals(s.text("tv_messageCount"))).text("tv_messageCount"));
        // No dialog opens for this customer, unlike the user in the next test.
        assertNull(s.dialog());
        s.click("tab_about");
        assertEquals("消息", s.text("tv_titleBar_title"));
        until(s.click("tab_car"), () -> ((RecyclerView) s.find("recyclerView")).getAdapter().getItemCount() == 2);
        assertEquals("购物车", s.text("tv_titleBar_title"));
        assertEquals(2, ((RecyclerView) s.find("recyclerView")).getAdapter().getItemCount());
        until(s.click("tab_mine"), () -> "陈先生".equals(s.text("tv_nickName")));
        assertEquals("陈先生", s.text("tv_nickName"));
        s.click("tab_home");
        assertTrue(s.find("recyclerViewGoods") != null);
        // The first back only warns with a toast and stays on the main screen; the second back
        // closes it, leaving no front activity.
        s.back();
        toast(s, "再次点击退出");
        front(s, MainActivity.class);
        s.back().wait(500);
        assertNull(s.front());
    }

    @Test
    public void searchAreaWithoutStoreThenVipPromptForType5LogsOut() throws Exception {
        Start s = new Start().start().login("13800000005");
        // A district without a store is refused with a toast and the picker stays open for another
        // try.
        search(s, "西城", "北京市 北京市 西城区");
        toast(s, "该区域暂未开通门店");
        front(s, AddressSelectActivity.class);
        search(s, "黄浦", "上海市 上海市 黄浦区");
        front(s, MainActivity.class);
        assertEquals("上海黄浦店", UserInfoManger.INSTANCE.getArea().getName());
        // For this user the main screen opens the LevelDialog; back does not close it, and its
        // confirm logs out to the login screen while the server's user type becomes "3".
        assertEquals(LevelDialog.class, until(s, () -> s.dialog() != null).dialog().getClass());
        s.back();
        assertEquals(LevelDialog.class, s.dialog().getClass());
        s.click("tv_confirm").wait(4000);
        front(s, LoginActivity.class);
        assertEquals("3", server.Backend.data.user("5").userType);
    }

    @Test
    public void logoutFromSettingsAndReplyWith400AsksToLogInAgain() throws Exception {
        Start s = new Start().start().login("13800000003");
        pickDongcheng(s);
        front(s, MainActivity.class);
        s.click("tab_mine").click("tv_setting");
        front(s, SettingActivity.class);
        // Exit asks for confirmation, then clears the stored user and returns to login.
        s.click("tv_exit").dialog("positive").wait(4000);
        front(s, LoginActivity.class);
        assertNull(UserInfoManger.INSTANCE.getUser());
        login(s, "13800000003", "123456");
        // Changing the server's token for the user makes the next request with the old token fail,
        // and the app answers with a dialog that back cannot close; its 确定 button returns to
        // login.
        server.Backend.data.user("3").token = "elsewhere";
        s.click("tv_select").dialog("OK").dialog("positive");
        front(s, AddressSelectActivity.class);
        assertTrue(until(s, () -> s.dialog() != null).show().contains("当前帐号已在其他地方进行登录,请重新登录"));
        s.back();
        assertTrue(s.dialog().isShowing());
        s.dialog("确定").wait(4000);
        front(s, LoginActivity.class);
    }
}
