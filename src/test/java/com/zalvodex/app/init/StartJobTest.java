/*
 * Walks the app's start against servers started once per class. The paths covered are the cloud
 * sign-in, the book login, the main screen and its tabs and tiles, the two kinds of wrong
 * password, a second book and user, the demo button and a second launch with the stored token.
 * Most tests begin with AppFlow.signIn or AppFlow.toBookLogin and move between screens with
 * AppFlow.next, which waits for the next started activity. The main screen's pages are reached
 * through the pager's fragment tags in page. tapOnPage searches only that page, so identical tiles
 * on the neighbouring pages are never hit.
 */
package com.zalvodex.app.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvodex.app.AppFlow;
import com.zalvodex.app.Feature.BillReport.ReportActivity;
import com.zalvodex.app.MainActivity;
import com.zalvodex.app.R;
import com.zalvodex.app.controls.TipDialog.TipDialog;
import com.zalvodex.app.core.network.http.ServerManager;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.fragment.BillFragment;
import com.zalvodex.app.fragment.IncrementFragment;
import com.zalvodex.app.fragment.NewHomeFragment;
import com.zalvodex.app.fragment.ReportFragment;
import com.zalvodex.app.fragment.SetFragment;
import com.zalvodex.app.label.LabelActivity;
import com.zalvodex.app.login.LoginActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The start: launcher, cloud sign-in, book login, configuration, main screen and its menus; refusals; a stored token. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    @BeforeClass
    public static void servers() {
        AppFlow.startServers();
    }

    /** 快速体验 leaves this static set; the next test is a new process. */
    @After
    public void demo() {
        AppUtil.isShow = false;
    }

    /** The page the pager shows now (FragmentPagerAdapter tags it with the pager id and position). */
    private static Fragment page(Activity main) {
        // findFragmentByTag gives null until the adapter has made the page at the current
        // position, which is why every tab switch below waits 300 ms before page is called.
        ViewPager pager = main.findViewById(R.id.mainFragmentView);
        return ((AppCompatActivity) main).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":" + pager.getCurrentItem());
    }

    /** Taps the tile (not a group's title) showing text on the current page; the pager's neighbours show tiles too. */
    private static void tapOnPage(Activity main, String text) {
        // The match is the label TextView. The loop climbs to its nearest clickable ancestor,
        // because performClick on the label alone would not open the function.
        View tile = tile(page(main).getView(), text);
        while (!tile.isClickable()) tile = (View) tile.getParent();
        tile.performClick();
    }

    /**
     * Depth-first search from view for a controls_home_item_text whose text equals text; it
     * returns the first match in child order, or null if none. contentEquals compares the
     * characters, so styled text still matches a plain string.
     */
    private static View tile(View view, String text) {
        if (view.getId() == R.id.controls_home_item_text && text.contentEquals(((TextView) view).getText())) return view;
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View found = tile(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void newUserReachesMainScreenWithMenus() {
        Activity main = AppFlow.signIn();
        assertTrue(main instanceof MainActivity);
        Menu tabs = ((BottomNavigationView) main.findViewById(R.id.nav_view)).getMenu();
        String[] titles = {"首页", "应用", "报表", "增值", "我的"};
        int[] ids = {R.id.navigation_home, R.id.navigation_bill, R.id.navigation_report, R.id.navigation_increment, R.id.navigation_set};
        Class<?>[] pages = {NewHomeFragment.class, BillFragment.class, ReportFragment.class, IncrementFragment.class, SetFragment.class};
        // a menu item of the stand-in's data on each tab (首页: the tiles it keeps by default); 我的: the book
        String[] shows = {"商品销售报表", "考勤打卡", "客户销售报表", "价签打印", "演示账套"};
        // The tab count is checked first, so the loop's indexes into the five parallel arrays stay
        // within the menu.
        assertEquals(titles.length, tabs.size());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], tabs.getItem(i).getTitle().toString());
            // Clicking the item's view by id goes through the same listener a tap would, which
            // switches the pager to that tab's page.
            main.findViewById(ids[i]).performClick();
            AppFlow.waitFor(300, null);
            Fragment page = page(main);
            assertEquals(pages[i], page.getClass());
            // titles[i] is the assertion message, so a failure names the tab whose expected entry
            // is missing.
            assertNotNull(titles[i], AppFlow.findText(page.getView(), shows[i]));
        }
    }

    /** A tile calls FunUtil.OpenFun, which opens its function's screen with its id and name; back, another tile opens. */
    @Test
    public void menuItemOpensItsScreen() {
        Activity main = AppFlow.signIn();
        main.findViewById(R.id.navigation_report).performClick();
        AppFlow.waitFor(300, null);
        tapOnPage(main, "客户销售报表");
        Activity report = AppFlow.next(main, 10000);
        assertEquals(ReportActivity.class, report.getClass());
        // The extras are asserted because the opened screen relies on them to pick what it shows;
        // the ids are compared as they stand.
        assertEquals("104", report.getIntent().getStringExtra("ReportId"));
        assertEquals("客户销售报表", report.getIntent().getStringExtra("ReportName"));
        // Back returns to main, so the second tile is tapped on the same main screen after a tab
        // switch.
        AppFlow.back(report, main);
        main.findViewById(R.id.navigation_increment).performClick();
        AppFlow.waitFor(300, null);
        tapOnPage(main, "价签打印");
        Activity label = AppFlow.next(main, 10000);
        assertEquals(LabelActivity.class, label.getClass());
        assertEquals("401", label.getIntent().getStringExtra("LabelId"));
    }

    /** A wrong password shows the server's refusal and stays put: the cloud's, then the book server's. */
    @Test
    public void wrongPasswordsShowTheServersRefusal() {
        // Without a token the launcher's next screen is the cloud sign-in, whose fields are filled
        // directly.
        ServerManager.getInstance().deleteToken();
        Activity bmLogin = AppFlow.next(AppFlow.launch(), 10000);
        ((EditText) bmLogin.findViewById(R.id.bm_user_id)).setText(AppFlow.CLOUD_USER);
        ((EditText) bmLogin.findViewById(R.id.bm_user_password)).setText("000000");
        bmLogin.findViewById(R.id.bm_btn_login).performClick();
        // The condition form of waitFor is asserted true, so the refusal toast must appear within
        // 10 s.
        assertTrue(AppFlow.waitFor(10000, () -> "用户名或密码错误".equals(AppFlow.toast())));
        // No started activity shows the refusal kept the user on the sign-in screen.
        assertNull(shadowOf(bmLogin).getNextStartedActivity());

        // The correct cloud credentials then lead on to the book login, where the book server's
        // own refusal is tested.
        Activity login = AppFlow.cloudSignIn(bmLogin, AppFlow.CLOUD_USER, AppFlow.CLOUD_PASSWORD);
        AppFlow.waitFor(3000, null);
        AppFlow.typePassword(login, "999");
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(AppFlow.waitFor(10000, () -> "密码错误".equals(AppFlow.toast())));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /** Picks an entry in a combo of the book login: taps it, then the row in the list that opens. */
    private static void pick(Activity login, int control, String text) {
        // control counts the children of control_layout: in these tests 0 is the book combo and 1
        // the user combo.
        ViewGroup controls = login.findViewById(R.id.control_layout);
        controls.getChildAt(control).findViewById(R.id.billcontrolitem_select).performClick();
        AppFlow.pickInList(text);
        // The wait lets the pick's follow-up work run before the next step, such as the version
        // check after a book is chosen.
        AppFlow.waitFor(1500, null);
    }

    /**
     * The book login with another book and user picked from their lists; 测试账套 checks the app's version when
     * picked (the server offers 1.1, 取消 goes on); the main screen is theirs.
     */
    @Test
    public void picksAnotherBookAndUser() {
        Activity login = AppFlow.toBookLogin();
        AppFlow.waitFor(3000, null);
        pick(login, 0, "测试账套");
        // Only a TipDialog that is showing counts, so an older, dismissed dialog cannot satisfy
        // the wait.
        assertTrue(AppFlow.waitFor(5000, () -> ShadowDialog.getLatestDialog() instanceof TipDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        TipDialog offer = (TipDialog) ShadowDialog.getLatestDialog();
        // The tip text is the assertion message, so a failure shows what the dialog actually said.
        assertTrue(offer.getTipText(), offer.getTipText().contains("发现新版本") && offer.getTipText().contains("1.1：修复若干问题"));
        offer.findViewById(R.id.tip_cancel).performClick();
        pick(login, 1, "业务员");
        // The picked user logs in with its own password, 456. The main screen may take up to 60 s
        // because the loading screen sits between login and main.
        Activity main = AppFlow.next(AppFlow.bookLogin(login, "456"), 60000);
        main.findViewById(R.id.navigation_set).performClick();
        AppFlow.waitFor(300, null);
        // The 我的 tab shows the logged-in user and book, which proves the picks were used rather
        // than the defaults.
        assertEquals("业务员", ((TextView) main.findViewById(R.id.user_name)).getText().toString());
        assertEquals("测试账套", ((TextView) main.findViewById(R.id.book_name)).getText().toString());
    }

    /** 快速体验: the demo user signs in on the cloud, its book logs in by itself; nothing of the demo is stored. */
    @Test
    public void demoButtonOpensTheDemoBook() {
        ServerManager.getInstance().deleteToken();
        Activity bmLogin = AppFlow.next(AppFlow.launch(), 10000);
        // bm_btn_show starts the demo without typing anything; the two chained next calls below
        // step through the book login and the loading screen on their own.
        bmLogin.findViewById(R.id.bm_btn_show).performClick();
        Activity login = AppFlow.next(bmLogin, 15000);
        Activity main = AppFlow.next(AppFlow.next(login, 15000), 60000);
        assertTrue(main instanceof MainActivity);
        main.findViewById(R.id.navigation_set).performClick();
        AppFlow.waitFor(300, null);
        assertEquals("体验账套", ((TextView) main.findViewById(R.id.book_name)).getText().toString());
        // A null token shows the demo sign-in stored nothing that a later launch could reuse.
        assertNull(ServerManager.getInstance().readToken());
    }

    /** Launched again with the stored token: the cloud gives the user and books, and the book login opens at once. */
    @Test
    public void secondLaunchUsesTheStoredToken() {
        AppFlow.signIn();
        // The first sign-in must leave a non-empty token, or the second launch would not be
        // testing reuse.
        assertTrue(ServerManager.getInstance().readToken().length() > 0);
        Activity login = AppFlow.next(AppFlow.launch(), 10000);
        // The launcher skips the cloud sign-in and goes straight to the book login.
        assertEquals(LoginActivity.class, login.getClass());
        Activity loading = AppFlow.bookLogin(login, AppFlow.ERP_PASSWORD);
        assertTrue(AppFlow.next(loading, 60000) instanceof MainActivity);
    }
}
