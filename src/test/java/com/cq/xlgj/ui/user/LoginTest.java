/*
 * Tests the login form's checks and where each role lands after login, and holds the waiting
 * helpers that the other user tests import. until() polls the app while replies arrive on other
 * threads. login(), toast() and front() build on it to wait for a result and then assert it. The
 * role test logs in and out in a loop on one Start, so each pass must end on LoginActivity before
 * the next begins.
 */
package com.cq.xlgj.ui.user;

import android.view.View;

import com.cq.xlgj.Start;
import com.cq.xlgj.ui.boss.DriverActivity;
import com.cq.xlgj.ui.boss.FinancialActivity;
import com.cq.xlgj.ui.boss.FinancialStatementsActivity;
import com.cq.xlgj.ui.stote.StoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LoginTest {

    public static Start login(Start s, String mobile, String pwd) {
        // Clicking state ticks the privacy agreement before submitting, so login() skips that
        // check.
        s.type("edit_phone", mobile).type("edit_pwd", pwd).click("state").click("tv_confirm");
        // The toast count is taken after the click. The wait ends when the screen leaves
        // LoginActivity or a newer toast appears, which covers both success and refusal.
        int n = ShadowToast.shownToastCount();
        return until(s, () -> !(s.front() instanceof LoginActivity) || ShadowToast.shownToastCount() > n);
    }

    /** Runs the app until c holds (replies come from other threads), at most 10 s. */
    public static Start until(Start s, BooleanSupplier c) {
        // It polls every 50 ms until c holds or 10 s pass, then runs 500 ms more. It does not fail
        // on timeout, so callers assert afterwards.
        for (long end = System.currentTimeMillis() + 10000; !c.getAsBoolean() && System.currentTimeMillis() < end; ) s.wait(50);
        return s.wait(500);
    }

    public static void toast(Start s, String text) {
        // It waits for the text and then asserts it, so a timeout shows the latest toast in the
        // failure.
        until(s, () -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    public static void front(Start s, Class<?> c) {
        // The null check covers the moment when no activity is in front yet.
        assertEquals(c, until(s, () -> s.front() != null && s.front().getClass() == c).front().getClass());
    }

    @Test
    public void loginChecksAndPrivacyPage() throws Exception {
        // After the three-and-a-half-second start, the start pager's third page is the one that
        // shows the login form.
        Start s = new Start().start().wait(3500).item("viewPager", 2);
        s.type("edit_phone", "13800000003").type("edit_pwd", "123456").click("tv_confirm");
        toast(s, "请同意用户隐私协议");
        // A phone of only a space counts as empty.
        s.click("state").type("edit_phone", " ").click("tv_confirm");
        toast(s, "登录帐号不能为空");
        s.type("edit_phone", "1380000").click("tv_confirm");
        toast(s, "请输入正确的登录账号");
        s.type("edit_phone", "13800000003").type("edit_pwd", "").click("tv_confirm");
        toast(s, "请输入登录密码");
        s.type("edit_pwd", "654321").click("tv_confirm").wait(1000);
        // A wrong password also makes tv_warn visible.
        toast(s, "密码错误");
        assertEquals(View.VISIBLE, s.find("tv_warn").getVisibility());
        // With user type 7, a correct password is refused as an undefined role and the screen
        // stays on login.
        server.Backend.data.user("3").userType = "7";
        s.type("edit_pwd", "123456").click("tv_confirm").wait(1000);
        toast(s, "该用户角色未定义");
        front(s, LoginActivity.class);
        s.click("tv_state");
        front(s, StateActivity.class);
        s.back();
        front(s, LoginActivity.class);
    }

    @Test
    public void eachRoleLandsOnItsScreenWithPushIdBoundThenLogsOut() throws Exception {
        Start s = new Start().start().wait(3500).item("viewPager", 2);
        Class<?>[] screens = {FinancialStatementsActivity.class, DriverActivity.class, FinancialActivity.class, StoreActivity.class};
        // types[i] is both the mobile's last digit and the backend user id; screens[i] is where
        // that role lands.
        String[] types = {"1", "2", "4", "6"};
        for (int k = 0; k < types.length; k++) {
            // The index is copied to an effectively final variable so the lambdas below can use
            // it.
            int i = k;
            login(s, "1380000000" + types[i], "123456");
            front(s, screens[i]);
            String regId = JPushInterface.getRegistrationID(s.app);
            assertFalse(regId.isEmpty());
            // The push registration id must reach the backend user, which happens asynchronously,
            // so the test waits for it.
            until(s, () -> regId.equals(server.Backend.data.user(types[i]).regId));
            assertEquals(regId, server.Backend.data.user(types[i]).regId);
            // The store role logs out from its mine tab and the others from the title-bar button.
            // The type 1 screen is not expected to list order codes.
            if ("6".equals(types[i])) {
                assertTrue(s.show().contains("XL20250301101"));
                s.click("tab_store_mine").click("tv_button");
            } else {
                if (!"1".equals(types[i])) assertTrue(s.show().contains("订单编号:XL"));
                s.click("tv_titleBar_right");
            }
            s.dialog("positive").wait(4000);
            front(s, LoginActivity.class);
        }
        // After the roles, the customer login lands on AddressSelectActivity.
        login(s, "13800000003", "123456");
        front(s, AddressSelectActivity.class);
    }
}
