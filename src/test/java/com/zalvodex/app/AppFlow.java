/*
 * Drives the app through Robolectric as a user would: it builds activities from the intents they
 * start, taps and types into views found by their shown text, and replays Android's lifecycle when
 * going back. Every wait runs the main looper in short sleeps through waitFor, so replies from
 * background threads land between turns. launch() treats each test's new Application as a fresh
 * process and resets statics left by earlier tests. CONTROLLERS and REQUESTS link each built
 * screen to its controller and request code for back().
 */
package com.zalvodex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.zalvodex.app.Feature.WebSocket.BMWebSocketClient;
import com.zalvodex.app.LDPILayout.LMainActivity;
import com.zalvodex.app.controls.SelectListView.SelectListDialog;
import com.zalvodex.app.core.sqlite.SqliteDBManager;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.FileUtil;
import com.zalvodex.app.init.BMLoginActivity;
import com.zalvodex.stub.StubServers;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * Test support: drives the app from its launcher as a user would, against the stand-in servers of
 * stubs/server. Call {@link #startServers()} from a @BeforeClass, before the Application starts.
 */
public final class AppFlow {
    /**
     * Credentials that signIn and toBookLogin type, for the cloud account and the ERP book login.
     */
    public static final String CLOUD_USER = "13800000001";
    public static final String CLOUD_PASSWORD = "123456";
    public static final String ERP_PASSWORD = "123";

    /**
     * Each activity built by build() with its controller, which back() needs to move it through
     * its lifecycle; cleared when launch() sees a new Application.
     */
    private static final Map<Activity, ActivityController<? extends Activity>> CONTROLLERS = new HashMap<>();
    /** The request code of each screen started for a result. */
    private static final Map<Activity, Integer> REQUESTS = new HashMap<>();
    /** The Application (test) the last launch() ran in. */
    private static Application launched;

    private AppFlow() {
    }

    /** Starts the stand-ins once; they set the settings (system properties) that point the app at them. */
    public static void startServers() {
        try {
            StubServers.start();
            StubServers.resetData(); // each test class begins with the data file's rows
        } catch (Exception e) {
            // Wrapped unchecked so a @BeforeClass can call it without a throws clause.
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until done holds or ms pass; background threads answer meanwhile. */
    public static boolean waitFor(long ms, BooleanSupplier done) {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            // Idles before checking, so work already posted to the main thread runs and a
            // condition it makes true returns at once; with done null this is a pause of ms that
            // returns false.
            shadowOf(Looper.getMainLooper()).idle();
            if (done != null && done.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                // The 20 ms sleep lets background threads answer; waitFor(200, null) thus idles
                // about ten times.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Waits for the activity that from starts and builds it, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, long ms) {
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns; the array lets the lambda keep it.
        if (!waitFor(ms, () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null)) {
            throw new AssertionError("nothing started from " + from.getClass().getSimpleName()
                    + "; last toast: " + ShadowToast.getTextOfLatestToast());
        }
        ShadowActivity.IntentForResult forResult = shadowOf(from).peekNextStartedActivityForResult();
        // The for-result entry counts only if it is the same intent by filterEquals; it is then
        // removed too and its request code kept for back().
        boolean asked = forResult != null && forResult.intent.filterEquals(started[0]);
        if (asked) shadowOf(from).getNextStartedActivityForResult();
        try {
            // The class comes from the intent's component, so the started intent must name one
            // explicitly.
            Class<? extends Activity> cls =
                    Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class);
            Activity screen = build(cls, started[0]);
            if (asked) REQUESTS.put(screen, forResult.requestCode);
            return (T) screen;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static Activity build(Class<? extends Activity> cls, Intent intent) {
        // setup() takes the activity through create, start, post-create, resume and visible, as a
        // launch does.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        CONTROLLERS.put(controller.get(), controller);
        return controller.get();
    }

    /**
     * Back from screen to the activity under it (both built by this class), as Android does: screen
     * finishes and pauses; to stops, restarts, gets screen's result when it started screen for one,
     * and resumes; then screen stops and is destroyed.
     */
    public static void back(Activity screen, Activity to) {
        screen.finish();
        CONTROLLERS.get(screen).pause();
        ActivityController<? extends Activity> parent = CONTROLLERS.get(to);
        parent.pause().stop().restart().start();
        // The result reaches to after its restart and before its resume, the order in which
        // Android delivers onActivityResult; only screens started for a result have an entry.
        Integer request = REQUESTS.remove(screen);
        if (request != null) {
            shadowOf(to).callOnActivityResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        }
        parent.resume();
        // screen is stopped and destroyed only after to has resumed, and is dropped from
        // CONTROLLERS here as from REQUESTS above.
        CONTROLLERS.remove(screen).stop().destroy();
        // A short looper run lets work posted by the lifecycle calls finish.
        waitFor(200, null);
    }

    /** The launcher activity of the manifest, with the permissions it asks for granted. */
    public static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric gives each test a new Application; static state is reset only on that
        // change, so several launches within one test keep it.
        if (app != launched) {
            // each test is a new process on a device: what an earlier test left in statics is gone
            launched = app;
            // Only an activity of an earlier Application is dropped; one from this test stays.
            if (MainActivity.mActivity != null && MainActivity.mActivity.getApplication() != app) MainActivity.mActivity = null;
            if (LMainActivity.mActivity != null && LMainActivity.mActivity.getApplication() != app) LMainActivity.mActivity = null;
            BMWebSocketClient.closeWebSocket(); // that process's session socket
            FileUtil.cachePath = AppUtil.getCacheStorage() + File.separator + "upload"; // its initialiser saw the first test's dirs
            // FileProvider keeps the roots (dirs) it read first, those of the first test
            ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
            ReflectionHelpers.setStaticField(SqliteDBManager.class, "INSTANCE", null); // its database, in that process's files
            // Screens of the earlier Application can no longer be driven, so their controllers and
            // request codes go.
            CONTROLLERS.clear();
            REQUESTS.clear();
        }
        try {
            PackageInfo info = app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
            // Granting every permission the manifest asks for keeps permission prompts out of the
            // flow.
            shadowOf(app).grantPermissions(info.requestedPermissions);
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Class<? extends Activity> cls =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return build(cls, intent);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Launches; the book login screen, after the cloud sign-in unless an earlier test of the run left a stored token. */
    public static Activity toBookLogin() {
        Activity first = next(launch(), 10000);
        return first instanceof BMLoginActivity ? cloudSignIn(first, CLOUD_USER, CLOUD_PASSWORD) : first;
    }

    /** Cloud sign-in on BMLoginActivity; returns the book login screen. */
    public static Activity cloudSignIn(Activity bmLogin, String user, String password) {
        ((EditText) bmLogin.findViewById(R.id.bm_user_id)).setText(user);
        ((EditText) bmLogin.findViewById(R.id.bm_user_password)).setText(password);
        bmLogin.findViewById(R.id.bm_btn_login).performClick();
        // next() fails with the latest toast if no screen starts within 15 s, which is how a
        // refused sign-in shows.
        return next(bmLogin, 15000);
    }

    /** Book login on LoginActivity (the last book and user are picked): types the password, taps 登录. */
    public static Activity bookLogin(Activity login, String password) {
        // Three seconds of looper turns first, so the screen can pick the last book and user and
        // fill its controls.
        waitFor(3000, null);
        typePassword(login, password);
        login.findViewById(R.id.btn_login).performClick();
        return next(login, 15000);
    }

    /** Types the password into the book login's last control. */
    public static void typePassword(Activity login, String password) {
        ViewGroup controls = login.findViewById(R.id.control_layout);
        // The password field is the first EditText, depth first, inside the last child of
        // control_layout.
        EditText edit = find(controls.getChildAt(controls.getChildCount() - 1), EditText.class);
        edit.requestFocus();
        edit.setText(password);
    }

    /**
     * The whole start: launcher, cloud sign-in (skipped by the app itself when an earlier test of the
     * run left a stored token), book login, configuration loading, main screen.
     */
    public static Activity signIn() {
        Activity loading = bookLogin(toBookLogin(), ERP_PASSWORD);
        // Up to 60 s for the configuration loading screen to start the main one.
        Activity main = next(loading, 60000);
        // A further second lets work that the main screen posts on start run.
        waitFor(1000, null);
        return main;
    }

    /** Signed in, the main screen's tab (应用, 我的...) and its row: the screen that row opens. */
    public static <T extends Activity> T open(String tab, String row) {
        Activity main = signIn();
        // Tab first, so its rows are the ones shown and findText can reach them.
        clickText(main, tab);
        clickText(main, row);
        return next(main, 10000);
    }

    /** Taps the visible view that shows text (its nearest clickable parent), as a user would. */
    public static void clickText(Activity activity, String text) {
        clickText(activity.getWindow().getDecorView(), text);
    }

    /** Taps the visible view under root that shows text (its nearest clickable parent). */
    public static void clickText(View root, String text) {
        View view = findText(root, text);
        if (view == null) throw new AssertionError("no \"" + text + "\" on " + root.getContext().getClass().getSimpleName());
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        // The view clicked is the first clickable ancestor, as a touch would reach it; with none,
        // the topmost view reached is clicked.
        view.performClick();
    }

    /** Ticks the check box of the list row under root that shows text. */
    public static void tick(View root, String text) {
        // Climbs from the text until a view contains the row's check box, which is that row.
        View row = findText(root, text);
        while (row.findViewById(R.id.suplistview_item_choose) == null) row = (View) row.getParent();
        row.findViewById(R.id.suplistview_item_choose).performClick();
    }

    /** The edit field of a form control whose label shows label (or label marked required, "label *"). */
    public static EditText field(View root, String label) {
        View text = findText(root, label);
        // Required fields show their label with " *".
        if (text == null) text = findText(root, label + " *");
        // The edit field is the first EditText under the label's parent, so label and field must
        // share that parent.
        return find((View) text.getParent(), EditText.class);
    }

    /** Turns the visible date wheels under root (year, month, day) as flings that stop there: each notifies its listener. */
    public static void turnDate(View root, int... ymd) {
        List<NumberPicker> wheels = wheels(root, new ArrayList<>());
        for (int k = 0; k < ymd.length; k++) {
            // setValueInternal with notify true calls the wheel's change listener, which the
            // public setValue does not; wheel k takes ymd[k], in depth-first order.
            ReflectionHelpers.callInstanceMethod(wheels.get(k), "setValueInternal",
                    ClassParameter.from(int.class, ymd[k]), ClassParameter.from(boolean.class, true));
        }
    }

    private static List<NumberPicker> wheels(View view, List<NumberPicker> found) {
        // Only visible pickers count, collected depth first, so hidden wheels do not shift the
        // year, month, day order.
        if (view instanceof NumberPicker && view.getVisibility() == View.VISIBLE) found.add((NumberPicker) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) wheels(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    /** Signs in, then 销售单据 tile → search screen → 新增: {search, bill}, once the bill's default client is in. */
    public static Activity[] newBill() {
        Activity main = signIn();
        clickText(main, "销售单据");
        Activity search = next(main, 10000);
        clickText(search, "新增");
        Activity bill = next(search, 10000);
        // Fails the test if 客户 stays empty for 10 s.
        assertTrue("no default client", waitFor(10000, () -> !field(bill.getWindow().getDecorView(), "客户").getText().toString().isEmpty()));
        return new Activity[]{search, bill};
    }

    /** Types a barcode into the bill's scan box and taps its button. */
    public static void typeBarcode(Activity bill, String barcode) {
        ((EditText) bill.findViewById(R.id.billbody_ScanBarcode)).setText(barcode);
        bill.findViewById(R.id.billbody_Button_Ok).performClick();
    }

    /** The goods dialog a typed or scanned barcode opens, once the lookups have filled it. */
    public static View goodsDialog() {
        Dialog[] d = new Dialog[1];
        assertTrue("no goods dialog", waitFor(10000, () -> {
            // Only a showing dialog that has title_billgood counts, so another dialog shown first
            // is not taken for it.
            if ((d[0] = ShadowDialog.getLatestDialog()) == null || !d[0].isShowing() || d[0].findViewById(R.id.title_billgood) == null) return false;
            // the cleared 库存 shows "" or 0.0 until its lookup, which follows the unit's and the price's, answers
            String stock = field(d[0].getWindow().getDecorView(), "库存").getText().toString();
            return !stock.isEmpty() && !stock.equals("0.0");
        }));
        return d[0].getWindow().getDecorView();
    }

    /** Types value into the form control labelled label, as the user does: focused first. */
    public static void type(View root, String label, String value) {
        EditText edit = field(root, label);
        edit.requestFocus();
        edit.setText(value);
        // A short pause lets the field's listeners run on the main looper.
        waitFor(200, null);
    }

    /** A bill line of the good of barcode: its goods dialog, the quantity typed unless null, 确定. */
    public static void addLine(Activity bill, String barcode, String qty) {
        typeBarcode(bill, barcode);
        View line = goodsDialog();
        // A null qty keeps the quantity the dialog filled in.
        if (qty != null) type(line, "数量", qty);
        line.findViewById(R.id.confirm_btn).performClick();
        waitFor(300, null);
    }

    /** 保存 on the bill, confirmed, until the ERP's answer 保存单据成功 shows. */
    public static void saveBill(Activity bill) {
        bill.findViewById(R.id.bill_btnSave).performClick();
        // Saving asks for confirmation; its tip_confirm button is on the latest dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.tip_confirm).performClick();
        // The failure message is the latest toast, which shows what the app answered instead.
        assertTrue(toast(), waitFor(10000, () -> "保存单据成功".equals(toast())));
    }

    /** Opens the bill's side menu as a tap on its button does (the slide runs on draw passes, which Robolectric does not run). */
    public static void openDrawer(Activity bill) {
        // The drawer is then opened with animate false, so it is open at once.
        bill.findViewById(R.id.bill_btnSet).performClick();
        ((DrawerLayout) bill.findViewById(R.id.draw_menu)).openDrawer(Gravity.RIGHT, false);
        waitFor(300, null);
    }

    /** Picks the row showing text in the list dialog (SelectListDialog) that a combo opened, as a user taps it. */
    public static void pickInList(String text) {
        // Waits until the latest dialog is a showing SelectListDialog whose rows show text.
        if (!waitFor(10000, () -> ShadowDialog.getLatestDialog() instanceof SelectListDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null)) {
            throw new AssertionError("no list showing \"" + text + "\"; last toast: " + toast());
        }
        ListView rows = ((SelectListDialog) ShadowDialog.getLatestDialog()).getSelectView();
        int position = rows.getPositionForView(findText(rows, text));
        // ListView holds views only for visible rows, so the child index is the position less the
        // first visible one: position 5 with row 3 first is child 2.
        rows.performItemClick(rows.getChildAt(position - rows.getFirstVisiblePosition()), position, position);
        waitFor(500, null);
    }

    public static View findText(View view, String text) {
        // An invisible view hides its whole subtree; the first exact match, depth first, wins.
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public static <V extends View> V find(View view, Class<V> type) {
        // The view itself is tested first and visibility is not checked, unlike findText.
        if (type.isInstance(view)) return (V) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    // ---- a Bluetooth printer

    /** Robolectric shadows createRfcommSocketToServiceRecord (one socket a test) but not the insecure form the app uses. */
    @Implements(BluetoothDevice.class)
    public static class Printer extends ShadowBluetoothDevice {
        @Implementation
        protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            // Hands the insecure form to the shadowed one, so the app gets the same socket that
            // drain() takes from the device.
            return createRfcommSocketToServiceRecord(uuid);
        }
    }

    /** A printer paired with this device, Bluetooth on. */
    public static BluetoothDevice paired(String address, String name) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth on and the device bonded, so getBondedDevices returns just this device.
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        return device;
    }

    /** Reads what the app writes to the printer's socket, until the app closes it. */
    public static Thread drain(BluetoothDevice printer, ByteArrayOutputStream into) throws IOException {
        // Because of that single socket, the app's later call returns this same socket.
        BluetoothSocket socket = printer.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        Thread reader = new Thread(() -> {
            try (InputStream in = shadowOf(socket).getOutputStreamSink()) {
                // transferTo blocks until the app closes the socket, so join the returned thread
                // to wait for all output.
                in.transferTo(into);
            } catch (IOException ignored) {
            }
        });
        // Daemon, so a printer socket the app never closes does not keep the JVM running.
        reader.setDaemon(true);
        reader.start();
        return reader;
    }

    /** The number of ESC * 33 raster bands of the given width after the printer reset (ESC @). */
    public static int bands(byte[] out, int width) {
        assertEquals(0x1B, out[0]);
        assertEquals(0x40, out[1]);
        // Bytes 0 and 1 are the reset, so bands start at offset 2; each is ESC * 33 nL nH, then 3
        // bytes a column and one more byte.
        int at = 2, bands = 0;
        // Stops at the first bytes that are not a band header, or when fewer than five bytes
        // remain, so trailing output is not counted.
        while (at + 4 < out.length && out[at] == 0x1B && out[at + 1] == 0x2A && out[at + 2] == 33) {
            // Width is nL + nH × 256: 0x80 0x01 gives 384, so that band takes 5 + 3 × 384 + 1 =
            // 1158 bytes.
            assertEquals(width, (out[at + 3] & 0xFF) + (out[at + 4] & 0xFF) * 256);
            at += 5 + 3 * width + 1;
            bands++;
        }
        return bands;
    }
}
