/*
 * Walks the start as a new user would and prints what each screen shows: the launcher, cloud
 * sign-in, book login, loading screen and main screen. AppFlow moves between screens and show
 * prints each activity's visible texts. On the main screen the shell is printed once with the
 * pager left out. Then each bottom tab is selected and only its current page is printed, so pages
 * the pager keeps next to it are not printed under the wrong tab.
 */
package com.zalvodex.app.launch;

import android.app.Activity;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvodex.app.AppFlow;
import com.zalvodex.app.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a launcher would (the MAIN/LAUNCHER activity of the manifest) under Robolectric,
 * against the stand-in servers of stubs/server, signs in as a new user would, and prints each screen it
 * reaches: on the main screen each tab with its own page only. Its name matches no surefire pattern, so
 * `mvn test` leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @BeforeClass
    public static void servers() {
        AppFlow.startServers();
    }

    @Test
    public void start() {
        // The Application class that Robolectric loaded from the manifest.
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        Activity launch = show(AppFlow.launch());
        Activity bmLogin = show(AppFlow.next(launch, 10000));
        // cloudSignIn returns the book login it reaches.
        Activity login = AppFlow.cloudSignIn(bmLogin, AppFlow.CLOUD_USER, AppFlow.CLOUD_PASSWORD);
        AppFlow.waitFor(3000, null);
        show(login);
        // bookLogin returns the loading screen, which is printed before main arrives up to 60 s
        // later.
        Activity loading = show(AppFlow.bookLogin(login, AppFlow.ERP_PASSWORD));
        Activity main = AppFlow.next(loading, 60000);
        AppFlow.waitFor(1000, null);
        BottomNavigationView nav = main.findViewById(R.id.nav_view);
        ViewPager pager = main.findViewById(R.id.mainFragmentView);
        // Without the tab bar or the pager there are no tabs to walk, so the whole screen is
        // printed once instead.
        if (nav == null || pager == null) {
            show(main);
            return;
        }
        System.out.println("Showing: " + main.getClass().getName());
        // The pager is skipped here, because its pages are printed per tab below.
        printTexts(main.getWindow().getDecorView(), pager);
        for (int i = 0; i < nav.getMenu().size(); i++) {
            MenuItem tab = nav.getMenu().getItem(i);
            // Selecting by id goes through the tab bar's listener, as a tap would, and moves the
            // pager.
            nav.setSelectedItemId(tab.getItemId());
            AppFlow.waitFor(1000, null);
            System.out.println("Tab: " + tab.getTitle());
            // FragmentPagerAdapter tags each page with the pager's id and its position
            Fragment page = ((AppCompatActivity) main).getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + pager.getId() + ":" + pager.getCurrentItem());
            // A page the adapter has not made yet is skipped rather than printed as empty.
            if (page != null) printTexts(page.getView(), null);
        }
    }

    /**
     * Returns its argument, so screens can be printed and assigned in one step.
     */
    static Activity show(Activity activity) {
        System.out.println("Showing: " + activity.getClass().getName());
        printTexts(activity.getWindow().getDecorView(), null);
        return activity;
    }

    /** Prints the texts shown under view, leaving out the subtree skip. */
    private static void printTexts(View view, View skip) {
        // A view that is not VISIBLE (INVISIBLE or GONE) prunes its whole subtree, as does skip.
        if (view == null || view == skip || view.getVisibility() != View.VISIBLE) return;
        // Empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), skip);
            }
        }
    }
}
