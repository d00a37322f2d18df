/*
 * Runs registration and password reset against the in-process Backend, checking each validation
 * toast in the order the forms check their fields. Backend.sms holds the last code sent, which the
 * app never sees, so the test reads it from there. The tests also check that a code only works for
 * the number it was sent to, and that a new or reset account can then log in with the new
 * password.
 */
package com.cq.xlgj.ui.user;

import android.content.Intent;

import com.cq.xlgj.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import server.Backend;

import static com.cq.xlgj.ui.user.LoginTest.front;
import static com.cq.xlgj.ui.user.LoginTest.login;
import static com.cq.xlgj.ui.user.LoginTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RegisterTest {

    @Test
    public void registerWithTheSentCodeThenLogIn() throws Exception {
        Start s = new Start().start().wait(3500).item("viewPager", 2).click("tv_register");
        front(s, RegisterActivity.class);
        // The phone format is checked when a code is requested.
        s.type("edit_phone", "1390000").click("tv_code");
        toast(s, "请输入正确的手机号");
        s.click("tv_confirm");
        toast(s, "请同意用户隐私协议");
        s.click("state1").type("edit_phone", "").click("tv_confirm");
        toast(s, "请输入帐号");
        s.type("edit_phone", "13900000009").click("tv_confirm");
        toast(s, "请输入密码");
        s.type("edit_pwd", "abc123").click("tv_confirm");
        toast(s, "请输入验证码");
        s.type("edit_code", "1").click("tv_confirm");
        // A code typed before any was requested is refused locally.
        toast(s, "请重新获取验证码");
        s.click("tv_code").wait(1000);
        toast(s, "验证码已发送");
        // After sending, tv_code is disabled.
        assertFalse(s.find("tv_code").isEnabled());
        s.click("tv_confirm").wait(1000);
        toast(s, "输入的验证码不正确");   // the server checks the code, which the app never gets
        s.type("edit_phone", "13900000008").type("edit_code", Backend.sms).click("tv_confirm").wait(1000);
        // A code is tied to the number it was sent to, so using it for another number fails.
        toast(s, "验证码已失效，请重新获取");   // sent to another number
        s.type("edit_phone", "13900000009").type("edit_code", Backend.sms).click("tv_confirm").wait(1000);
        toast(s, "注册成功");
        front(s, LoginActivity.class);
        login(s, "13900000009", "abc123");
        front(s, AddressSelectActivity.class);
    }

    @Test
    public void resetForgottenPasswordAndCallHotline() throws Exception {
        Start s = new Start().start().wait(3500).item("viewPager", 2).click("tv_forcePwd");
        front(s, FindPwdActivity.class);
        s.click("tv_call");
        // s.out records the logged intents; the hotline tap is expected to log a DIAL intent.
        assertTrue(s.out.toString().contains("act=" + Intent.ACTION_DIAL + " dat=tel:0230000000"));
        s.back().type("edit_phone", "1380000").click("tv_confirm");
        toast(s, "请输入正确的手机号");
        s.type("edit_phone", "13800000003").click("tv_confirm");
        toast(s, "请输入验证码");
        s.type("edit_code", "1").click("tv_confirm");
        toast(s, "请重新获取验证码");
        // Requesting a code and confirming without a new password shows the next check in line.
        s.click("tv_code").wait(1000).click("tv_confirm");
        toast(s, "请输入新密码");
        s.type("edit_pwd", "new999").type("edit_pwd2", "new998").click("tv_confirm");
        toast(s, "输入的2次密码不一致");
        s.type("edit_pwd2", "new999").click("tv_confirm").wait(1000);
        toast(s, "输入的验证码不正确");   // checked by the server
        s.type("edit_code", Backend.sms).click("tv_confirm").wait(1000);
        toast(s, "密码已重置");
        front(s, LoginActivity.class);
        login(s, "13800000003", "123456");
        // The old password is refused after the reset.
        toast(s, "密码错误");
        // No wait follows the click because front() polls until the address screen appears.
        s.type("edit_pwd", "new999").click("tv_confirm");
        front(s, AddressSelectActivity.class);
    }
}
