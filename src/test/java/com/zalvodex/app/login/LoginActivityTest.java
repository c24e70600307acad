/*
 * Covers the book login's offline and logout buttons and its remembered auto login, against
 * servers started once per class. The tests that need a stored token first go through
 * AppFlow.signIn or AppFlow.toBookLogin, then launch again or press the button on the book login.
 * They check the toast, the next started activity, the app state or the cleared token.
 */
package com.zalvodex.app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.CheckBox;

import com.zalvodex.app.AppFlow;
import com.zalvodex.app.MainActivity;
import com.zalvodex.app.R;
import com.zalvodex.app.core.network.http.ServerManager;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.enums.AppStates;
import com.zalvodex.app.init.BMLoginActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The book login's other buttons: 离线登录 (with the password of the last online login) and 退出登录. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @BeforeClass
    public static void servers() {
        AppFlow.startServers();
    }

    /** Offline, the password is compared with the one the last online login kept; the main screen opens offline. */
    @Test
    public void offlineLoginChecksTheLastPassword() {
        // The online sign-in keeps the password that the offline check compares against; launching
        // again then reaches the book login.
        AppFlow.signIn();
        Activity login = AppFlow.next(AppFlow.launch(), 10000);
        AppFlow.waitFor(3000, null);
        AppFlow.typePassword(login, "000");
        login.findViewById(R.id.btn_offline).performClick();
        assertEquals("密码错误！！！", AppFlow.toast());
        // A wrong password shows the toast and starts nothing.
        assertNull(shadowOf(login).getNextStartedActivity());
        AppFlow.typePassword(login, AppFlow.ERP_PASSWORD);
        login.findViewById(R.id.btn_offline).performClick();
        // Main follows the book login directly, with no LoadingActivity in between.
        Activity main = AppFlow.next(login, 5000);
        assertTrue(main instanceof MainActivity);
        // The app state records that this session runs offline only.
        assertEquals(AppStates.OnlyOffLine, AppUtil.getAppState());
    }

    /** 记住密码 and 自动登录 ticked at a login: the next launch fills the password and logs in by itself. */
    @Test
    public void rememberedLoginLogsInByItself() {
        Activity login = AppFlow.toBookLogin();
        AppFlow.waitFor(3000, null);
        ((CheckBox) login.findViewById(R.id.chk_remember_password)).setChecked(true);
        ((CheckBox) login.findViewById(R.id.chk_auto_login)).setChecked(true);
        AppFlow.next(AppFlow.bookLogin(login, AppFlow.ERP_PASSWORD), 60000);
        Activity again = AppFlow.next(AppFlow.launch(), 10000);
        assertEquals(LoginActivity.class, again.getClass());
        // Nothing is tapped: the loading screen following on its own shows that the auto login
        // ran.
        Activity loading = AppFlow.next(again, 10000);
        assertEquals(LoadingActivity.class, loading.getClass());
        AppFlow.next(loading, 60000); // its downloads end in this test, not in the next one's setup
    }

    /** 退出登录 asks, then goes back to the cloud sign-in and drops the session token. */
    @Test
    public void logoutButtonReturnsToTheCloudSignIn() {
        Activity login = AppFlow.toBookLogin();
        AppFlow.waitFor(2000, null);
        login.findViewById(R.id.btn_logout).performClick();
        // The latest dialog is the confirmation that 退出登录 opens.
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.tip_confirm).performClick();
        assertEquals(BMLoginActivity.class, AppFlow.next(login, 3000).getClass());
        // The static token on ServerManager is emptied, not only the screen changed.
        assertEquals("", ServerManager.Token);
        assertTrue(login.isFinishing());
    }
}
