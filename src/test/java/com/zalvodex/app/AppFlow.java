package com.zalvodex.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Test support: drives the app from its launcher as a user would, against the stand-in servers of
 * stubs/server. Call {@link #startServers()} from a @BeforeClass, before the Application starts.
 */
public final class AppFlow {
    public static final String CLOUD_USER = "13800000001";
    public static final String CLOUD_PASSWORD = "123456";
    public static final String ERP_PASSWORD = "123";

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
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until done holds or ms pass; background threads answer meanwhile. */
    public static boolean waitFor(long ms, BooleanSupplier done) {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done != null && done.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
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
        if (!waitFor(ms, () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null)) {
            throw new AssertionError("nothing started from " + from.getClass().getSimpleName()
                    + "; last toast: " + ShadowToast.getTextOfLatestToast());
        }
        ShadowActivity.IntentForResult forResult = shadowOf(from).peekNextStartedActivityForResult();
        boolean asked = forResult != null && forResult.intent.filterEquals(started[0]);
        if (asked) shadowOf(from).getNextStartedActivityForResult();
        try {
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
        Integer request = REQUESTS.remove(screen);
        if (request != null) {
            shadowOf(to).callOnActivityResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        }
        parent.resume();
        CONTROLLERS.remove(screen).stop().destroy();
        waitFor(200, null);
    }

    /** The launcher activity of the manifest, with the permissions it asks for granted. */
    public static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        if (app != launched) {
            // each test is a new process on a device: what an earlier test left in statics is gone
            launched = app;
            if (MainActivity.mActivity != null && MainActivity.mActivity.getApplication() != app) MainActivity.mActivity = null;
            if (LMainActivity.mActivity != null && LMainActivity.mActivity.getApplication() != app) LMainActivity.mActivity = null;
            BMWebSocketClient.closeWebSocket(); // that process's session socket
            FileUtil.cachePath = AppUtil.getCacheStorage() + File.separator + "upload"; // its initialiser saw the first test's dirs
            try { // FileProvider keeps the roots (dirs) it read first, those of the first test
                Field roots = FileProvider.class.getDeclaredField("sCache");
                roots.setAccessible(true);
                ((Map<?, ?>) roots.get(null)).clear();
                Field settings = SqliteDBManager.class.getDeclaredField("INSTANCE"); // its database, in that process's files
                settings.setAccessible(true);
                settings.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            CONTROLLERS.clear();
            REQUESTS.clear();
        }
        try {
            PackageInfo info = app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
            shadowOf(app).grantPermissions(info.requestedPermissions);
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Class<? extends Activity> cls =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return build(cls, intent);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Cloud sign-in on BMLoginActivity; returns the book login screen. */
    public static Activity cloudSignIn(Activity bmLogin, String user, String password) {
        ((EditText) bmLogin.findViewById(R.id.bm_user_id)).setText(user);
        ((EditText) bmLogin.findViewById(R.id.bm_user_password)).setText(password);
        bmLogin.findViewById(R.id.bm_btn_login).performClick();
        return next(bmLogin, 15000);
    }

    /** Book login on LoginActivity (the last book and user are picked): types the password, taps 登录. */
    public static Activity bookLogin(Activity login, String password) {
        waitFor(3000, null);
        ViewGroup controls = login.findViewById(R.id.control_layout);
        EditText edit = find(controls.getChildAt(controls.getChildCount() - 1), EditText.class);
        edit.requestFocus();
        edit.setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return next(login, 15000);
    }

    /**
     * The whole start: launcher, cloud sign-in (skipped by the app itself when an earlier test of the
     * run left a stored token), book login, configuration loading, main screen.
     */
    public static Activity signIn() {
        Activity first = next(launch(), 10000);
        Activity login = first instanceof BMLoginActivity ? cloudSignIn(first, CLOUD_USER, CLOUD_PASSWORD) : first;
        Activity loading = bookLogin(login, ERP_PASSWORD);
        Activity main = next(loading, 60000);
        waitFor(1000, null);
        return main;
    }

    /** Taps the visible view that shows text (its nearest clickable parent), as a user would. */
    public static void clickText(Activity activity, String text) {
        View view = findText(activity.getWindow().getDecorView(), text);
        if (view == null) throw new AssertionError("no \"" + text + "\" on " + activity.getClass().getSimpleName());
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
    }

    /** Picks the row showing text in the list dialog (SelectListDialog) that a combo opened, as a user taps it. */
    public static void pickInList(String text) {
        if (!waitFor(10000, () -> ShadowDialog.getLatestDialog() instanceof SelectListDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null)) {
            throw new AssertionError("no list showing \"" + text + "\"; last toast: " + toast());
        }
        ListView rows = ((SelectListDialog) ShadowDialog.getLatestDialog()).getSelectView();
        int position = rows.getPositionForView(findText(rows, text));
        rows.performItemClick(rows.getChildAt(position - rows.getFirstVisiblePosition()), position, position);
        waitFor(500, null);
    }

    public static View findText(View view, String text) {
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
}
