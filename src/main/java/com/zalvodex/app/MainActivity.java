/*
 * Hosts the app's main screen: five tab fragments in a ViewPager kept in step with a bottom
 * navigation bar. A tab tap goes through the navigation listener into updateBottomView, which
 * swaps icons and returns a page index for the ViewPager. A swipe goes the other way, through
 * onPageSelected, which checks the matching menu item and runs the same icon logic. lastItemId and
 * the cached menu items are the state shared between the two paths. A network-state callback moves
 * the app to offline mode, and leaving the screen normally goes through a confirm-then-logout
 * dialog before the activity really finishes.
 */
package com.zalvodex.app;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.bottomnavigation.LabelVisibilityMode;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import com.zalvodex.app.Feature.WebSocket.AppWebSocketClient;
import com.zalvodex.app.Feature.WebSocket.BMWebSocketClient;
import com.zalvodex.app.controls.View.LoadingDialog;
import com.zalvodex.app.core.network.http.ApiManager;
import com.zalvodex.app.core.network.http.Manager;
import com.zalvodex.app.core.networkmonitor.NetWorkMonitor;
import com.zalvodex.app.core.networkmonitor.NetWorkMonitorManager;
import com.zalvodex.app.core.networkmonitor.NetWorkState;
import com.zalvodex.app.core.receiver.ReceiverUtil;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.app.core.util.HeartUtil;
import com.zalvodex.app.core.util.ResUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.zalvodex.app.enums.AppStates;
import com.zalvodex.app.enums.AppStyleType;
import com.zalvodex.app.fragment.BillFragment;
import com.zalvodex.app.fragment.HomeFragment;
import com.zalvodex.app.fragment.IncrementFragment;
import com.zalvodex.app.fragment.NewHomeFragment;
import com.zalvodex.app.fragment.ReportFragment;
import com.zalvodex.app.fragment.SetFragment;

public class MainActivity extends AppCompatActivity {
    /**
     * Static handle to the running instance, set in onCreate; within this class it is cleared only
     * by directFinish.
     */
    public static MainActivity mActivity = null;

    private BottomNavigationView navigationView;
    private Fragment[] fragments;
    private ViewPager viewPager;
    private String TAG;
    private MenuItem home;
    private MenuItem bill;
    private MenuItem report;
    private MenuItem increment;
    private MenuItem set;
    private MenuItem message;
    /**
     * Menu id of the tab currently shown as selected, so the next selection knows which icon to
     * reset; 0 means no tab is recorded.
     */
    private int lastItemId = 0;

    /**
     * Returning false for an unknown item (position -1) tells the navigation view not to mark it
     * selected, and the pager stays where it is.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            int position = updateBottomView(item);
            if (position != -1) {
                viewPager.setCurrentItem(position);
                return true;
            }
            return false;
        }
    };

    /**
     * Receives network changes once onCreate has registered this activity with
     * NetWorkMonitorManager.
     */
    @NetWorkMonitor
    public void onNetWorkStateChange(NetWorkState mNetState) {
        // Goes offline only when the network is gone, CacheUtil allows it and the app is currently
        // online. If the activity is not in the foreground, the state becomes OnLine2OffLine,
        // which onCreate later turns into Turn2OffLine.
        if (mNetState == NetWorkState.NONE &&
                CacheUtil.canTurnOff()
                && AppUtil.getAppState() == AppStates.OnLineing) {
            AppWebSocketClient.closeWebSocket();
            if (!AppUtil.isForeground(this, ".MainActivity")) {
                AppUtil.setAppState(AppStates.OnLine2OffLine);
            } else {
                AppUtil.setAppState(AppStates.Turn2OffLine);
            }
            AppUtil.Toast(this, "", "无网络连接，切换至离线模式");
        } else if ((mNetState == NetWorkState.GPRS || mNetState == NetWorkState.WIFI) && AppUtil.getAppState() == AppStates.OnLineing) {
            AppWebSocketClient.isSuccess();
        }
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        // From Lollipop on, the layout is drawn under a transparent status bar, which is why each
        // tab later sets the status bar icon mode itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            View decorView = window.getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.activity_main);

        viewPager = (ViewPager) this.findViewById(R.id.mainFragmentView);
        navigationView = (BottomNavigationView) findViewById(R.id.nav_view);
        navigationView.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        // A null tint list makes the bar show the drawables' own colours, which the
        // selected/normal icon swaps depend on.
        navigationView.setItemIconTintList(null);
        navigationView.clearAnimation();
        // The listener is attached before initFragment so the initial selected id is read from a
        // fully set-up bar.
        navigationView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        ReceiverUtil.registerBluetoothReceiver(this);
        NetWorkMonitorManager.getInstance().register(this);
        initFragment();
        // A switch to offline made while the activity was in the background is turned into the
        // foreground offline state here.
        if(AppUtil.getAppState() == AppStates.OnLine2OffLine) {
            AppUtil.setAppState(AppStates.Turn2OffLine);
        }
    }

    private void initFragment() {
        // The array order must match the menu order: onPageSelected maps page i to menu item i,
        // and updateBottomView returns positions 0 to 4 in this order. APP_STYLE only decides
        // which home fragment fills slot 0.
        fragments = new Fragment[]{AppUtil.APP_STYLE == AppStyleType.Old ? new HomeFragment() : new NewHomeFragment(), new BillFragment(), new ReportFragment(), new IncrementFragment(), new SetFragment()};
        // Starts from whichever item the menu has checked at first and shows its selected icon.
        lastItemId = navigationView.getSelectedItemId();
        SetNavigationIcon(lastItemId);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int i) {
                // A swipe to page i checks menu item i and updates the icons. After a tab tap,
                // this runs again for the same item, and that only resets and then selects the
                // same icon.
                MenuItem item = navigationView.getMenu().getItem(i);
                item.setChecked(true);
                updateBottomView(item);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        FragmentPagerAdapter mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                // The adapter hands out the prebuilt instances, not new fragments on each call.
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }
        };
        viewPager.setAdapter(mAdapter);
    }

    /**
     * Resets the previous tab's icon, selects the new one and records it. It returns the page
     * index, or -1 for an id outside the five tabs. For example, tapping report while on home sets
     * home's icon to normal, sets report's to selected, sets lastItemId to report and returns 2.
     */
    private int updateBottomView(MenuItem item) {
        ResetNavigationIcon(lastItemId);
        SetNavigationIcon(item.getItemId());
        // Cleared first so an unknown id leaves no tab recorded for the next reset.
        lastItemId = 0;
        int position = 0;
        switch (item.getItemId()) {
            case R.id.navigation_home:
                lastItemId = R.id.navigation_home;
                item.setIcon(R.drawable.tabbar_home_selected);
                // Home and set pass false to setStatusBarLightMode; the three middle tabs pass
                // true.
                AppUtil.setStatusBarLightMode(this, false);
                break;
            case R.id.navigation_bill:
                lastItemId = R.id.navigation_bill;
                item.setIcon(R.drawable.tabbar_app_selected);
                AppUtil.setStatusBarLightMode(this, true);
                position = 1;
                break;
            case R.id.navigation_report:
                lastItemId = R.id.navigation_report;
                item.setIcon(R.drawable.tabbar_data_selected);
                AppUtil.setStatusBarLightMode(this, true);
                position = 2;
                break;
            case R.id.navigation_increment:
                lastItemId = R.id.navigation_increment;
                item.setIcon(R.drawable.tabbar_add_selected);
                AppUtil.setStatusBarLightMode(this, true);
                position = 3;
                break;
            case R.id.navigation_set:
                lastItemId = R.id.navigation_set;
                item.setIcon(R.drawable.tabbar_mine_selected);
                AppUtil.setStatusBarLightMode(this, false);
                position = 4;
                break;
            default:
                position = -1;
                break;
        }
        return position;
    }

    /**
     * Looks up the menu item for the id on first use and caches it, then shows its normal icon.
     * Any other id, including 0, does nothing.
     */
    private void ResetNavigationIcon(int itemId) {
        switch (itemId) {
            case R.id.navigation_home:
                if (home == null) {
                    home = navigationView.getMenu().findItem(R.id.navigation_home);
                }
                home.setIcon(R.drawable.tabbar_home_normal);
                break;
            case R.id.navigation_bill:
                if (bill == null) {
                    bill = navigationView.getMenu().findItem(R.id.navigation_bill);
                }
                bill.setIcon(R.drawable.tabbar_app_normal);
                break;
            case R.id.navigation_report:
                if (report == null) {
                    report = navigationView.getMenu().findItem(R.id.navigation_report);
                }
                report.setIcon(R.drawable.tabbar_data_normal);
                break;
            case R.id.navigation_increment:
                if (increment == null) {
                    increment = navigationView.getMenu().findItem(R.id.navigation_increment);
                }
                increment.setIcon(R.drawable.tabbar_add_normal);
                break;
            case R.id.navigation_set:
                if (set == null) {
                    set = navigationView.getMenu().findItem(R.id.navigation_set);
                }
                set.setIcon(R.drawable.tabbar_mine_normal);
                break;
        }
    }
    /**
     * Same lazy lookup as ResetNavigationIcon, but it shows the selected icon.
     */
    private void SetNavigationIcon(int itemId) {
        switch (itemId) {
            case R.id.navigation_home:
                if (home == null) {
                    home = navigationView.getMenu().findItem(R.id.navigation_home);
                }
                home.setIcon(R.drawable.tabbar_home_selected);
                break;
            case R.id.navigation_bill:
                if (bill == null) {
                    bill = navigationView.getMenu().findItem(R.id.navigation_bill);
                }
                bill.setIcon(R.drawable.tabbar_app_selected);
                break;
            case R.id.navigation_report:
                if (report == null) {
                    report = navigationView.getMenu().findItem(R.id.navigation_report);
                }
                report.setIcon(R.drawable.tabbar_data_selected);
                break;
            case R.id.navigation_increment:
                if (increment == null) {
                    increment = navigationView.getMenu().findItem(R.id.navigation_increment);
                }
                increment.setIcon(R.drawable.tabbar_add_selected);
                break;
            case R.id.navigation_set:
                if (set == null) {
                    set = navigationView.getMenu().findItem(R.id.navigation_set);
                }
                set.setIcon(R.drawable.tabbar_mine_selected);
                break;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on key-down goes through the overridden finish, so the user gets the quit dialog
        // instead of an immediate close; returning true consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate so the monitor stops calling back into a destroyed
        // activity.
        NetWorkMonitorManager.getInstance().unregister(this);
    }

    // Asks for confirmation and logs out before the activity actually finishes
    public void finish() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.txt_tips));
            builder.setMessage(ResUtil.getString("txt_whether", "txt_quit"));
            builder.setIcon(R.mipmap.ic_launcher_round);
            builder.setCancelable(true);
            // The positive button is labelled cancel and only closes the dialog; the negative
            // button, labelled yes, logs out.
            builder.setPositiveButton(getString(R.string.txt_cancel), (dialog, which) -> {
                dialog.dismiss();
            });
            builder.setNegativeButton(getString(R.string.txt_yes), (dialog, which) -> {
                dialog.dismiss();
                LoadingDialog loadingDialog = new LoadingDialog(this, getString(R.string.logouting));
                loadingDialog.show();
                // Both outcomes of logout do the same teardown: stop the heartbeat service, close
                // both web sockets, unregister the Bluetooth receiver and clear the token. Only
                // the toast text differs.
                ApiManager.logout(this, new Manager.NextListener() {

                    @Override
                    public void onComplete(Context that, Object response) {
                        HeartUtil.getInstance().stopHeartService();
                        BMWebSocketClient.closeWebSocket();
                        AppWebSocketClient.closeWebSocket();
                        ReceiverUtil.unregisterBluetoothReceiver(that);
                        loadingDialog.dismiss();
                        AppUtil.Token = "";
                        AppUtil.Toast(that, "", ((String) response));
                        // Calls the superclass finish directly, because calling this class's
                        // finish would show the dialog again.
                        MainActivity.super.finish();
                    }

                    @Override
                    public void onError(Context that, Throwable error) {
                        HeartUtil.getInstance().stopHeartService();
                        BMWebSocketClient.closeWebSocket();
                        AppWebSocketClient.closeWebSocket();
                        ReceiverUtil.unregisterBluetoothReceiver(that);
                        loadingDialog.dismiss();
                        AppUtil.Token = "";
                        AppUtil.Toast(that, "", ResUtil.getString("txt_logout", "txt_failure"));
                        MainActivity.super.finish();
                    }
                });
            });
            builder.create().show();

        } catch (Exception e) {
            // The message is prefixed with the lazily loaded tag from getTAG.
            AppUtil.Toast(this, getTAG() + getString(R.string.FinishFailure), e);
        }
    }

    /**
     * Closes the screen without a dialog or logout call. It unregisters the Bluetooth receiver and
     * closes only the BM socket, then clears the static handle.
     */
    public void directFinish() {
        ReceiverUtil.unregisterBluetoothReceiver(this);
        BMWebSocketClient.closeWebSocket();
        super.finish();
        mActivity = null;
    }

    /**
     * Loads the tag from a string resource on first use and keeps it for later calls.
     */
    private String getTAG() {
        if (StringUtil.isEmpty(TAG)) {
            TAG = getString(R.string.MainActivity);
        }
        return TAG;
    }
}
