/*
 * Checks how push notifications move the app between screens under Robolectric, after a login that
 * lands on the store screen. A received-notification broadcast is sent straight to the app's own
 * package, while opened pushes go through the push helper. Between opened pushes, back returns to
 * the store screen, so each check starts from the same screen.
 */
package com.cq.xlgj.jpush;

import android.content.Intent;

import com.cq.xlgj.Constant;
import com.cq.xlgj.Start;
import com.cq.xlgj.ui.common.WebActivity;
import com.cq.xlgj.ui.stote.StoreActivity;
import com.cq.xlgj.ui.stote.StoreServiceActivity;
import com.cq.xlgj.ui.user.ServiceActivity;
import com.cq.xlgj.widget.LevelDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Pushes: opened ones open a screen by url or type; a received type "6" shows the VIP prompt. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MyReceiverTest {

    @Test
    public void openedPushOpensScreenByUrlOrTypeAndReceivedSixPromptsVip() throws Exception {
        // This number is expected to land on the store screen, and the wait lets that screen
        // settle before the first check.
        Start s = new Start().start().login("13800000006").wait(300);
        assertEquals(StoreActivity.class, s.front().getClass());
        Constant c = Constant.INSTANCE;
        // The broadcast carries the app's package as both target and category, so only the app's
        // own receiver gets it; the JSON payload goes in the push library's extra.
        s.app.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_RECEIVED").addCategory(s.app.getPackageName())
                .setPackage(s.app.getPackageName()).putExtra("cn.jpush.android.EXTRA", "{\"type\":\"6\"}"));
        s.wait(100);
        assertEquals(LevelDialog.class, s.dialog().getClass());
        s.push("{\"url\":\"example.com/a\",\"type\":\"2\"}");
        assertEquals(WebActivity.class, s.front().getClass());
        assertEquals("http://example.com/a", s.front().getIntent().getStringExtra(c.getEXTRA_DATA()));
        s.back().push("{\"type\":\"2\",\"goodsId\":\"7\"}");
        assertEquals(ServiceActivity.class, s.front().getClass());
        assertEquals("7", s.front().getIntent().getStringExtra(c.getEXTRA_ID()));
        s.back().push("{\"type\":\"4\",\"customerServiceId\":\"1\"}");
        assertEquals(StoreServiceActivity.class, s.front().getClass());
        // An opened type 6 push and the unknown type 9 both leave the store screen in front.
        s.back().push("{\"type\":\"6\"}");
        assertEquals(StoreActivity.class, s.front().getClass());
        s.push("{\"type\":\"9\"}");
        assertEquals(StoreActivity.class, s.front().getClass());
    }
}
