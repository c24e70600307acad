package com.zalvodex.app.select;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalvodex.app.AppFlow;
import com.zalvodex.app.R;
import com.zalvodex.stub.StubServers;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

/** The pickers a bill opens (goods, a control's value, a saved bill) and what comes back into the bill. */
@RunWith(RobolectricTestRunner.class)
public class PickerJobTest {

    @BeforeClass
    public static void servers() {
        AppFlow.startServers();
    }

    /** 销售单据 tile → search screen → 新增 → a new 销售单. */
    static Activity openBill() {
        Activity main = AppFlow.signIn();
        AppFlow.clickText(main, "销售单据");
        Activity search = AppFlow.next(main, 10000);
        AppFlow.clickText(search, "新增");
        Activity bill = AppFlow.next(search, 10000);
        // a new bill picks goods once its default client is in
        assertTrue(AppFlow.waitFor(10000, () -> {
            View client = AppFlow.findText(bill.getWindow().getDecorView(), "客户 *");
            return client != null && text((View) client.getParent(), R.id.billcontrolitem_content).length() > 0;
        }));
        return bill;
    }

    /** Hands the picker's result to the bill that started it, as Android would on finish. */
    static void back(Activity bill, Activity picker) {
        assertTrue(picker.isFinishing());
        shadowOf(bill).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** 选货 → GoodSelectActivity; types the text in its search box and taps the good named name once it loaded. */
    static Activity pick(Activity bill, String typed, String name) {
        AppFlow.clickText(bill, "选货");
        Activity picker = AppFlow.next(bill, 10000);
        View list = picker.findViewById(R.id.search_result_content);
        assertTrue(AppFlow.waitFor(10000, () -> AppFlow.findText(list, "已经是最后一页") != null));
        ((EditText) picker.findViewById(R.id.txt_content)).setText(typed);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(AppFlow.waitFor(10000, () -> AppFlow.findText(picker.getWindow().getDecorView(), "名称:" + name) != null));
        AppFlow.clickText(picker, "名称:" + name);
        assertTrue(AppFlow.waitFor(10000, () -> picker.findViewById(R.id.select_over).getVisibility() == View.VISIBLE));
        return picker;
    }

    @Test
    public void pickedGoodsComeBackWithQuantityAndPrice() {
        Activity bill = openBill();
        Activity picker = pick(bill, "矿泉", "矿泉水550ml");
        assertEquals("已选1种，数量1", text(picker.getWindow().getDecorView(), R.id.all_qty));

        picker.findViewById(R.id.shoping_cart).performClick();
        View cart = picker.getWindow().getDecorView();
        assertTrue(AppFlow.waitFor(5000, () -> cart.findViewById(R.id.num_add) != null));
        View add = cart.findViewById(R.id.num_add);
        add.performClick();
        add.performClick();
        assertEquals("单价：1.5", text(picker.getWindow().getDecorView(), R.id.price));
        AppFlow.clickText(picker, "确定");
        back(bill, picker);

        assertTrue(AppFlow.waitFor(10000, () -> AppFlow.findText(bill.getWindow().getDecorView(), "商品:矿泉水550ml") != null));
        assertEquals("3", text(bill.getWindow().getDecorView(), R.id.num_item_edit));
        assertNotNull(AppFlow.findText(bill.getWindow().getDecorView(), "单价:1.5"));
        assertEquals("金额：4.5", text(bill.getWindow().getDecorView(), R.id.bill_total_amt));
    }

    /** Rule: the price is the first non-zero price in the order the server gives (批发价, then 零售价). */
    @Test
    public void priceSkipsAZeroPriceOfTheOrder() {
        JsonObject good = new JsonObject();
        good.addProperty("goodId", 920001);
        good.addProperty("goodCode", "SPZ01");
        good.addProperty("goodName", "零批发测试水");
        good.addProperty("unitId", "瓶");
        good.addProperty("unitName", "瓶");
        good.addProperty("retailPrice", 4.0);
        good.addProperty("wholesalePrice", 0.0);
        good.addProperty("costPrice", 1.0);
        if (StubServers.erpRows("goods").stream().noneMatch(g -> g.get("goodId").getAsLong() == 920001)) {
            StubServers.erpAdd("goods", good);
            JsonObject unit = new JsonObject();
            unit.addProperty("goodId", 920001);
            unit.addProperty("unitId", "瓶");
            unit.addProperty("unitName", "瓶");
            unit.addProperty("rate", 1);
            StubServers.erpAdd("units", unit);
        }
        Activity bill = openBill();
        Activity picker = pick(bill, "零批发", "零批发测试水");
        AppFlow.clickText(picker, "确定");
        back(bill, picker);

        assertTrue(AppFlow.waitFor(10000, () -> AppFlow.findText(bill.getWindow().getDecorView(), "商品:零批发测试水") != null));
        assertNotNull(AppFlow.findText(bill.getWindow().getDecorView(), "单价:4"));
    }

    /** Rule: a picked good stays picked, with its quantity, when another search comes and goes. */
    @Test
    public void pickedGoodKeepsItsQuantityAcrossSearches() {
        Activity bill = openBill();
        Activity picker = pick(bill, "矿泉", "矿泉水550ml");
        picker.findViewById(R.id.shoping_cart).performClick();
        View cart = picker.getWindow().getDecorView();
        assertTrue(AppFlow.waitFor(5000, () -> cart.findViewById(R.id.num_add) != null));
        cart.findViewById(R.id.num_add).performClick();
        picker.findViewById(R.id.shoping_cart).performClick();

        EditText box = picker.findViewById(R.id.txt_content);
        box.setText("绿茶");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(AppFlow.waitFor(10000, () -> AppFlow.findText(cart, "名称:绿茶500ml") != null));
        box.setText("矿泉");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(AppFlow.waitFor(10000, () -> AppFlow.findText(cart, "名称:矿泉水550ml") != null));
        assertEquals("已选1种，数量2", text(cart, R.id.all_qty));
        AppFlow.clickText(picker, "确定");
        back(bill, picker);

        assertTrue(AppFlow.waitFor(10000, () -> AppFlow.findText(bill.getWindow().getDecorView(), "商品:矿泉水550ml") != null));
        assertEquals("2", text(bill.getWindow().getDecorView(), R.id.num_item_edit));
    }

    @Test
    public void controlValuePickedComesBack() {
        Activity bill = openBill();
        View emp = (View) AppFlow.findText(bill.getWindow().getDecorView(), "业务员").getParent();
        emp.findViewById(R.id.billcontrolitem_select).performClick();
        Activity select = AppFlow.next(bill, 10000);
        assertEquals("业务员选择", text(select.getWindow().getDecorView(), R.id.title_Content));
        assertTrue(AppFlow.waitFor(10000, () -> AppFlow.findText(select.getWindow().getDecorView(), "姓名:王经理") != null));

        EditText name = select.findViewById(R.id.billcontrolitem_content);
        name.requestFocus();
        name.setText("赵");
        select.findViewById(R.id.select_btnSelect).performClick();
        assertTrue(AppFlow.waitFor(10000, () -> AppFlow.findText(select.getWindow().getDecorView(), "姓名:赵业务") != null
                && AppFlow.findText(select.getWindow().getDecorView(), "姓名:王经理") == null));
        AppFlow.clickText(select, "姓名:赵业务");
        back(bill, select);
        assertTrue(AppFlow.waitFor(5000, () -> "赵业务".equals(text(emp, R.id.billcontrolitem_content))));
    }

    @Test
    public void billPickedInBillSelectIsLoaded() {
        long id = 920100 + System.currentTimeMillis() % 1000;
        JsonObject saved = new JsonObject();
        saved.addProperty("billId", id);
        saved.addProperty("billCode", "SEL" + id);
        saved.addProperty("billDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA).format(new Date()));
        saved.addProperty("clientId", 1);
        saved.addProperty("clientName", "东方便利店");
        saved.addProperty("storeId", "01");
        saved.addProperty("storeName", "总仓");
        saved.addProperty("totalAmt", 35.0);
        saved.addProperty("checkState", "0");
        StubServers.erpAdd("SaleBill", saved);
        JsonObject line = new JsonObject();
        line.addProperty("detailId", id);
        line.addProperty("billId", id);
        line.addProperty("serial", 1);
        line.addProperty("goodId", 2);
        line.addProperty("goodName", "绿茶500ml");
        line.addProperty("unitId", "瓶");
        line.addProperty("unitName", "瓶");
        line.addProperty("qty", 10);
        line.addProperty("price", 3.5);
        line.addProperty("disc", 100);
        line.addProperty("discPrice", 3.5);
        line.addProperty("amt", 35.0);
        StubServers.erpAdd("SaleBillDetail", line);

        Activity bill = openBill();
        AppFlow.clickText(bill, "选单");
        Activity select = AppFlow.next(bill, 10000);
        // the first search (today's bills) folds the filters away; 展开 brings them back
        assertTrue(AppFlow.waitFor(10000, () -> select.findViewById(R.id.selectbill_spread).getVisibility() == View.VISIBLE));
        AppFlow.clickText(select, "展开");
        View condition = (View) AppFlow.findText(select.findViewById(R.id.selectbill_condition), "单号").getParent();
        EditText code = AppFlow.find(condition, EditText.class);
        code.requestFocus();
        code.setText("SEL" + id);
        select.findViewById(R.id.selectbill_btnSelect).performClick();
        assertTrue(AppFlow.waitFor(10000, () -> AppFlow.findText(select.getWindow().getDecorView(), "单号:SEL" + id) != null));
        AppFlow.clickText(select, "单号:SEL" + id);
        back(bill, select);

        assertTrue(AppFlow.waitFor(10000, () -> AppFlow.findText(bill.getWindow().getDecorView(), "商品:绿茶500ml") != null));
        assertNotNull(AppFlow.findText(bill.getWindow().getDecorView(), "SEL" + id));
        assertEquals("10", text(bill.getWindow().getDecorView(), R.id.num_item_edit));
    }
}
