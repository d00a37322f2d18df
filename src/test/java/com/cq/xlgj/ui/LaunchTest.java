/*
 * Checks the first launch: the splash screen gives way to the guide pages after a delay, and only
 * selecting the last guide page opens the login screen.
 */
package com.cq.xlgj.ui;

import com.cq.xlgj.Start;
import com.cq.xlgj.ui.user.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LaunchTest {

    @Test
    public void firstStartShowsSplashThenGuideThenLogin() throws Exception {
        Start s = new Start().start();
        assertEquals(SplashActivity.class, s.front().getClass());
        // The wait must outlast the splash delay before the guide can be in front.
        s.wait(3500);
        assertEquals(GuidePageActivity.class, s.front().getClass());
        // Page 0 keeps the guide open, while page 2 opens login.
        s.item("viewPager", 0);
        assertEquals(GuidePageActivity.class, s.front().getClass());
        s.item("viewPager", 2);
        assertEquals(LoginActivity.class, s.front().getClass());
        assertEquals("登录", s.text("tv_confirm"));
    }
}
