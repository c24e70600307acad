/*
 * Covers the attendance and visit features from the main screen. These are check-in inside and
 * outside the fence, the records list and its Excel export, the check-in settings, a visit with a
 * camera photo, the day's trail on the map, and a custom date range of records. Position comes
 * from Robolectric's LocationManager shadow through at, which tests call before opening a screen
 * that reads position. Results are checked both on screen and in StubServers' SignRecord rows and
 * sign settings. Tests count rows before acting instead of assuming an empty table.
 */
package com.zalvodex.app.Feature.Sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.JsonObject;
import com.zalvodex.app.AppFlow;
import com.zalvodex.app.R;
import com.zalvodex.stub.StubServers;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Check-in, its records and export, visits, the trail and the check-in settings, from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SignJobTest {

    @BeforeClass
    public static void servers() {
        AppFlow.startServers();
    }

    /** The device's position, as Android's LocationManager reports it (the configured place is 22.5431,114.0579). */
    static void at(double lat, double lng) {
        // Works on the application's LocationManager, so the position applies to any activity that
        // asks for GPS.
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        // A 10 m accuracy and the current time are set along with the coordinates.
        l.setAccuracy(10);
        l.setTime(System.currentTimeMillis());
        // The provider is enabled before the location is simulated, so listeners registered for
        // GPS receive it.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(l);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String str(JsonObject row, String name) {
        // Returns null for a missing or JSON-null column instead of throwing, so assertEquals can
        // report the difference.
        return row.has(name) && !row.get(name).isJsonNull() ? row.get(name).getAsString() : null;
    }

    @Test
    public void checkInInsideTheFenceIsRecordedListedAndExported() throws Exception {
        at(22.5440, 114.0580); // about 100 m from the place
        Activity main = AppFlow.signIn();
        AppFlow.clickText(main, "考勤打卡");
        Activity check = AppFlow.next(main, 10000);
        // check_text leaves 定位中 once a position has been taken.
        assertTrue(AppFlow.waitFor(10000, () -> !text(check, R.id.check_text).equals("定位中")));
        // Counts the SignRecord rows first, since rows from other tests may already be there.
        int before = StubServers.erpRows("SignRecord").size();
        check.findViewById(R.id.check_confirm).performClick();
        assertTrue(AppFlow.waitFor(10000, () -> "打卡成功！".equals(AppFlow.toast())));
        List<JsonObject> rows = StubServers.erpRows("SignRecord");
        assertEquals(before + 1, rows.size());
        // The new record is taken as the last row appended.
        JsonObject record = rows.get(rows.size() - 1);
        assertEquals(0, record.get("type").getAsInt()); // SignMode.Check
        assertEquals("001", str(record, "userId"));
        // Compared within 1e-9, the stored latitude must be the device's latitude set by at,
        // unrounded.
        assertEquals(22.544, record.get("latitude").getAsDouble(), 1e-9);
        AppFlow.back(check, main);
        AppFlow.clickText(main, "考勤查询");
        Activity records = AppFlow.next(main, 10000);
        assertTrue(AppFlow.waitFor(10000, () -> AppFlow.findText(records.getWindow().getDecorView(), "用户：管理员") != null));
        records.findViewById(R.id.sign_export).performClick();
        // String.valueOf keeps the check from failing on a null toast. The toast's second line is
        // the path of the written file, which the next line opens with jxl.
        assertTrue(AppFlow.waitFor(10000, () -> String.valueOf(AppFlow.toast()).startsWith("导出Excel成功")));
        jxl.Workbook book = jxl.Workbook.getWorkbook(new File(AppFlow.toast().split("\n")[1]));
        // The cell at column 0, row index 1 of the first sheet must hold the user name 管理员.
        assertEquals("管理员", book.getSheet(0).getCell(0, 1).getContents());
    }

    @Test
    public void checkInOutsideTheFenceIsRefused() {
        at(22.5481, 114.0579); // about 555 m north of the place: the fence is 500 m
        Activity main = AppFlow.signIn();
        AppFlow.clickText(main, "考勤打卡");
        Activity check = AppFlow.next(main, 10000);
        // Outside the fence, check_text shows —— once the position is in.
        assertTrue(AppFlow.waitFor(10000, () -> text(check, R.id.check_text).equals("——")));
        int before = StubServers.erpRows("SignRecord").size();
        check.findViewById(R.id.check_confirm).performClick();
        // A fixed 2 s wait gives any response time to arrive before the negative assertions.
        AppFlow.waitFor(2000, null);
        assertNotEquals("打卡成功！", AppFlow.toast());
        // Neither the label nor the SignRecord count may change.
        assertEquals("——", text(check, R.id.check_text));
        assertEquals(before, StubServers.erpRows("SignRecord").size());
    }

    @Test
    public void configSetsThePlaceAndATime() {
        Activity config = AppFlow.open("我的", "考勤配置");
        at(22.5431, 114.0579); // the same place (other tests rely on it), now from the device's position
        config.findViewById(R.id.update).performClick();
        Dialog tip = ShadowDialog.getLatestDialog();
        // The update asks for confirmation in a tip dialog, and that same dialog's tip_text then
        // changes to 设置成功.
        tip.findViewById(R.id.tip_confirm).performClick();
        assertTrue(AppFlow.waitFor(10000, () -> ((TextView) tip.findViewById(R.id.tip_text)).getText().toString().trim().equals("设置成功")));
        // Coordinates are shown and stored with six decimals, comma-separated, with latitude
        // first.
        assertEquals("22.543100,114.057900", text(config, R.id.address));
        assertEquals("22.543100,114.057900", str(StubServers.signSet(), "address"));

        config.findViewById(R.id.check_in_layout).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Sets 08:30, which the screen shows zero-padded and the settings store as inTimeHourMorn
        // 8 and inTimeMinuteMorn 30.
        time.updateTime(8, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppFlow.waitFor(10000, () -> text(config, R.id.check_in_time).equals("08:30")));
        assertEquals(8, StubServers.signSet().get("inTimeHourMorn").getAsInt());
        assertEquals(30, StubServers.signSet().get("inTimeMinuteMorn").getAsInt());
    }

    @Test
    public void visitWithAPhotoIsRecordedAndItsPhotoUploaded() throws Exception {
        at(22.5440, 114.0580);
        Activity main = AppFlow.signIn();
        AppFlow.clickText(main, "拜访签到");
        Activity visit = AppFlow.next(main, 10000);
        View client = (View) AppFlow.findText(visit.getWindow().getDecorView(), "客户 *").getParent();
        client.findViewById(R.id.billcontrolitem_select).performClick();
        assertTrue(AppFlow.waitFor(10000, () -> ShadowDialog.getLatestDialog() != null));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.select_list_edit)).setText("西城");
        AppFlow.pickInList("名称:西城超市");
        // picking the client reloads its visits of today, which clears the photo controls: let it land first
        assertTrue(AppFlow.waitFor(10000, () -> ReflectionHelpers.getField(visit, "visitRecordList") != null));

        visit.findViewById(R.id.add_btn).performClick();
        // add_btn asks for a photo name, and confirming it starts the camera request.
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.input_text)).setText("visitphoto");
        name.findViewById(R.id.tip_confirm).performClick();
        // Robolectric records the camera start instead of running a camera, so the test takes the
        // request from the shadow and answers it itself.
        Intent camera = shadowOf(visit).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        // Writes an 8×8 blue PNG named visitphoto.png into the external cache dir, which is the
        // name typed above plus .png.
        try (OutputStream out = new FileOutputStream(new File(visit.getExternalCacheDir(), "visitphoto.png"))) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out); // what the camera writes to EXTRA_OUTPUT
        }
        // Answers RESULT_OK with no data Intent, after which the screen must show one photo row.
        shadowOf(visit).receiveResult(camera, Activity.RESULT_OK, null);
        ViewGroup photos = visit.findViewById(R.id.list_view);
        assertTrue(AppFlow.waitFor(5000, () -> photos.getChildCount() == 1));

        // The test waits for sign_text to become visible before confirming the visit.
        assertTrue(AppFlow.waitFor(10000, () -> visit.findViewById(R.id.sign_text).getVisibility() == View.VISIBLE));
        visit.findViewById(R.id.sign_confirm).performClick();
        // Success is the 上传图片成功 toast, and the current toast is the failure message.
        assertTrue(String.valueOf(AppFlow.toast()), AppFlow.waitFor(10000, () -> "上传图片成功".equals(AppFlow.toast())));
        JsonObject record = null;
        // Finds the record by its signPicture name and keeps the last match. type 1 is expected
        // here, against 0 for the check-in above.
        for (JsonObject r : StubServers.erpRows("SignRecord")) if ("visitphoto.png".equals(str(r, "signPicture"))) record = r;
        assertNotNull(record);
        assertEquals("西城超市", str(record, "clientName"));
        assertEquals(1, record.get("type").getAsInt());
        // The photo file itself must have reached StubServers' file store.
        assertTrue(StubServers.files().contains("visitphoto.png"));

        AppFlow.back(visit, main);
        AppFlow.clickText(main, "拜访查询");
        Activity records = AppFlow.next(main, 10000);
        assertTrue(AppFlow.waitFor(10000, () -> AppFlow.findText(records.getWindow().getDecorView(), "拜访客户：西城超市") != null));
        View row = AppFlow.findText(records.getWindow().getDecorView(), "拜访客户：西城超市");
        while (!(row.getParent() instanceof ListView)) row = (View) row.getParent();
        ListView list = (ListView) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
        Activity detail = AppFlow.next(records, 10000);
        ViewGroup images = detail.findViewById(R.id.image_view); // the record's photos, fetched from the ERP
        // The detail screen must end with one image child whose ImageView has a drawable.
        assertTrue(String.valueOf(AppFlow.toast()), AppFlow.waitFor(10000, () -> images.getChildCount() == 1
                && AppFlow.find(images.getChildAt(0), ImageView.class).getDrawable() != null));
    }

    @Test
    public void theTrailShowsTheDaysVisitPositions() {
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
        // Each triple is the time, latitude and longitude of a visit today by user 001.
        for (String[] sign : new String[][]{{"08:55:00", "22.5400", "114.0500"}, {"11:30:00", "22.5500", "114.0600"}}) {
            JsonObject r = new JsonObject(); // two visits of 管理员 today, as the ERP holds them (the trail shows visits)
            r.addProperty("userId", "001");
            r.addProperty("userName", "管理员");
            r.addProperty("type", 1);
            r.addProperty("signType", 0);
            // signDate is the day plus a time with milliseconds, and yearToDay is the bare day.
            r.addProperty("signDate", day + " " + sign[0] + ".000");
            r.addProperty("yearToDay", day);
            r.addProperty("latitude", Double.parseDouble(sign[1]));
            r.addProperty("longitude", Double.parseDouble(sign[2]));
            StubServers.erpAdd("SignRecord", r);
        }
        Activity main = AppFlow.signIn();
        AppFlow.clickText(main, "轨迹查询");
        Activity trail = AppFlow.next(main, 10000);
        BaiduMap map = ((MapView) trail.findViewById(R.id.mapView)).getMap();
        // Markers must cover both visit positions once positions rounds them to two decimals.
        assertTrue(AppFlow.waitFor(10000, () -> positions(map, MarkerOptions.class).containsAll(List.of("22.54,114.05", "22.55,114.06"))));
        AppFlow.clickText(trail, "查看轨迹"); // the same points joined by a line
        assertTrue(AppFlow.waitFor(10000, () -> positions(map, PolylineOptions.class).containsAll(List.of("22.54,114.05", "22.55,114.06"))));
    }

    /** 考勤查询's 自定义: turning the start date back and confirming lists the check-ins of that range. */
    @Test
    public void aCustomRangeListsItsCheckIns() {
        // The start is the 1st of last month, and the seeded record falls on the 2nd. That is
        // inside the custom range but always before today.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.MONTH, -1);
        start.set(Calendar.DAY_OF_MONTH, 1);
        Calendar day = (Calendar) start.clone();
        day.set(Calendar.DAY_OF_MONTH, 2);
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(day.getTime());
        JsonObject r = new JsonObject(); // a check-in of 管理员 last month, as the ERP holds it
        r.addProperty("userId", "001");
        r.addProperty("userName", "管理员");
        r.addProperty("type", 0);
        r.addProperty("signType", 0);
        r.addProperty("signDate", date + " 10:00:00.000");
        r.addProperty("yearToDay", date);
        r.addProperty("location", "上月门店");
        StubServers.erpAdd("SignRecord", r);
        Activity main = AppFlow.signIn();
        AppFlow.clickText(main, "考勤查询");
        Activity records = AppFlow.next(main, 10000);
        ListView list = AppFlow.find(records.findViewById(R.id.check_record_list), ListView.class);
        AppFlow.waitFor(3000, null); // the users, then today's records, land first
        // The record from last month must be absent from the default list.
        assertFalse(listed(list, "地址：上月门店"));

        AppFlow.clickText(records, "自定义");
        // The date wheels are the NumberPicker children of data_picker's first child, collected in
        // order.
        ViewGroup wheels = (ViewGroup) ((ViewGroup) records.findViewById(R.id.data_picker)).getChildAt(0);
        List<NumberPicker> picker = new ArrayList<>();
        for (int i = 0; i < wheels.getChildCount(); i++) {
            if (wheels.getChildAt(i) instanceof NumberPicker) picker.add((NumberPicker) wheels.getChildAt(i));
        }
        // the start date's wheels turned to the 1st of last month
        picker.get(0).setValue(start.get(Calendar.YEAR));
        // Calendar months start at 0, hence the +1 for the month wheel.
        picker.get(1).setValue(start.get(Calendar.MONTH) + 1);
        // NumberPicker.setValue does not fire the change listener, so the day wheel's listener is
        // called by hand with the old and new values.
        int old = picker.get(2).getValue();
        picker.get(2).setValue(1);
        shadowOf(picker.get(2)).getOnValueChangeListener().onValueChange(picker.get(2), old, 1);
        records.findViewById(R.id.btn_confirm).performClick();
        assertTrue(String.valueOf(AppFlow.toast()), AppFlow.waitFor(10000, () -> listed(list, "地址：上月门店")));
    }

    /** Whether a row of the list (scrolled into view one by one) shows text. */
    static boolean listed(ListView list, String text) {
        // getView with a null convertView builds each row fresh, so rows off screen are searched
        // too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (AppFlow.findText(list.getAdapter().getView(i, null, list), text) != null) return true;
        }
        return false;
    }

    /** The positions of what the app drew on the map (markers or line points), as "lat,lng". */
    static List<String> positions(BaiduMap map, Class<? extends OverlayOptions> kind) {
        List<String> found = new ArrayList<>();
        for (OverlayOptions o : map.getOverlays()) {
            if (!kind.isInstance(o)) continue;
            // A marker contributes one position and a polyline its list of points. Other kinds are
            // skipped by the isInstance check above.
            List<LatLng> points = o instanceof MarkerOptions ? List.of(((MarkerOptions) o).getPosition()) : ((PolylineOptions) o).getPoints();
            // Formats with two decimals in Locale.ROOT, so 22.5400 prints as 22.54 with a dot
            // whatever the default locale is.
            for (LatLng p : points) found.add(String.format(Locale.ROOT, "%.2f,%.2f", p.latitude, p.longitude));
        }
        return found;
    }
}
