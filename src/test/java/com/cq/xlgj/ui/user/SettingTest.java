/*
 * Runs the settings screen of a logged-in shop against the in-process backend and checks both the
 * UI and the stored user "3". One test takes the avatar picker through a refused permission, an
 * empty answer and a real 8×8 red PNG, which must be uploaded byte for byte and drawn. It then
 * checks the nickname and password forms in turn. The other test checks that cancelling the
 * account needs the dialog's positive button and then blocks login. Native graphics mode lets the
 * PNG be encoded and the avatar's pixel colour be read.
 */
package com.cq.xlgj.ui.user;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.cq.xlgj.Start;
import com.cq.xlgj.ui.main.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import server.Backend;
import server.Data;

import static com.cq.xlgj.ui.goods.GoodsListTest.shop;
import static com.cq.xlgj.ui.main.MineTest.color;
import static com.cq.xlgj.ui.user.LoginTest.login;
import static com.cq.xlgj.ui.user.LoginTest.toast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SettingTest {

    /**
     * Shared start for both tests: the shop screen, its Mine tab, half a second to settle, then
     * the settings entry.
     */
    static Start settings() throws Exception {
        return shop().click("tab_mine").wait(500).click("tv_setting");
    }

    @Test
    public void avatarUploadsAndShowsThenNicknameAndPasswordChecks() throws Exception {
        Start s = settings();
        Data.User me = Backend.data.user("3");
        // Backing out of the first prompt must end in the toast asking for file access, with
        // nothing uploaded.
        s.click("layout_header").back();
        toast(s, "请选授权访问文件权限");
        // An answer that carries no file must leave the photo at its default path.
        s.click("layout_header").answer().back();
        assertEquals("/img/user/3.png", me.photo);
        File png = new File(s.app.getCacheDir(), "face.png");
        Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        // PNG is lossless, so the quality argument has no effect, and these file bytes are what
        // the upload must reproduce exactly.
        try (OutputStream o = new FileOutputStream(png)) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
        s.click("layout_header").answer(png.getPath()).wait(1000);
        toast(s, "修改成功");
        assertTrue(me.photo.startsWith("/upload/"));
        // Fetches the stored upload back over HTTP from the test server's base URL, so the check
        // covers the whole round trip.
        try (InputStream in = new URL(s.base + me.photo).openStream()) {
            assertArrayEquals(Files.readAllBytes(png.toPath()), readAll(in));
        }
        assertEquals(Color.RED, color(s, "iv_header"));

        // A single space counts as no nickname, so the name is checked after trimming.
        s.click("tv_nickName").type("edit_name", " ").click("tv_confirm");
        toast(s, "请输入昵称");
        s.type("edit_name", "小陈").click("tv_confirm").wait(500);
        assertEquals(SettingActivity.class, s.front().getClass());
        assertEquals("小陈", s.text("tv_nickName"));
        assertEquals("小陈", me.name);

        // The password form is checked in a fixed order: current password, new password, matching
        // copies, then the backend's check of the old password. Each step fills only the field the
        // last toast named.
        s.click("tv_pwd").click("tv_confirm");
        toast(s, "请输入当前密码");
        s.type("edit_oldPwd", "123456").click("tv_confirm");
        toast(s, "请输入新密码");
        s.type("edit_pwd", "abc123").type("edit_pwd2", "abc124").click("tv_confirm");
        toast(s, "输入的两次密码不一致");
        // Fixing the copy while giving a wrong old password leaves the backend's check as the only
        // one that can fail.
        s.type("edit_pwd2", "abc123").type("edit_oldPwd", "999999").click("tv_confirm").wait(500);
        toast(s, "原密码错误");
        s.type("edit_oldPwd", "123456").click("tv_confirm").wait(500);
        toast(s, "密码修改成功");
        assertEquals("abc123", me.password);
        // The main screen must show the new name and the red avatar too, not only the settings
        // screen.
        s.back().wait(1000);
        assertEquals(MainActivity.class, s.front().getClass());
        assertEquals("小陈", s.text("tv_nickName"));
        assertEquals(Color.RED, color(s, "iv_header"));
    }

    /**
     * Copies the stream to its end in 4096-byte chunks. The loop stops at the first read that
     * returns 0 or -1.
     */
    static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) o.write(buf, 0, n);
        return o.toByteArray();
    }

    @Test
    public void cancelAccountOnlyAfterConfirmThenItCannotLogIn() throws Exception {
        Start s = settings();
        s.click("tv_cancel");
        assertTrue(s.show().contains("message: 确认注销账户么?"));
        // Choosing the negative button must leave the account active.
        s.dialog("negative").wait(300);
        assertFalse(Backend.data.user("3").cancelled);
        s.click("tv_cancel").dialog("positive").wait(4000);
        assertTrue(Backend.data.user("3").cancelled);
        assertEquals(LoginActivity.class, s.front().getClass());
        // Logging in with the same phone and the old password must be refused as if the account
        // did not exist.
        login(s, "13800000003", "123456");
        toast(s, "账号不存在");
    }
}
