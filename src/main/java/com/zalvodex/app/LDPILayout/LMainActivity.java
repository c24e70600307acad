/*
 * Main screen for this layout: it builds home tiles from the cached function menu, shows them in a
 * grid, and sends each tap either to the settings screen or to FunUtil.OpenFun. A static mActivity
 * handle lets LSetActivity close this screen after a logout. finish() is overridden to ask for
 * logout confirmation. The activity actually closes through superFinish once the logout request
 * returns, or through directFinish.
 */
package com.zalvodex.app.LDPILayout;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.zalvodex.app.Feature.WebSocket.AppWebSocketClient;
import com.zalvodex.app.Feature.WebSocket.BMWebSocketClient;
import com.zalvodex.app.R;
import com.zalvodex.app.controls.View.LoadingDialog;
import com.zalvodex.app.controls.home.HomeViewGroup;
import com.zalvodex.app.controls.home.HomeViewItem;
import com.zalvodex.app.core.form.Menu;
import com.zalvodex.app.core.form.MenuItem;
import com.zalvodex.app.core.network.http.ApiManager;
import com.zalvodex.app.core.network.http.Manager;
import com.zalvodex.app.core.networkmonitor.NetWorkMonitorManager;
import com.zalvodex.app.core.networkmonitor.NetWorkState;
import com.zalvodex.app.core.receiver.ReceiverUtil;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.app.core.util.FunUtil;
import com.zalvodex.app.core.util.HeartUtil;
import com.zalvodex.app.core.util.ResUtil;
import com.zalvodex.app.core.util.SoftUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.zalvodex.app.enums.AppFunTypeEnum;
import com.zalvodex.app.enums.AppStates;
import com.zalvodex.app.enums.LDPIMark;
import com.zalvodex.app.enums.MenuType;

import java.util.ArrayList;
import java.util.List;

public class LMainActivity extends AppCompatActivity {
    private String TAG;
    public static LMainActivity mActivity;
    private LHomeGridRecycleView recycleView;
    private LHomeGridRecycleAdapter recycleAdapter;
    private List<HomeViewItem> homeViewItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // Set before anything else so that LSetActivity can reach this instance. directFinish
            // and LSetActivity's logout set it back to null.
            mActivity = this;
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_l_main);
            // The Bluetooth receiver registered here is unregistered in both logout callbacks
            // below and in directFinish.
            ReceiverUtil.registerBluetoothReceiver(this);
            NetWorkMonitorManager.getInstance().register(this);

            // An OnLine2OffLine app state is moved on to Turn2OffLine before the menu is built;
            // any other state is left as it is.
            if (AppUtil.getAppState() == AppStates.OnLine2OffLine) {
                AppUtil.setAppState(AppStates.Turn2OffLine);
            }
            // init must run before initView, so that the shared homeViewItems list is already
            // filled when the adapter is created and notified.
            init();
            initView();
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.OnCreateFailure), e);
        }
    }

    /**
     * Calling finish() does not close the screen; it opens a confirmation dialog instead. Only the
     * yes button logs out and closes the screen through superFinish, while cancelling or
     * dismissing the dialog leaves the activity open.
     */
    @Override
    public void finish() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.txt_tips));
            builder.setMessage(getString(R.string.txt_logout) + getString(R.string.txt_and) + getString(R.string.txt_quit) + "?");
            builder.setIcon(R.mipmap.ic_launcher_round);
            builder.setCancelable(true);
            // The positive button carries the cancel label and only dismisses. The negative button
            // carries the yes label and starts the logout.
            builder.setPositiveButton(getString(R.string.txt_cancel), (dialog, which) -> {
                dialog.dismiss();
            });
            builder.setNegativeButton(getString(R.string.txt_yes), (dialog, which) -> {
                dialog.dismiss();
                LoadingDialog dialog1 = new LoadingDialog(this, getString(R.string.logouting));
                dialog1.show();
                // The loading dialog stays up until one of the two callbacks dismisses it. The
                // local session is torn down and the screen closed whether the server logout
                // succeeds or fails, so the token is cleared even when the request fails.
                ApiManager.logout(this, new Manager.NextListener() {
                    @Override
                    public void onComplete(Context context, Object content) {
                        // Both paths stop the heart service, close both sockets, unregister the
                        // receiver and clear the token.
                        HeartUtil.getInstance().stopHeartService();
                        BMWebSocketClient.closeWebSocket();
                        AppWebSocketClient.closeWebSocket();
                        ReceiverUtil.unregisterBluetoothReceiver(context);
                        dialog1.dismiss();
                        AppUtil.Token = "";
                        // On success the toast shows the server's response content, cast to
                        // String.
                        AppUtil.Toast(context, "", (String) content);
                        superFinish();
                    }

                    @Override
                    public void onError(Context context, Throwable e) {
                        HeartUtil.getInstance().stopHeartService();
                        BMWebSocketClient.closeWebSocket();
                        AppWebSocketClient.closeWebSocket();
                        ReceiverUtil.unregisterBluetoothReceiver(context);
                        dialog1.dismiss();
                        AppUtil.Token = "";
                        // On failure the toast text comes from the txt_logout and txt_failure
                        // resource names, not from the error.
                        AppUtil.Toast(context, "", ResUtil.getString(new String[]{"txt_logout", "txt_failure"}));
                        superFinish();
                    }
                });
            });
            builder.create().show();
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.FinishFailure), e);
        }
    }

    /**
     * Closes the screen without the dialog or a logout request, for callers that have already
     * logged out, such as LSetActivity. It calls super.finish() directly because this class's
     * finish() would show the dialog again.
     */
    public void directFinish() {
        ReceiverUtil.unregisterBluetoothReceiver(this);
        BMWebSocketClient.closeWebSocket();
        super.finish();
        mActivity = null;
    }

    // Closes the activity without the logout confirmation of finish()
    private void superFinish() {
        super.finish();
    }

    /**
     * Keeps a function-menu item only when its open mode maps to Report, SearchBill or SearchInfo
     * and its LDPI mark is not NULL. For the five known marks it sets the icon name and replaces
     * the mark with a display label; any other non-NULL mark passes through unchanged. Menus left
     * with no items are dropped. The remaining menus are converted by SoftUtil.ConvertMenu and
     * flattened into homeViewItems, and a settings tile is appended after them. For example, a
     * menu whose items all open as other types contributes no tiles.
     */
    private void init() {
        try {
            List<Menu> list = new ArrayList<>();
            List<Menu> menuList = CacheUtil.getBillMenu(MenuType.Fun.getValue());
            // A null or empty cached menu skips the filtering, and an empty list is passed on.
            if (null != menuList && menuList.size() > 0) {
                for (Menu menu : menuList) {
                    List<MenuItem> menuItems = menu.getItems();
                    List<MenuItem> items = new ArrayList<>();
                    for (MenuItem menuItem : menuItems) {
                        switch (AppFunTypeEnum.getAppFunTypeEnumByOpenMode(menuItem.getOpenMode())) {
                            case Report:
                            case SearchBill:
                            case SearchInfo:
                                LDPIMark mark = LDPIMark.getMarkByValue(menuItem.getMarkLDPI());
                                if (mark != LDPIMark.NULL) {
                                    switch (mark) {
                                        case RKD:
                                            menuItem.setIcoName("rkd");
                                            menuItem.setMarkLDPI("入库单");
                                            break;
                                        case XSD:
                                            menuItem.setIcoName("xsd");
                                            menuItem.setMarkLDPI("销售单");
                                            break;
                                        case THD:
                                            menuItem.setIcoName("thd");
                                            menuItem.setMarkLDPI("退货单");
                                            break;
                                        case PDD:
                                            menuItem.setIcoName("pdd");
                                            menuItem.setMarkLDPI("盘点单");
                                            break;
                                        case SPXX:
                                            menuItem.setIcoName("spxx");
                                            menuItem.setMarkLDPI("商品信息");
                                            break;
                                        default:
                                            break;
                                    }
                                    items.add(menuItem);
                                }
                                break;
                        }
                    }
                    if (items.size() > 0) {
                        // Replaces the menu's items with the filtered list before the menu is
                        // kept.
                        menu.setItems(items);
                        list.add(menu);
                    }
                }
            }
            List<HomeViewGroup> homeViewGroups = SoftUtil.ConvertMenu(list);
            for (HomeViewGroup homeViewGroup : homeViewGroups) {
                homeViewItems.addAll(homeViewGroup.getItems());
            }
            // The settings tile is added after the converted groups, so it comes after all menu
            // tiles. Its mark text is the same literal that the click handler in initView compares
            // against.
            HomeViewItem homeViewItem = new HomeViewItem("设置");
            homeViewItem.setImageKey("sz");
            homeViewItem.setMarkLDPI("设置");
            homeViewItems.add(homeViewItem);
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitFailure), e);
        }
    }

    private void initView() {
        try {
            // The layout's content_layout view must be an LHomeGridRecycleView; otherwise this
            // cast throws and the failure is shown as a toast.
            recycleView = (LHomeGridRecycleView) findViewById(R.id.content_layout);
            recycleAdapter = new LHomeGridRecycleAdapter(LMainActivity.this, recycleView, homeViewItems);
            recycleAdapter.setOnItemClickedListener(item -> {
                // Tiles are told apart by their mark text. A tile whose mark equals the settings
                // literal opens LSetActivity, and every other tile goes to FunUtil.OpenFun.
                if ("设置".equals(item.getMarkLDPI())) {
                    Intent intent = new Intent(LMainActivity.this, LSetActivity.class);
                    startActivity(intent);
                } else {
                    FunUtil.OpenFun(LMainActivity.this, item);
                }
            });
            // init has already filled the list the adapter shares, so this refreshes the grid with
            // all of the tiles.
            recycleAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitViewFailure), e);
        }
    }

    public String getTAG() {
        if (StringUtil.isEmpty(TAG)) {
            TAG = getString(R.string.LMainActivity);
        }
        return TAG;
    }

    public void onNetWorkStateChange(NetWorkState netWorkState) {
    }
}
