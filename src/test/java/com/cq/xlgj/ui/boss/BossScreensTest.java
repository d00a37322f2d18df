/*
 * Exercises the screen each staff role lands on after login, against the in-process Backend test
 * data. Tests log in with different phone numbers, check the front activity, then drive its list
 * through the shared helpers: rows counts adapter items, toast reads the latest toast, and
 * dialogShows searches the open dialog's views for a text. Some tests change Backend.data before
 * logging in, adding an order or an update record, so the screen under test loads it. version()
 * appends that record, and its isUpgrade flag selects the optional or the forced update dialog.
 */
package com.cq.xlgj.ui.boss;

import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cq.xlgj.Start;
import com.cq.xlgj.ui.common.WebActivity;
import com.cq.xlgj.ui.goods.OrderDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import server.Backend;
import server.Data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** B1 reports, D1 deliveries, D2 arrival photos, F1 payment confirmation, X1 update check on these role screens. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BossScreensTest {

    /**
     * Reads the item count from the adapter behind the recyclerView of the front screen; it throws
     * if that lookup does not yield a RecyclerView with an adapter.
     */
    static int rows(Start s) {
        return ((RecyclerView) s.find("recyclerView")).getAdapter().getItemCount();
    }

    /**
     * Only the latest toast is compared, so a test expecting the same text twice must reset
     * ShadowToast in between, as the forced-update test does.
     */
    static void toast(String text) {
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** True when the open dialog shows a view with that text. */
    static boolean dialogShows(Start s, String text) {
        // A null dialog returns false before any window is read.
        return s.dialog() != null && shows(s.dialog().getWindow().getDecorView(), text);
    }

    /**
     * Depth-first search in which a view that is not VISIBLE cuts off its whole subtree, so text
     * inside a hidden container never counts. The match is on the whole text, not on a part of it.
     */
    static boolean shows(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return false;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    /**
     * Appends android version 2.6.9 to the backend list; the tests pass "1" and expect a cancel
     * button, or pass "0" and expect none.
     */
    static Data.Version version(String upgrade) {
        Data.Version v = new Data.Version();
        v.id = "9"; v.versionNo = "2.6.9"; v.updateType = "android"; v.filePath = "/apk/xlgj-2.6.9.apk"; v.describe = "新版本说明"; v.isUpgrade = upgrade;
        Backend.data.versions.add(v);
        return v;
    }

    @Test
    public void bossTileShowsReportSummedFromPaidOrders() throws Exception {
        Start s = new Start().start().login("13800000001").wait(300);
        assertEquals(FinancialStatementsActivity.class, s.front().getClass());
        assertNull(s.dialog());
        double sum = 0;
        int n = 0;
        for (Data.Order o : Backend.data.orders)
            if (o.shopId.equals("1") && Arrays.asList(3, 4, 5, 6, 7, 9).contains(o.orderStatus))
            {
                for (Data.Line l : o.lines) { sum += l.price * l.amount; n += l.amount; }
                sum += o.freight - o.usingIntegrals * Backend.data.convertRule;   // what the order charges
            }
        s.item("recyclerView", 0).wait(800);
        assertEquals(WebActivity.class, s.front().getClass());
        assertEquals("分店销售报表", s.text("tv_titleBar_title"));
        // The report is loaded as HTML data, so the row is read from the last loadDataWithBaseURL
        // call.
        String html = shadowOf((android.webkit.WebView) s.find("webView")).getLastLoadDataWithBaseURL().data;
        // %.2f writes the sum with two decimals, the format the money column is expected to use.
        assertTrue(html, html.contains(String.format("<td>北京东城店</td><td>%d</td><td>%.2f</td>", n, sum)));
        // Two backs leave the report and then raise the exit toast, which keeps the role screen in
        // front; a third back leaves no activity in front.
        s.back().back();
        toast("再次点击退出");
        assertEquals(FinancialStatementsActivity.class, s.front().getClass());
        s.back();
        assertNull(s.front());
    }

    @Test
    public void driverSearchesCallsReceiverAndOpensDetail() throws Exception {
        Start s = new Start().start().login("13800000002").wait(300);
        assertEquals(DriverActivity.class, s.front().getClass());
        // The driver starts with one delivery; a name that matches no one empties the list, and
        // the receiver's name brings it back.
        assertEquals(1, rows(s));
        s.type("edit_name", "无此人").click("tv_search").wait(500);
        assertEquals(0, rows(s));
        s.type("edit_name", "陈先生").click("tv_search").wait(500);
        assertEquals(1, rows(s));
        // answer() follows the first tap on the phone number, and only after the second tap is the
        // CALL intent expected in the captured output.
        s.itemclick("recyclerView", 0, "tv_receiverTel").answer().itemclick("recyclerView", 0, "tv_receiverTel");
        assertTrue(s.out.toString().contains("act=android.intent.action.CALL dat=tel:13800000003"));
        s.back().item("recyclerView", 0).wait(800);
        assertEquals(OrderDetailActivity.class, s.front().getClass());
        assertEquals("提交照片", s.text("tv_confirm"));
        assertEquals(UploadPhotoActivity.class, s.click("tv_confirm").front().getClass());
    }

    @Test
    public void driverUploadsUpToFivePhotosAndReportsArrival() throws Exception {
        Start s = new Start().start().login("13800000002").wait(300);
        s.itemclick("recyclerView", 0, "tv_button").wait(300);
        assertEquals(UploadPhotoActivity.class, s.front().getClass());
        // Confirming with no photos only raises a toast; backing out of the first pick gives the
        // permission toast, and answer() lets the next pick go ahead.
        s.click("tv_confirm");
        toast("请先上传图片");
        s.item("recyclerView", 0).back();
        toast("请选授权访问文件权限");
        s.item("recyclerView", 0).answer();
        File dir = Files.createTempDirectory("photos").toFile();
        // Each file has its own content; picks after the first tap slot i, and answer() passes the
        // file's path.
        for (int i = 0; i < 5; i++) {
            File f = new File(dir, "p" + i + ".png");
            Files.write(f.toPath(), ("photo " + i).getBytes(StandardCharsets.UTF_8));
            if (i > 0) s.item("recyclerView", i);
            s.answer(f.getPath()).wait(800);
        }
        assertEquals(5, rows(s));
        s.click("tv_confirm").wait(800);
        assertEquals(DriverActivity.class, s.front().getClass());
        // After the upload the order leaves the driver's list, reaches status 6 and holds five
        // comma-separated picture paths.
        assertEquals(0, rows(s));
        Data.Order o = Backend.data.order("105");
        assertEquals(6, o.orderStatus);
        String[] paths = o.deliveryPictures.split(",");
        assertEquals(5, paths.length);
        // The stored path is relative, so it is fetched from the harness base URL; its bytes must
        // be those of the last file written, photo 4.
        try (InputStream in = new URL(s.base + paths[0]).openStream()) {   // newest first
            assertArrayEquals("photo 4".getBytes(StandardCharsets.UTF_8), read(in));
        }
    }

    /**
     * Copies one byte at a time until read() returns -1. The caller closes the stream.
     */
    static byte[] read(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
        for (int c; (c = in.read()) >= 0; ) b.write(c);
        return b.toByteArray();
    }

    @Test
    public void financeConfirmsPaymentFromListAndDetail() throws Exception {
        Start s = new Start().start();
        // Order 903 is a paid status 3 order for another receiver, so the finance list is expected
        // to show two rows, and searching for that receiver leaves one.
        Data.Order o = new Data.Order(), paid = Backend.data.order("103");
        o.orderId = "903"; o.code = "XL20250311903"; o.userId = "3"; o.shopId = "1"; o.orderStatus = 3; o.createDate = "2025-03-11 09:00:00";
        o.payDate = "2025-03-11 10:00:00"; o.payType = 1; o.receiverName = "王女士"; o.receiverTel = "13900000009"; o.receiverAddress = "东城区1号";
        // The lines list is shared with order 103 by reference, not copied.
        o.lines = paid.lines;
        Backend.data.orders.add(o);
        s.login("13800000004").wait(300);
        assertEquals(FinancialActivity.class, s.front().getClass());
        assertNull(s.dialog());
        assertEquals(2, rows(s));
        s.type("edit_name", "王女士").click("tv_search").wait(500);
        assertEquals(1, rows(s));
        s.itemclick("recyclerView", 0, "tv_button");
        assertTrue(dialogShows(s, "确认已收款么?"));
        // The first confirm dialog is dismissed with negative; the second is accepted with
        // positive, which moves order 903 to status 4.
        s.dialog("negative").itemclick("recyclerView", 0, "tv_button").dialog("positive").wait(500);
        assertEquals(4, o.orderStatus);
        toast("确认成功");
        // An empty search lists the order that is still unconfirmed, and its detail screen offers
        // the confirm-payment button.
        s.type("edit_name", "").click("tv_search").wait(500);
        assertEquals(1, rows(s));
        s.item("recyclerView", 0).wait(800);
        assertEquals(OrderDetailActivity.class, s.front().getClass());
        assertEquals("确认收款", s.text("tv_confirm"));
        s.click("tv_confirm").dialog("positive").wait(800);
        assertEquals(4, paid.orderStatus);
        assertEquals(FinancialActivity.class, s.front().getClass());
    }

    @Test
    public void optionalUpdateDownloadsPackageFromServerToInstaller() throws Exception {
        Start s = new Start().start();
        // The record is added before login so that the update check at login finds it.
        Data.Version v = version("1");
        s.login("13800000001").wait(300);
        assertTrue(dialogShows(s, "新版本说明"));
        assertTrue(dialogShows(s, "取消"));
        s.dialog("下载");
        assertTrue(dialogShows(s, "文件存储权限"));
        // After the storage prompt is accepted and answered, the output should hold an installer
        // VIEW intent with a content URI and the APK mime type.
        s.dialog("positive").answer().wait(1500);
        assertTrue(s.out.toString(), s.out.toString().contains("act=android.intent.action.VIEW dat=content://com.cq.xlgj.libFileProvider/"));
        assertTrue(s.out.toString().contains("typ=application/vnd.android.package-archive"));
        // The download's file name is the hashCode of the full download URL plus .apk in the
        // public Downloads directory.
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), (s.base + v.filePath).hashCode() + ".apk");
        assertEquals("xlgj android 2.6.9", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void forcedUpdateHasNoCancelAndNeedsStoragePermission() throws Exception {
        Start s = new Start().start();
        version("0");
        s.login("13800000002").wait(300);
        assertTrue(dialogShows(s, "新版本说明"));
        // A forced update shows no cancel text, and back leaves its dialog open.
        assertFalse(dialogShows(s, "取消"));
        s.back();
        assertTrue(dialogShows(s, "新版本说明"));
        // Declining the prompt, or accepting it and then backing out, both end in the
        // missing-permission toast; the reset makes the second check see a new toast.
        s.dialog("下载").dialog("negative");
        toast("缺少权限，不能继续使用");
        ShadowToast.reset();
        s.dialog("下载").dialog("positive").back();
        toast("缺少权限，不能继续使用");
    }
}
