/*
 * Tests the pickers a new bill opens and what each sends back. A test opens a bill with
 * AppFlow.newBill, moves to a picker activity and chooses there. back then passes the finished
 * picker's result to the bill, and the bill's rows, quantities, prices and fields are checked.
 * pick covers the goods picker's load, search and first tap. The bill-select test seeds its saved
 * bill through BillSearchJobTest.seed.
 */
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

import java.time.Duration;

/** The pickers a bill opens (goods, a control's value, a saved bill) and what comes back into the bill. */
@RunWith(RobolectricTestRunner.class)
public class PickerJobTest {

    @BeforeClass
    public static void servers() {
        AppFlow.startServers();
    }

    /** Hands the picker's result to the bill that started it, as Android would on finish. */
    static void back(Activity bill, Activity picker) {
        // The picker must already be finishing, so a picker that did not close fails here rather
        // than later.
        assertTrue(picker.isFinishing());
        // The picker's own intent serves as the request, paired with the result code and data it
        // set.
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
        // The first page must load to its end before typing, so the typed search is not mixed with
        // the initial load.
        assertTrue(AppFlow.waitFor(10000, () -> AppFlow.findText(list, "已经是最后一页") != null));
        ((EditText) picker.findViewById(R.id.txt_content)).setText(typed);
        // Advancing the main looper 600 ms runs tasks the text change posted with a delay before
        // the wait starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(AppFlow.waitFor(10000, () -> AppFlow.findText(picker.getWindow().getDecorView(), "名称:" + name) != null));
        AppFlow.clickText(picker, "名称:" + name);
        // select_over appears once a good is picked.
        assertTrue(AppFlow.waitFor(10000, () -> picker.findViewById(R.id.select_over).getVisibility() == View.VISIBLE));
        return picker;
    }

    @Test
    public void pickedGoodsComeBackWithQuantityAndPrice() {
        Activity bill = AppFlow.newBill()[1];
        Activity picker = pick(bill, "矿泉", "矿泉水550ml");
        assertEquals("已选1种，数量1", text(picker.getWindow().getDecorView(), R.id.all_qty));

        picker.findViewById(R.id.shoping_cart).performClick();
        View cart = picker.getWindow().getDecorView();
        assertTrue(AppFlow.waitFor(5000, () -> cart.findViewById(R.id.num_add) != null));
        View add = cart.findViewById(R.id.num_add);
        add.performClick();
        // Two taps take the quantity from 1 to 3; at 1.5 that gives 3 × 1.5 = 4.5, the bill total
        // checked below.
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
        // With wholesale 0 and retail 4.0, the rule must skip the zero price and give 4.
        good.addProperty("wholesalePrice", 0.0);
        good.addProperty("costPrice", 1.0);
        // The shared server may already hold this good from an earlier run of the test, so the
        // good and its unit are added only once, keyed by goodId 920001.
        if (StubServers.erpRows("goods").stream().noneMatch(g -> g.get("goodId").getAsLong() == 920001)) {
            StubServers.erpAdd("goods", good);
            JsonObject unit = new JsonObject();
            unit.addProperty("goodId", 920001);
            unit.addProperty("unitId", "瓶");
            unit.addProperty("unitName", "瓶");
            unit.addProperty("rate", 1);
            StubServers.erpAdd("units", unit);
        }
        Activity bill = AppFlow.newBill()[1];
        Activity picker = pick(bill, "零批发", "零批发测试水");
        AppFlow.clickText(picker, "确定");
        back(bill, picker);

        assertTrue(AppFlow.waitFor(10000, () -> AppFlow.findText(bill.getWindow().getDecorView(), "商品:零批发测试水") != null));
        assertNotNull(AppFlow.findText(bill.getWindow().getDecorView(), "单价:4"));
    }

    /** Rule: a picked good stays picked, with its quantity, when another search comes and goes. */
    @Test
    public void pickedGoodKeepsItsQuantityAcrossSearches() {
        Activity bill = AppFlow.newBill()[1];
        Activity picker = pick(bill, "矿泉", "矿泉水550ml");
        picker.findViewById(R.id.shoping_cart).performClick();
        View cart = picker.getWindow().getDecorView();
        assertTrue(AppFlow.waitFor(5000, () -> cart.findViewById(R.id.num_add) != null));
        // One tap takes the quantity from 1 to 2; the second tap on the cart closes it again.
        cart.findViewById(R.id.num_add).performClick();
        picker.findViewById(R.id.shoping_cart).performClick();

        EditText box = picker.findViewById(R.id.txt_content);
        // A search for a different good replaces the list, and searching 矿泉 brings the picked good
        // back.
        box.setText("绿茶");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(AppFlow.waitFor(10000, () -> AppFlow.findText(cart, "名称:绿茶500ml") != null));
        box.setText("矿泉");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(AppFlow.waitFor(10000, () -> AppFlow.findText(cart, "名称:矿泉水550ml") != null));
        // After both searches the pick must still count one kind with quantity 2.
        assertEquals("已选1种，数量2", text(cart, R.id.all_qty));
        AppFlow.clickText(picker, "确定");
        back(bill, picker);

        assertTrue(AppFlow.waitFor(10000, () -> AppFlow.findText(bill.getWindow().getDecorView(), "商品:矿泉水550ml") != null));
        assertEquals("2", text(bill.getWindow().getDecorView(), R.id.num_item_edit));
    }

    @Test
    public void controlValuePickedComesBack() {
        Activity bill = AppFlow.newBill()[1];
        // The label's parent is the row that holds the control's select button.
        View emp = (View) AppFlow.findText(bill.getWindow().getDecorView(), "业务员").getParent();
        emp.findViewById(R.id.billcontrolitem_select).performClick();
        Activity select = AppFlow.next(bill, 10000);
        assertEquals("业务员选择", text(select.getWindow().getDecorView(), R.id.title_Content));
        assertTrue(AppFlow.waitFor(10000, () -> AppFlow.findText(select.getWindow().getDecorView(), "姓名:王经理") != null));

        EditText name = select.findViewById(R.id.billcontrolitem_content);
        name.requestFocus();
        name.setText("赵");
        select.findViewById(R.id.select_btnSelect).performClick();
        // The wait needs 赵业务 shown and 王经理 gone, so the list must be filtered and not just
        // extended.
        assertTrue(AppFlow.waitFor(10000, () -> AppFlow.findText(select.getWindow().getDecorView(), "姓名:赵业务") != null
                && AppFlow.findText(select.getWindow().getDecorView(), "姓名:王经理") == null));
        AppFlow.clickText(select, "姓名:赵业务");
        back(bill, select);
        assertTrue(AppFlow.waitFor(5000, () -> "赵业务".equals(text(emp, R.id.billcontrolitem_content))));
    }

    @Test
    public void billPickedInBillSelectIsLoaded() {
        // The seeded bill has one line of 6, which the bill must load as its quantity.
        String saved = BillSearchJobTest.seed("SEL", BillSearchJobTest.today(), 1, "东方便利店"); // 6 矿泉水550ml
        Activity bill = AppFlow.newBill()[1];
        AppFlow.clickText(bill, "选单");
        Activity select = AppFlow.next(bill, 10000);
        // the first search (today's bills) folds the filters away; 展开 brings them back
        assertTrue(AppFlow.waitFor(10000, () -> select.findViewById(R.id.selectbill_spread).getVisibility() == View.VISIBLE));
        AppFlow.clickText(select, "展开");
        // The parent of the 单号 label is the condition row whose EditText takes the code.
        View condition = (View) AppFlow.findText(select.findViewById(R.id.selectbill_condition), "单号").getParent();
        EditText code = AppFlow.find(condition, EditText.class);
        code.requestFocus();
        code.setText(saved);
        select.findViewById(R.id.selectbill_btnSelect).performClick();
        assertTrue(AppFlow.waitFor(10000, () -> AppFlow.findText(select.getWindow().getDecorView(), "单号:" + saved) != null));
        AppFlow.clickText(select, "单号:" + saved);
        back(bill, select);

        assertTrue(AppFlow.waitFor(10000, () -> AppFlow.findText(bill.getWindow().getDecorView(), "商品:矿泉水550ml") != null));
        assertNotNull(AppFlow.findText(bill.getWindow().getDecorView(), saved));
        assertEquals("6", text(bill.getWindow().getDecorView(), R.id.num_item_edit));
    }
}
