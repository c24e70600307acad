/*
 * Signs in through AppFlow against servers started once for the class, opens the 我的 tab and clicks
 * its rows by their visible text. The tests check the screen each row starts, a fresh login
 * through 更改用户, the offline switch's effect on app state and on the BM socket, an update download
 * handed to the package installer, the camera avatar saved per user, a password change on the
 * server and logout. Each test signs in again. The password test restores the server data in a
 * finally block so that later sign-ins still match AppFlow.ERP_PASSWORD.
 */
package com.zalvodex.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvodex.app.AppFlow;
import com.zalvodex.app.Feature.AboutUs.AboutUsActivity;
import com.zalvodex.app.Feature.ChangePassword.ChangePasswordActivity;
import com.zalvodex.app.Feature.Permission.PermissionActivity;
import com.zalvodex.app.Feature.Sign.Config.CheckConfigActivity;
import com.zalvodex.app.Feature.WebSocket.BMWebSocketClient;
import com.zalvodex.app.MainActivity;
import com.zalvodex.app.OffLine.OffLineManageActivity;
import com.zalvodex.app.R;
import com.zalvodex.app.controls.Bluetooth.BluetoothActivity;
import com.zalvodex.app.controls.TipDialog.TipDialog;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.app.enums.AppStates;
import com.zalvodex.app.login.LoginActivity;
import com.zalvodex.app.sys.DefaultActivity;
import com.zalvodex.app.sys.OptionActivity;
import com.zalvodex.stub.StubServers;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

/** 我的 (SetFragment): each row does what it does. */
@RunWith(RobolectricTestRunner.class)
public class SetFragmentTest {

    @BeforeClass
    public static void servers() {
        // Started once for the whole class, because every test signs in against the same servers.
        AppFlow.startServers();
    }

    private static Activity settings() {
        // Signs in, switches to the 我的 tab and gives it 500 ms before any of its rows are looked
        // up by text.
        Activity main = AppFlow.signIn();
        AppFlow.clickText(main, "我的");
        AppFlow.waitFor(500, null);
        return main;
    }

    private static Activity open(Activity from, String row, Class<? extends Activity> expected) {
        // The opened screen must start within 3 s. The row text is the assertion message, so a
        // failure names the row.
        AppFlow.clickText(from, row);
        Activity opened = AppFlow.next(from, 3000);
        assertEquals(row, expected, opened.getClass());
        return opened;
    }

    @Test
    public void eachRowOpensItsScreen() {
        Activity main = settings();
        // Each of the nine rows must show an icon. From the label's view, the loop climbs parents
        // until it reaches the row view that holds R.id.billcontrolitem_image.
        for (String row : new String[]{"用户配置", "打印配置", "离线数据下载", "离线切换", "更改用户", "考勤配置", "检测更新", "关于我们", "注销"}) {
            View icon = AppFlow.findText(main.getWindow().getDecorView(), row);
            while (icon.findViewById(R.id.billcontrolitem_image) == null) icon = (View) icon.getParent();
            assertTrue(row, ((ImageView) icon.findViewById(R.id.billcontrolitem_image)).getDrawable() != null);
        }
        // 默认设置 and 权限设置 live on the 用户配置 screen, so they are opened from there; all the other rows
        // are opened from the main screen.
        Activity option = open(main, "用户配置", OptionActivity.class);
        open(option, "默认设置", DefaultActivity.class);
        open(option, "权限设置", PermissionActivity.class);
        open(main, "打印配置", BluetoothActivity.class);
        open(main, "离线数据下载", OffLineManageActivity.class);
        open(main, "考勤配置", CheckConfigActivity.class);
        open(main, "关于我们", AboutUsActivity.class);
    }

    /** 更改用户: the book login again (Login=1); logging in replaces the main screen. */
    @Test
    public void changeUserLogsInAgain() {
        Activity main = settings();
        Activity login = open(main, "更改用户", LoginActivity.class);
        // The default of 0 makes the check fail when the extra is missing, not only when it has
        // another value.
        assertEquals(1, login.getIntent().getIntExtra("Login", 0));
        Activity loading = AppFlow.bookLogin(login, AppFlow.ERP_PASSWORD);
        // After the book login, the loading screen has up to 60 s to start a new MainActivity,
        // which must be a different instance; the old main screen must be finishing.
        Activity again = AppFlow.next(loading, 60000);
        assertTrue(again instanceof MainActivity);
        assertNotSame(main, again);
        assertTrue(main.isFinishing());
    }

    /** 离线切换: the switch takes the app offline (BM socket closed) and back online (socket open again). */
    @Test
    public void offlineSwitchTogglesTheState() {
        Activity main = settings();
        View row = AppFlow.findText(main.getWindow().getDecorView(), "离线切换");
        while (row.findViewById(R.id.check_switch) == null) row = (View) row.getParent();
        View toggle = row.findViewById(R.id.check_switch);
        // Waits for the socket to open first so that its later closing can be seen; the result of
        // this wait is not asserted.
        AppFlow.waitFor(5000, () -> BMWebSocketClient.getInstance().isOpen());
        toggle.performClick();
        // State and the user_line label are checked right after the click, while the socket's
        // closing is waited for.
        assertEquals(AppStates.Turn2OffLine, AppUtil.getAppState());
        assertEquals(AppStates.Turn2OffLine.getStr(), ((TextView) main.findViewById(R.id.user_line)).getText().toString());
        assertTrue(AppFlow.waitFor(5000, () -> BMWebSocketClient.clientStatus == BMWebSocketClient.ClientStatus.Close));
        toggle.performClick();
        // The second click brings the state to OnLineing, and the socket must open again within 5
        // s.
        assertEquals(AppStates.OnLineing, AppUtil.getAppState());
        assertTrue(AppFlow.waitFor(5000, () -> BMWebSocketClient.getInstance().isOpen()));
    }

    /** 检测更新: the server offers version 1.1; confirming downloads the package and hands it to the installer. */
    @Test
    public void updateCheckDownloadsAndInstalls() throws Exception {
        Activity main = settings();
        AppFlow.clickText(main, "检测更新");
        // The offer counts only once the latest dialog is a TipDialog that is showing; its text
        // must carry the 1.1 release note.
        assertTrue(AppFlow.waitFor(10000, () -> ShadowDialog.getLatestDialog() instanceof TipDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        TipDialog offer = (TipDialog) ShadowDialog.getLatestDialog();
        assertTrue(offer.getTipText(), offer.getTipText().contains("1.1：修复若干问题"));
        offer.findViewById(R.id.tip_confirm).performClick();
        Intent[] install = new Intent[1];
        // The condition stores the started intent in install[0], so after the wait it holds the
        // installer intent. Any toast text serves as the failure message.
        assertTrue(AppFlow.toast(), AppFlow.waitFor(15000, () -> (install[0] = shadowOf(main).getNextStartedActivity()) != null));
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The file name comes from the intent's URI, and the file lives under
        // externalStorage/Download; its bytes must equal what the server sent.
        File apk = new File(AppUtil.externalStorage + "/Download", install[0].getData().getLastPathSegment());
        assertEquals("stand-in package", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
    }

    /** The avatar: 拍照上传 takes a photo through the camera; it is kept as this user's logo.jpg. */
    @Test
    public void avatarPhotoIsKeptForTheUser() throws Exception {
        Activity main = settings();
        // Tapping the avatar opens a list dialog; item 0, 拍照上传, starts the camera for a result
        // with an EXTRA_OUTPUT URI.
        main.findViewById(R.id.image_user).performClick();
        ListView choices = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(choices.getChildAt(0), 0, 0);
        Intent camera = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the camera writes the photo where the app asked (a file of its own behind the FileProvider URI)
        try (OutputStream out = new FileOutputStream(new File(main.getExternalCacheDir(), output.getLastPathSegment()))) {
            // Any JPEG will do; only a non-empty logo file is checked at the end.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data intent, so the app must find the photo through the output
        // file it asked for.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        // The path is built from ResId, ProjectId, BookId and UserId, so each user of each book
        // keeps their own logo.jpg.
        File logo = new File(main.getFilesDir(), "zalvodex/logo/" + AppUtil.ResId + "/" + AppUtil.ProjectId
                + "/" + AppUtil.BookId + "/" + AppUtil.UserId + "/logo.jpg");
        assertTrue(logo.length() > 0);
    }

    /** 修改密码: the old password and a new one twice; confirming changes it on the server and closes the screen. */
    @Test
    public void changePasswordSavesTheNewOne() throws Exception {
        Activity main = settings();
        // what the 修改密码 row of 我的 starts (SetFragment adds no such row to its list)
        main.startActivity(new Intent(main, ChangePasswordActivity.class));
        Activity change = AppFlow.next(main, 3000);
        // The server reset in finally runs even when an assertion fails, so the other tests can
        // still sign in.
        try {
            ((EditText) change.findViewById(R.id.old_password_content)).setText(AppFlow.ERP_PASSWORD);
            ((EditText) change.findViewById(R.id.new_password_content)).setText("456");
            ((EditText) change.findViewById(R.id.confirm_password_content)).setText("456");
            change.findViewById(R.id.confirm_password_edit).performClick();
            // Confirming must close the screen within 10 s; any toast text becomes the failure
            // message.
            assertTrue(AppFlow.toast(), AppFlow.waitFor(10000, change::isFinishing));
            // Reads the current user's record straight from the server and checks that its
            // password field is now "456".
            assertEquals("456", StubServers.erpUser(CacheUtil.getCurrentErpUser().getUserId()).get("password").getAsString());
        } finally {
            StubServers.resetData(); // the user signs in with the old password again
        }
    }

    /** 注销: the logout dialog; 是 logs out of the book server (its answer shown) and closes the main screen. */
    @Test
    public void logoutRowLogsOut() {
        Activity main = settings();
        // A non-empty token after sign-in means the later check for "" shows that logout cleared
        // it.
        assertTrue(AppUtil.Token.length() > 0);
        AppFlow.clickText(main, "注销");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // In this dialog 是 is the negative button.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(AppFlow.waitFor(10000, main::isFinishing));
        // The token is cleared, and the toast shows the server's answer 注销成功.
        assertEquals("", AppUtil.Token);
        assertEquals("注销成功", AppFlow.toast());
    }
}
