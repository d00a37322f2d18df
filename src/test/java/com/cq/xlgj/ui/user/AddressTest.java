/*
 * Goes from the mine tab into address management as a customer, then walks the new-address form
 * through each validation toast in the order the form checks them: name, phone, phone format,
 * area, then street address. After a valid address is saved as the default, it checks the list,
 * the backend default flags, an edit, and a delete made from the edit page. The toast() helper
 * waits for each message, so steps need no fixed waits.
 */
package com.cq.xlgj.ui.user;

import com.cq.xlgj.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import server.Backend;

import static com.cq.xlgj.ui.goods.GoodsListTest.rows;
import static com.cq.xlgj.ui.goods.GoodsListTest.shop;
import static com.cq.xlgj.ui.user.LoginTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AddressTest {

    @Test
    public void addressFormChecksThenAddEditAndDelete() throws Exception {
        Start s = shop().click("tab_mine").wait(800).click("tv_setting").click("tv_addressManager").wait(500);
        assertEquals(AddressManagerActivity.class, s.front().getClass());
        assertEquals(2, rows(s, "recyclerView"));
        // Tapping a row here must not leave the management screen.
        s.item("recyclerView", 1);
        assertEquals(AddressManagerActivity.class, s.front().getClass());
        s.click("tv_titleBar_right").wait(300);
        assertEquals("新增地址", s.text("tv_titleBar_title"));
        s.click("tv_confirm");
        toast(s, "请输入收货人姓名");
        s.type("edit_name", "王五").click("tv_confirm");
        toast(s, "请输入收货人电话");
        s.type("edit_phone", "12345").click("tv_confirm");
        toast(s, "请输入正确的收货人电话");
        s.type("edit_phone", "13700000000").click("tv_confirm");
        toast(s, "请选择区域");
        // Confirming the area dialog without a change selects the first district.
        s.click("tv_area").dialog("OK");
        assertEquals("东城区", s.text("tv_area"));
        s.click("tv_confirm");
        toast(s, "请输入详细收货地址");
        // switch_default is turned on before saving, so the new address is expected to be the
        // default.
        s.type("edit_address", "王府井1号").click("switch_default").click("tv_confirm").wait(800);
        toast(s, "添加成功");
        assertEquals(AddressManagerActivity.class, s.front().getClass());
        assertEquals(3, rows(s, "recyclerView"));
        assertTrue(s.show().contains("[2] tv_name=王五 tv_phone=13700000000 tv_address=王府井1号 tv_default=默认地址"));
        // The old default at backend index 0 loses its flag, leaving one default.
        assertEquals("0", Backend.data.addresses.get(0).isDefault);
        s.itemclick("recyclerView", 2, "tv_edit").wait(300);
        assertEquals("编辑地址", s.text("tv_titleBar_title"));
        assertEquals("东城区", s.text("tv_area"));
        s.type("edit_address", "王府井2号").click("tv_confirm").wait(800);
        toast(s, "修改成功");
        // The edited address is at backend index 3 although it is row 2 on screen.
        assertEquals("王府井2号", Backend.data.addresses.get(3).receiverAddress);
        // Deleting is done from the edit page's title-bar button and a confirmed dialog, after
        // which the list returns to 2 rows.
        s.itemclick("recyclerView", 2, "tv_edit").wait(300).click("tv_titleBar_right").dialog("positive").wait(800);
        toast(s, "删除成功");
        assertEquals(2, rows(s, "recyclerView"));
    }
}
