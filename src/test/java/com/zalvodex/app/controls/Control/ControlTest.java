/*
 * Builds bill-header form controls the way a bill screen would, each into a vertical LinearLayout
 * that is the content of a bare AppCompatActivity, and drives them by value, by a picked row, by
 * touch and through dialog buttons. Each test gets a fresh activity and form from the @Before
 * method, so no control or view carries over between tests. Work queued on the main looper runs
 * only when idle() is called, so tests call it before reading text a control shows or values it
 * passes on. The same file also checks a popup menu adapter's recycled rows, CircleBar measuring
 * and drawing, and SelectItem's text lookup.
 */
package com.zalvodex.app.controls.Control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.zalvodex.app.R;
import com.zalvodex.app.controls.ProgressBar.CircleBar;
import com.zalvodex.app.controls.SelectListView.SelectItem;
import com.zalvodex.app.controls.popupwindows.Popup;
import com.zalvodex.app.controls.popupwindows.PopupHandle;
import com.zalvodex.app.controls.popupwindows.PopupWindowAdapter;
import com.zalvodex.app.controls.popupwindows.PopupWindowMenu;
import com.zalvodex.app.core.BillItem;
import com.zalvodex.app.core.form.AppReportDetailed;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The form controls a bill's header is built from, made as BillActivity makes them. */
@RunWith(RobolectricTestRunner.class)
public class ControlTest {
    /**
     * Rebuilt before every test, so dialogs and toasts seen by one test come only from that test's
     * controls.
     */
    private AppCompatActivity activity;
    /**
     * The parent that every createItemView call adds its views into; tests find a control's inner
     * views through it, as with R.id.image_view.
     */
    private LinearLayout form;

    @Before
    public void form() {
        // setup() takes the activity through create, start and resume, so the form set below sits
        // in a live window where views can be touched and laid out.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        form = new LinearLayout(activity);
        form.setOrientation(LinearLayout.VERTICAL);
        activity.setContentView(form);
    }

    /**
     * Every item is made visible; tests then add only what a case needs, such as a default, a text
     * format, binding or a formula. The data type string decides how ControlEdit and ControlDate
     * turn values into text, as the first test shows.
     */
    private static BillItem item(long id, String label, String column, String dataType) {
        BillItem item = new BillItem();
        item.setId(id);
        item.setText(label);
        item.setColumnName(column);
        item.setDataType(dataType);
        item.setVisible(true);
        return item;
    }

    /**
     * Runs everything queued on the main looper up to now; without it, view text and listener
     * calls may not have happened yet when a test asserts on them.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void valueTextAndDefaultFollowTheDataType() throws Exception {
        BillItem amountItem = item(1, "金额", "amt", "Double");
        amountItem.setDefValue("1.5");
        ControlEdit amount = new ControlEdit(activity, amountItem, true);
        amount.createItemView(form);
        assertEquals(1.5, amount.getDefObject());
        amount.setValue(3);
        // setValue alone is not relied on to change the text; setText() is called so the shown
        // text is rebuilt from the value.
        amount.setText();
        idle();
        assertEquals("3.0", amount.getText());
        assertEquals("3.0", amount.getContentView().getText().toString());

        ControlEdit qty = new ControlEdit(activity, item(2, "数量", "qty", "Int"), true);
        qty.createItemView(form);
        qty.setText("");
        assertEquals("0", qty.getText());

        BillItem dateItem = item(3, "日期", "billDate", "DateTime");
        dateItem.setTextFormat("yyyy年MM月dd日");
        dateItem.setDefValue("ToDayTime");
        ControlDate date = new ControlDate(activity, dateItem, true);
        date.createItemView(form);
        assertTrue(date.getDefObject() instanceof Date);
        date.setValue(new SimpleDateFormat("yyyy-MM-dd").parse("2024-01-05"));
        date.setText();
        assertEquals("2024年01月05日", date.getText());
        date.setValue(null);
        date.setText();
        assertEquals("", date.getText());
    }

    @Test
    public void aPickedRowSetsValueAndTextAndReachesListenersAndBoundControls() {
        BillItem clientItem = item(4, "客户", "clientId", "Int");
        clientItem.setValueColumn("clientId");
        clientItem.setTextColumn("clientName");
        clientItem.setBind(true);
        clientItem.setCalculate(true);
        ControlCom client = new ControlCom(activity, clientItem, true);
        client.createItemView(form, null);

        BillItem phoneItem = item(5, "电话", "phone", "String");
        phoneItem.setControlSourceId(4L);
        phoneItem.setTypeId(4);
        phoneItem.setControlType("ControlEdit");
        ControlEdit phone = new ControlEdit(activity, phoneItem, true);
        phone.createItemView(form);

        BillItem discItem = item(6, "折扣", "disc", "Double");
        discItem.setControlCalculateId(4L);
        discItem.setCalculateFormula("[rate]*100");
        ControlEdit disc = new ControlEdit(activity, discItem, true);
        disc.createItemView(form);

        // All three controls get the same list instance; the test itself never adds to it.
        List<Control> controls = new ArrayList<>();
        client.setControls(controls);
        phone.setControls(controls);
        disc.setControls(controls);
        List<String> changes = new ArrayList<>();
        // Each change is recorded as "old->new"; the first pick reads "null->1" because the client
        // starts with no value.
        client.setValueChangeListener((control, oldValue, newValue) -> changes.add(oldValue + "->" + newValue));
        List<Control> calculated = new ArrayList<>();
        client.setOnCalculatorListener(calculated::add);

        Map<String, Object> row = new HashMap<>();
        row.put("clientId", 1L);
        row.put("clientName", "东方便利店");
        row.put("phone", "0755-10000001");
        // A single call must set value, text, the bound phone value, the change listener and the
        // calculator listener; idle() runs before any of these is checked.
        client.set(row, true);
        idle();
        assertEquals(1L, client.getValue());
        assertEquals("东方便利店", client.getText());
        assertEquals("东方便利店", client.getContentView().getText().toString());
        assertEquals("0755-10000001", phone.getValue());
        assertEquals(List.of("null->1"), changes);
        assertEquals(List.of(disc), calculated);

        // Setting the value the control already holds records no change, so the list stays at one
        // entry; clearing to null then records "1->null".
        client.setValue(client.getValue());
        assertEquals(1, changes.size());
        client.setValue(null);
        assertEquals(List.of("null->1", "1->null"), changes);
        assertNull(client.getValue());
    }

    @Test
    public void theDatePickerWritesThePickedDateBack() throws Exception {
        BillItem dateItem = item(3, "日期", "billDate", "DateTime");
        ControlDate date = new ControlDate(activity, dateItem, true);
        date.createItemView(form);
        date.setValue(new SimpleDateFormat("yyyy-MM-dd").parse("2024-01-05"));
        date.setText();

        View field = date.getContentView();
        long now = SystemClock.uptimeMillis();
        // obtain takes down time, event time, action, x, y and meta state; a down and then an up
        // 50 ms later at (1,1) make one tap on the field.
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        field.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());

        List<NumberPicker> wheels = new ArrayList<>();
        // Walks the whole dialog window, so the wheel order depends only on the picker's layout,
        // not on how deeply each wheel is nested.
        collect(picker.getWindow().getDecorView(), wheels);
        assertEquals(2024, wheels.get(0).getValue());
        assertEquals(5, wheels.get(2).getValue());
        scroll(wheels.get(1), 3);
        scroll(wheels.get(2), 31);
        // idle() follows the click so the date written back by the dialog has reached the control
        // before it is read.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("2024-03-31", new SimpleDateFormat("yyyy-MM-dd").format(date.getDate()));
        assertEquals("2024-03-31", date.getText());
    }

    @Test
    public void anImageAddedInEditModeGoesBeforeTheAddTile() {
        ControlImage images = new ControlImage(activity, item(7, "照片", "photo", "String"), true);
        images.createItemView(form, null);
        images.setEditMode(true);
        Bitmap photo = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        images.addImage(photo);
        idle();
        assertEquals(2, images.getVector().size());
        assertSame(photo, images.getVector().get(0));
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void aRecycledMenuRowReportsItsNewPosition() {
        List<Popup> popups = List.of(new Popup("用户信息", 0), new Popup("修改密码", 0));
        List<PopupHandle> clicks = new ArrayList<>();
        PopupWindowAdapter adapter = new PopupWindowAdapter(activity, popups);
        adapter.setView(new PopupWindowMenu(activity) {
            @Override
            public void PopupClicked(PopupHandle popupHandle) {
                clicks.add(popupHandle);
            }
        });
        View row = adapter.getView(0, null, form);
        adapter.getView(1, row, form).performClick();
        assertEquals(Integer.valueOf(1), clicks.get(0).getPosition());
        assertSame(popups.get(1), clicks.get(0).getPopup());
    }

    @Test
    public void aWrapContentCircleBarTakesTheRingSize() {
        CircleBar bar = new CircleBar(activity).setmRadius(50);
        bar.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.AT_MOST));
        assertEquals(115, bar.getMeasuredWidth());
        assertEquals(115, bar.getMeasuredHeight());
        bar.measure(View.MeasureSpec.makeMeasureSpec(36, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(36, View.MeasureSpec.EXACTLY));
        assertEquals(36, bar.getMeasuredWidth());
    }

    @Test
    public void switchingToEditModeShowsTheAddTile() {
        ControlImage images = new ControlImage(activity, item(7, "照片", "photo", "String"), true);
        images.createItemView(form, null);
        images.setEditMode(true);
        RecyclerView list = form.findViewById(R.id.image_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 100);
        assertEquals(1, list.getChildCount());
    }

    @Test
    public void aBarKeepsItsOwnDefaultRadiusWhenAWiderBarIsMeasured() {
        CircleBar small = new CircleBar(activity);
        small.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        small.layout(0, 0, 200, 200);
        new CircleBar(activity).measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        small.draw(canvas);
        // ShadowLegacyCanvas records draw calls instead of painting pixels, so index 0 is the
        // first circle the bar drew.
        assertEquals(78f, ((ShadowLegacyCanvas) Shadow.extract(canvas)).getDrawnCircle(0).radius, 0f);
    }

    @Test
    public void aFrontColourSetAfterConstructionIsDrawn() {
        CircleBar bar = new CircleBar(activity).setmCurProgress(100).setmFrontColor(Color.RED);
        bar.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 200, 200);
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        bar.draw(canvas);
        assertEquals(Color.RED, ((ShadowLegacyCanvas) Shadow.extract(canvas)).getDrawnArc(0).paint.getColor());
    }

    @Test
    public void anObjectSetOnAnItemWithoutValueColumnStillSetsTheText() {
        AppReportDetailed report = new AppReportDetailed();
        report.setName("销售日报");
        SelectItem<AppReportDetailed> item = new SelectItem<>();
        item.setTextColumn("name");
        item.set(report);
        assertEquals("销售日报", item.getText());
    }

    private static void collect(View view, List<NumberPicker> wheels) {
        // Depth first, children in index order, so wheels come out in the order the layout holds
        // them.
        if (view instanceof NumberPicker) wheels.add((NumberPicker) view);
        else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), wheels);
        }
    }

    /** A wheel scrolled to value ends in NumberPicker's own setValueInternal(value, notify). */
    private static void scroll(NumberPicker wheel, int value) throws Exception {
        // The method is private in NumberPicker, so setAccessible is needed. Passing true makes
        // the picker notify its value-change listener, as a scroll by hand would.
        Method set = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        set.setAccessible(true);
        set.invoke(wheel, value, true);
    }
}
