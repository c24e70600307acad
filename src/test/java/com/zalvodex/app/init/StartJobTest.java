package com.zalvodex.app.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.view.Menu;
import android.widget.EditText;

import com.zalvodex.app.AppFlow;
import com.zalvodex.app.MainActivity;
import com.zalvodex.app.R;
import com.zalvodex.app.core.network.http.ServerManager;
import com.zalvodex.app.login.LoginActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: launcher, cloud sign-in, book login, configuration, main screen; refusals; stored token; logout. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    @BeforeClass
    public static void servers() {
        AppFlow.startServers();
    }

    @Test
    public void newUserReachesMainScreenWithMenus() {
        Activity main = AppFlow.signIn();
        assertTrue(main instanceof MainActivity);
        Menu tabs = ((BottomNavigationView) main.findViewById(R.id.nav_view)).getMenu();
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.size(); i++) titles.append(tabs.getItem(i).getTitle()).append(' ');
        System.out.println("TABS " + titles);
        AppFlow.clickText(main, "应用");
        AppFlow.waitFor(500, null);
        assertNotNull(AppFlow.findText(main.getWindow().getDecorView(), "销售管理"));
        assertNotNull(AppFlow.findText(main.getWindow().getDecorView(), "商品销售报表"));
    }

    @Test
    public void menuItemOpensItsScreen() {
        Activity main = AppFlow.signIn();
        AppFlow.clickText(main, "应用");
        AppFlow.waitFor(500, null);
        AppFlow.clickText(main, "商品销售报表");
        Activity report = AppFlow.next(main, 10000);
        System.out.println("OPENED " + report.getClass().getName() + " " + report.getIntent().getExtras());
        AppFlow.waitFor(3000, null);
        System.out.println("TOAST " + AppFlow.toast());
    }

    @Test
    public void wrongCloudPasswordShowsRefusal() {
        ServerManager.getInstance().deleteToken();
        Activity bmLogin = AppFlow.next(AppFlow.launch(), 10000);
        ((EditText) bmLogin.findViewById(R.id.bm_user_id)).setText(AppFlow.CLOUD_USER);
        ((EditText) bmLogin.findViewById(R.id.bm_user_password)).setText("000000");
        bmLogin.findViewById(R.id.bm_btn_login).performClick();
        AppFlow.waitFor(8000, () -> AppFlow.toast() != null);
        System.out.println("CLOUD REFUSAL " + AppFlow.toast());
        assertEquals(null, shadowOf(bmLogin).getNextStartedActivity());
    }

    @Test
    public void wrongBookPasswordShowsRefusal() {
        ServerManager.getInstance().deleteToken();
        Activity bmLogin = AppFlow.next(AppFlow.launch(), 10000);
        Activity login = AppFlow.cloudSignIn(bmLogin, AppFlow.CLOUD_USER, AppFlow.CLOUD_PASSWORD);
        AppFlow.waitFor(3000, null);
        android.view.ViewGroup controls = login.findViewById(R.id.control_layout);
        EditText edit = AppFlow.find(controls.getChildAt(controls.getChildCount() - 1), EditText.class);
        edit.requestFocus();
        edit.setText("999");
        login.findViewById(R.id.btn_login).performClick();
        AppFlow.waitFor(8000, () -> AppFlow.toast() != null);
        System.out.println("BOOK REFUSAL " + AppFlow.toast());
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void secondLaunchUsesStoredToken() {
        Activity main = AppFlow.signIn();
        System.out.println("TOKEN " + ServerManager.getInstance().readToken());
        Activity launch = AppFlow.launch();
        Activity next = AppFlow.next(launch, 10000);
        System.out.println("SECOND " + next.getClass().getName());
        assertTrue(next instanceof LoginActivity);
    }

    @Test
    public void logout() {
        Activity main = AppFlow.signIn();
        main.finish();
        AppFlow.waitFor(500, null);
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("DIALOG " + dialog);
        dialog.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        AppFlow.waitFor(8000, main::isFinishing);
        System.out.println("FINISHING " + main.isFinishing() + " toast " + AppFlow.toast() + " token " + com.zalvodex.app.core.util.AppUtil.Token);
    }
}
