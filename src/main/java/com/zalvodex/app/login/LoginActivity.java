/*
 * Runs the login screen. It builds an account-set picker, a user picker and a password box as
 * dynamic Control widgets, fills them from a local store and the server, and signs the chosen user
 * in either online through ApiManager or offline against a password kept in SharedPreferences.
 * onCreate builds the views, then on a background thread reads the last-used settings and loads
 * the books. Choosing a book sets AppUtil's book, project and server address, then loads the
 * project and users, which picks a user and restores that user's saved checkbox and password
 * state. The Login intent extra changes the flow: 1 is a relogin that first logs out from the
 * server in use at start, 2 hides the logout button, and 0 allows automatic login.
 */
package com.zalvodex.app.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvodex.app.Feature.WebSocket.AppWebSocketClient;
import com.zalvodex.app.Feature.WebSocket.BMWebSocketClient;
import com.zalvodex.app.LDPILayout.LMainActivity;
import com.zalvodex.app.MainActivity;
import com.zalvodex.app.R;
import com.zalvodex.app.Upload.UpMainActivity;
import com.zalvodex.app.controls.Control.Control;
import com.zalvodex.app.controls.Control.ControlCom;
import com.zalvodex.app.controls.Control.ControlEdit;
import com.zalvodex.app.controls.Control.ControlPrice;
import com.zalvodex.app.controls.SelectListView.SelectItem;
import com.zalvodex.app.controls.TipDialog.TipDialog;
import com.zalvodex.app.controls.suplistview.SupListViewItem;
import com.zalvodex.app.core.BillItem;
import com.zalvodex.app.core.form.AppProject;
import com.zalvodex.app.core.form.Book;
import com.zalvodex.app.core.form.User;
import com.zalvodex.app.core.network.http.ApiManager;
import com.zalvodex.app.core.network.http.Manager;
import com.zalvodex.app.core.network.http.ServerManager;
import com.zalvodex.app.core.networkmonitor.NetWorkMonitorManager;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.app.core.util.HeartUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.NetUtil;
import com.zalvodex.app.core.util.ResUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.zalvodex.app.core.util.VersionUtil;
import com.zalvodex.app.enums.AppStates;
import com.zalvodex.app.enums.AppStyleType;
import com.zalvodex.app.enums.MachineType;
import com.zalvodex.app.init.BMLoginActivity;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the form state. mZhangTao, mUserId and mEditPassword are assigned by BindLoginControl
 * while initControl runs, and bookList and userList back the two pickers, so an index chosen in a
 * picker is the same index in its list.
 */
public class LoginActivity extends AppCompatActivity {
    /**
     * Filled lazily by getTAG from a string resource and used as a prefix on error toasts; the
     * Log.i calls read the field directly.
     */
    String TAG;
    private ImageView logoView;

    private CheckBox mChkAutoLogin;
    private CheckBox mChkRememberPassword;
    /**
     * Book picker; its value is the chosen book's id, which saveSetting stores and offline
     * password keys are built from.
     */
    private Control mZhangTao;
    /**
     * User picker; its content is a SelectItem wrapping a User, which login and saveSetting cast
     * back to get shop and user ids.
     */
    private Control mUserId;
    private Control mEditPassword;
    private Button mBtnLogin;
    private Button mBtnLoginOut;
    private Button mBtnOffLine;
    /**
     * Set when a login attempt starts and cleared on failure or when no user is chosen; while it
     * is true, login(boolean) does nothing, so repeated taps start no second request.
     */
    private boolean successLogin = false;

    /**
     * Read by getLastSetting; lastBookId picks the default book in getBooks, and an empty value
     * falls back to the first book.
     */
    private String lastBookId;
    /**
     * Holds a user key, not a user id: saveSetting stores User.getUserKey, and setUser compares it
     * against getUserKey.
     */
    private String lastUserId;
    private String lastPassWord;
    private Boolean lastAutoLogin;
    private Boolean lastIsRememberPassword;

    private LinearLayout controlLayout;

    /**
     * One shared list handed to every login control through setControls.
     */
    private List<Control> loginControls = new ArrayList<>();

    /**
     * These mirror the two checkboxes through their change listeners; saveSetting persists them
     * and setUser reads isAutoLogin to decide on an automatic login.
     */
    private boolean isAutoLogin = false;
    private boolean isRememberPass = false;
    /**
     * Intent extra, 0 when absent: 1 means a relogin from a running session, 2 hides the logout
     * button.
     */
    private int Login = 0;

    /**
     * Filled from the local store in getBooks; its order matches the book picker's items.
     */
    private List<Book> bookList = new ArrayList<>();
    /**
     * First read from the local database, then replaced by the server's list when the server
     * answers.
     */
    private List<User> userList = new ArrayList<>();

    /**
     * Server address in use when the screen opened with Login == 1; used to send the logout to
     * that server before the address is switched back.
     */
    private String reIp;
    private String rePort;
    private String reBasePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_login);
            Intent intent = getIntent();
            // Read before initView, because initView hides the logout button when the value is 2.
            Login = intent.getIntExtra("Login", 0);
            initView();
            // Captured on the main thread before the background thread starts, since that thread
            // can change ApiManager's address through setCurrentBook.
            if (Login == 1) {
                reIp = ApiManager.getInstance().getIp();
                rePort = ApiManager.getInstance().getPort();
                reBasePath = ApiManager.getInstance().getBasePath();
            }

            // 创建一个子线程
            new Thread(() -> {
                try {
                    // getLastSetting must run first because getBooks reads lastBookId to pick the
                    // default book. Both run off the main thread, and getBooks passes its UI work
                    // to AppUtil.setUI.
                    getLastSetting();
                    getBooks();
                } catch (Exception e) {
                    // Any failure on the background thread ends in a toast prefixed with the TAG;
                    // no retry follows.
                    AppUtil.Toast(this, getTAG() + getString(R.string.OnCreateFailure), e);
                }
            }).start(); // 开始子线程的运行
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.OnCreateFailure), ex);
        }
    }

    /**
     * 初始化界面
     */
    private void initView() {
        try {
            // The click listeners below read mEditPassword, which is assigned only when
            // initControl runs at the end of this method through BindLoginControl.
            offLineTip = findViewById(R.id.offline_tip);
            logoView = findViewById(R.id.login_logo);
            controlLayout = findViewById(R.id.control_layout);
            mBtnLogin = findViewById(R.id.btn_login);
            mBtnLoginOut = findViewById(R.id.btn_logout);
            mBtnOffLine = findViewById(R.id.btn_offline);
            mChkAutoLogin = findViewById(R.id.chk_auto_login);
            mChkRememberPassword = findViewById(R.id.chk_remember_password);
            if (logoView != null) {

                // Logo rule: a current user whose logo is "logosc" gets that drawable, and a
                // current user with any other non-empty logo keeps the layout's image. An empty
                // logo or no current user picks logo or ologo depending on AppUtil.isDZ.
                if (CacheUtil.getCurrentUser() != null) {
                    String logo = CacheUtil.getCurrentUser().getLogo();
                    if (StringUtil.isNotEmpty(logo)) {
                        if (logo.equals("logosc")) {
                            logoView.setImageResource(R.drawable.logosc);
                        }
                    } else {
                        if (AppUtil.isDZ) {
                            logoView.setImageResource(R.drawable.logo);
                        } else {
                            logoView.setImageResource(R.drawable.ologo);
                        }
                    }
                } else {
                    if (AppUtil.isDZ) {
                        logoView.setImageResource(R.drawable.logo);
                    } else {
                        logoView.setImageResource(R.drawable.ologo);
                    }
                }
            }
            // The offline banner shows in every app state except OnLineing.
            if (AppUtil.getAppState() == AppStates.OnLineing) {
                offLineTip.setVisibility(View.GONE);
            } else {
                offLineTip.setVisibility(View.VISIBLE);
            }
            // Closes the keyboard, then starts an online login.
            mBtnLogin.setOnClickListener((v -> {
                AppUtil.closeInput(mEditPassword.getContentView());
                login(false);
            }));

            // When isDZ is set, the button starts grey and unclickable; setCurrentBook or
            // versionCheck turns it back on once a book is set.
            if (AppUtil.isDZ) {
                mBtnLogin.setClickable(false);
                clickAble(false);
            }

            if (Login == 2) {
                mBtnLoginOut.setVisibility(View.GONE);
            } else {
                mBtnLoginOut.setVisibility(View.VISIBLE);
            }
            // After confirmation, the main screen is finished and its static reference cleared,
            // BMLoginActivity is started, and then the token, heartbeat, both websockets and
            // CacheUtil are torn down before this screen finishes.
            mBtnLoginOut.setOnClickListener(v -> {
                try {
                    AppUtil.closeInput(mEditPassword.getContentView());
                    TipDialog tipDialog = new TipDialog(this, getString(R.string.txt_tips), ResUtil.getString(new String[]{"txt_whether", "txt_logout"}) + "?");
                    tipDialog.SetTipConfirmListener((isConfirm -> {
                        if (isConfirm) {
                            tipDialog.dismiss();
                            if (MainActivity.mActivity != null) {
                                MainActivity.mActivity.directFinish();
                                MainActivity.mActivity = null;
                            }
                            startActivity(new Intent(LoginActivity.this, BMLoginActivity.class));
                            ServerManager.Token = "";
                            HeartUtil.getInstance().stopHeartService();
                            AppWebSocketClient.closeWebSocket();
                            BMWebSocketClient.closeWebSocket();

                            CacheUtil.clear();
                            finish();
                        }
                    }));
                    tipDialog.show();
                } catch (Exception e) {
                    AppUtil.Toast(this, getTAG() + getString(R.string.LoginOnClickListenerFailure), e);
                }
            });

            // First guess at the offline button from cached state; setAppProject decides again
            // once the project is loaded.
            if (AppUtil.APP_STYLE != AppStyleType.LDPI && CacheUtil.canTurnOff()) {
                mBtnOffLine.setVisibility(View.VISIBLE);
            } else {
                mBtnOffLine.setVisibility(View.GONE);
            }
            // Offline login checks the typed password against the one saved at the last online
            // login of that user.
            mBtnOffLine.setOnClickListener(view -> {
                AppUtil.closeInput(mEditPassword.getContentView());
                login(true);
            });
            // Also fires when getUserSetting calls setChecked, so these fields follow both user
            // taps and restored settings.
            mChkRememberPassword.setOnCheckedChangeListener(((buttonView, isChecked) -> {
                isRememberPass = isChecked;
            }));

            mChkAutoLogin.setOnCheckedChangeListener(((buttonView, isChecked) -> {
                isAutoLogin = isChecked;
            }));

            TextView txtAppVersion = findViewById(R.id.txt_app_version);
            txtAppVersion.setText("版本号:" + AppUtil.getVersion());
            // Runs last, so the dynamic controls are added into controlLayout after all the fixed
            // views are bound.
            initControl();
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitViewFailure), ex);
        }
    }

    /**
     * 初始化控件
     */
    private void initControl() {
        try {
            // Column layout for the book picker's dropdown: a main entry bound to name and id,
            // plus a second-row entry labelled for serverName. It is serialised to JSON into the
            // BillItem below.
            SupListViewItem zhangTaoCols = new SupListViewItem();
            SupListViewItem supListViewItem = new SupListViewItem();
            supListViewItem.setName("name");
            supListViewItem.setText("id");
            supListViewItem.setForeColor("#000000");
            zhangTaoCols.add(supListViewItem);

            SupListViewItem itemName = new SupListViewItem();
            itemName.setLabel("服务器");
            itemName.setRowIndex(1);
            itemName.setName("serverName");
            itemName.setText("serverName");
            zhangTaoCols.add(itemName);

            // Same layout for the user picker: userName and userId on the first row, userCode on
            // the second.
            SupListViewItem userCols = new SupListViewItem();
            SupListViewItem supUserViewItem = new SupListViewItem();
            supUserViewItem.setName("userName");
            supUserViewItem.setText("userId");
            supUserViewItem.setForeColor("#000000");
            userCols.add(supUserViewItem);

            SupListViewItem itemUserCode = new SupListViewItem();
            itemUserCode.setLabel("编码");
            itemUserCode.setRowIndex(1);
            itemUserCode.setName("userCode");
            itemUserCode.setText("userCode");
            userCols.add(itemUserCode);

            // Three BillItems describe the form. Their mark names zhangTao, user and password are
            // what BindLoginControl switches on to assign the fields, so a rename must change both
            // places.
            List<BillItem> lists = new ArrayList<>();
            BillItem item1 = new BillItem();
            item1.setText("账套");
            item1.setName("zhangTao");
            item1.setColumnName("zhangTao");
            item1.setColumn("zhangTao");
            item1.setMarkName("zhangTao");
            // The value column is the book id and the text column is the name, so the picker's
            // value equals Book.getId as compared in getBooks and setCurrentBook.
            item1.setValueColumn("id");
            item1.setTextColumn("name");
            item1.setWebApi("app/getBooks");
            item1.setControlType("ControlCom");
            // LDPI style or the MoByDataN52 machine type get a 60-wide label and a height of 40;
            // other devices keep the BillItem defaults.
            if (AppStyleType.LDPI == AppUtil.APP_STYLE || MachineType.MoByDataN52 == AppUtil.getMachineType()) {
                item1.setLabelWidth(60);
                item1.setHeigth(40);
            }
            item1.setLabelSize(18);
            item1.setColumns(JsonUtil.toJson(zhangTaoCols));
            item1.setBackColor("#00FFFFFF");
            item1.setLabelColor("#000000");
            item1.setVisible(true);

            lists.add(item1);

            BillItem item2 = new BillItem();
            item2.setText("用户");
            item2.setName("user");
            item2.setColumnName("user");
            item2.setColumn("user");
            item2.setMarkName("user");
            // The text column is userName; offLineLogin matches the picker's text against
            // User.getUserName.
            item2.setValueColumn("userId");
            item2.setTextColumn("userName");
            item2.setWebApi("auth/getRoleUsers");
            item2.setControlType("ControlCom");
            item2.setLabelColor("#000000");
            item2.setBackColor("#00FFFFFF");
            item2.setColumns(JsonUtil.toJson(userCols));
            if (AppStyleType.LDPI == AppUtil.APP_STYLE || MachineType.MoByDataN52 == AppUtil.getMachineType()) {
                item2.setLabelWidth(60);
                item2.setHeigth(40);
            }
            item2.setLabelSize(18);
            item2.setVisible(true);
            lists.add(item2);

            BillItem item3 = new BillItem();
            item3.setText("密码");
            item3.setName("password");
            item3.setColumnName("password");
            item3.setColumn("password");
            item3.setMarkName("password");
            item3.setControlType("ControlEdit");
            if (AppStyleType.LDPI == AppUtil.APP_STYLE || MachineType.MoByDataN52 == AppUtil.getMachineType()) {
                item3.setLabelWidth(60);
                item3.setHeigth(40);
            }
            item3.setLabelSize(18);
            item3.setLabelColor("#000000");
            item3.setBackColor("#00FFFFFF");
            item3.setVisible(true);
            lists.add(item3);

            // Builds a concrete control for each item and adds its view to controlLayout. A
            // control type not listed keeps the plain Control made first, and no view is created
            // for it.
            for (BillItem billItem : lists) {
                Control control1 = new Control();
                switch (billItem.getControlType()) {
                    case "ControlEdit":
                        ControlEdit editControl = new ControlEdit(this, billItem, true);
                        control1 = editControl;
                        editControl.createItemView(controlLayout);
                        break;
                    case "ControlPrice":
                        ControlPrice ControlPrice = new ControlPrice(this, billItem, true);
                        control1 = ControlPrice;
                        ControlPrice.createItemView(controlLayout);
                        break;
                    case "ControlCom":
                        ControlCom controlCom = new ControlCom(this, billItem, true);
                        control1 = controlCom;
                        // ControlCom's createItemView takes a second argument, passed as null
                        // here.
                        controlCom.createItemView(controlLayout, null);
                        break;
                }
                // All controls share loginControls; BindLoginControl then stores each in its field
                // by mark.
                control1.setControls(loginControls);
                BindLoginControl(control1);
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitControlFailure), ex);
        }

    }

    /**
     * 登录
     */
    private void login(boolean isOffLine) {
        try {
            // Greys the button and shows the in-progress text before any work. Only a failed
            // online login, through onError, restores the normal look.
            showBtn(true);
            // Clears focus from an edit field so it no longer holds focus while the login runs.
            View view = getCurrentFocus();
            if (view instanceof EditText) {
                view.clearFocus();
            }
            if (!successLogin) {
                // A relogin first closes any running main screen of either layout and clears the
                // static references, so the next main screen starts fresh.
                if (Login == 1) {
                    if (MainActivity.mActivity != null) {
                        MainActivity.mActivity.directFinish();
                        MainActivity.mActivity = null;
                    }
                    if (LMainActivity.mActivity != null) {
                        LMainActivity.mActivity.directFinish();
                        LMainActivity.mActivity = null;
                    }
                    // For an online relogin, ApiManager is pointed at the address captured at
                    // startup, a logout is sent there, and the current address is restored. The
                    // 100 ms pause sits between sending and restoring. The logout callbacks are
                    // empty, so its result is ignored.
                    if (!isOffLine) {
                        String curIp = ApiManager.getInstance().getIp();
                        String curPort = ApiManager.getInstance().getPort();
                        String curBase = ApiManager.getInstance().getBasePath();

                        ApiManager.getInstance().setIp(reIp);
                        ApiManager.getInstance().setPort(rePort);
                        ApiManager.getInstance().setBasePath(reBasePath);

                        ApiManager.logout(this, new Manager.NextListener() {
                            @Override
                            public void onComplete(Context context, Object content) {
                            }

                            @Override
                            public void onError(Context context, Throwable throwable) {
                            }
                        });
                        SystemClock.sleep(100);
                        ApiManager.getInstance().setIp(curIp);
                        ApiManager.getInstance().setPort(curPort);
                        ApiManager.getInstance().setBasePath(curBase);
                        AppUtil.Token = "";
                    }
                }
                // Set before the user check; if no user is chosen it is cleared again so another
                // tap can try.
                successLogin = true;
                if (mUserId.getValue() != null && StringUtil.isNotEmpty(mUserId.getValue().toString())) {
                    // Assumes the user picker's content is a SelectItem wrapping a User, as set by
                    // setUser or by picking.
                    User user = (User) ((SelectItem) mUserId.getContent()).getContent();
                    if (isOffLine) {
                        offLineLogin(user.getShopId(), user.getUserId(), mEditPassword.getText());
                    } else {
                        login(user.getShopId(), user.getUserId(), mEditPassword.getText());
                    }
                } else {
                    successLogin = false;
                }
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.LoginFailure), e);
        }


    }

    /**
     * 登录
     */
    private void login(String shopId, String userId, String password) {
        // Login flag is raised for the request and lowered at the start of both callbacks.
        Manager.setLogin(true);
        ApiManager.login(this, shopId, userId, password, new Manager.NextListener() {

            @Override
            public void onComplete(Context context, Object content) {
                Manager.setLogin(false);
                // Saved before leaving the screen, because saveSetting reads the pickers and the
                // typed password.
                saveSetting();
                AppUtil.Token = content.toString();
                // Navigation and the state change run on the UI thread: isDZ goes to
                // UpMainActivity, otherwise to LoadingActivity.
                runOnUiThread(() -> {
                    if (AppUtil.isDZ) {
                        startActivity(new Intent(LoginActivity.this, UpMainActivity.class));
                    } else {
                        startActivity(new Intent(LoginActivity.this, LoadingActivity.class));
                    }

                    finish();
                    AppUtil.setAppState(AppStates.OnLineing);
                });
            }

            @Override
            public void onError(Context context, Throwable throwable) {
                // Restores the button and clears successLogin so the user can try again.
                Manager.setLogin(false);
                showBtn(false);
                successLogin = false;
                // A cause message containing "Failed to connect to" gets a connection-error toast;
                // otherwise the throwable's message is shown, or a generic failure text when it is
                // empty.
                if (throwable.getCause() != null && throwable.getCause().getMessage() != null && throwable.getCause().getMessage().contains("Failed to connect to")) {
                    AppUtil.Toast(context, "登录失败,连接出错");
                } else {
                    AppUtil.Toast(context, StringUtil.isEmpty(throwable.getMessage()) ? "登录失败" : throwable.getMessage());
                }

            }
        });
    }

    /**
     * Scans userList for the entry with this userId whose name equals the picker's shown text,
     * then compares the password with the one saveSetting stored.
     */
    private void offLineLogin(String shopId, String userId, String password) {
        for (User user : userList) {
            if (user.getUserId().equals(userId) && user.getUserName().equals(mUserId.getText())) {

                // Key example: ResId "R1", BookId "5", shopId "S" and userId "U" give
                // "R1_5_S_ULastPassWord". saveSetting writes this password on every online login
                // whatever the remember box says, so only a user who has logged in online on this
                // device before can log in offline.
                String pwd = getSharedPreferences("ResId_BookId_UserId_UserId", MODE_PRIVATE).getString(AppUtil.ResId + "_" + AppUtil.BookId + "_" + shopId + "_" + userId + "LastPassWord", null);
                // No stored password means that user never logged in online here; the toast is
                // shown and the method returns with successLogin still true.
                if (pwd == null) {
                    AppUtil.Toast(this, "该用户暂无法登录！！！");
                    return;
                }

                if (password.equals(pwd)) {
                    // On a match the offline network data is cleared, MainActivity opens, this
                    // screen finishes, the user becomes the current ERP user and the state becomes
                    // OnlyOffLine.
                    runOnUiThread(() -> {
                        //为防止离线数据干扰，每次离线登录清理一次离线数据
                        NetWorkMonitorManager.getInstance().clear();
                        startActivity(new Intent(LoginActivity.this, MainActivity.class));
                        finish();

                        CacheUtil.setCurrentErpUser(user, true);
                        AppUtil.setAppState(AppStates.OnlyOffLine);
                    });
                    // The scan keeps going after a match; successLogin is cleared after the loop
                    // whether or not a match was found.
                    continue;
                } else {
                    AppUtil.Toast(this, "密码错误！！！");
                }
            }
        }
        successLogin = false;
    }

    /**
     * 获取上次登录设置
     */
    private void getLastSetting() {
        // Reads the three preference files in a chain: book id by ResId, then the user key by
        // "ResId_bookId" (for example "R1_5"), then the flags. Empty defaults mean no earlier
        // login, and getBooks and setUser then take the first entry.
        try {
            SharedPreferences sp = getSharedPreferences("ResId_BookId", MODE_PRIVATE);
            SharedPreferences sp1 = getSharedPreferences("ResId_BookId_UserId", MODE_PRIVATE);
            SharedPreferences sp2 = getSharedPreferences("ResId_BookId_UserId_UserId", MODE_PRIVATE);
            lastBookId = sp.getString(AppUtil.ResId, "");
            lastUserId = sp1.getString(AppUtil.ResId + "_" + lastBookId, "");
            lastAutoLogin = sp2.getBoolean(AppUtil.ResId + "_" + lastBookId + "_" + lastUserId + "isAutoLogin", false);
            lastIsRememberPassword = sp2.getBoolean(AppUtil.ResId + "_" + lastBookId + "_" + lastUserId + "IsRememberPass", false);
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetLastSettingFailure), ex);
        }
    }

    /**
     * 获取用户设置
     */
    private void getUserSetting(String resId, String bookId, String shopId, String userId) {
        // Keys are resId_bookId_shopId_userId plus a suffix. AppUtil.isShow forces the auto-login
        // box on regardless of what was saved.
        try {
            SharedPreferences sp2 = getSharedPreferences("ResId_BookId_UserId_UserId", MODE_PRIVATE);
            boolean isAutoLogin;
            if (AppUtil.isShow) {
                isAutoLogin = true;
            } else {
                isAutoLogin = sp2.getBoolean(resId + "_" + bookId + "_" + shopId + "_" + userId + "isAutoLogin", false);
            }

            boolean isRememberPassword = sp2.getBoolean(resId + "_" + bookId + "_" + shopId + "_" + userId + "IsRememberPass", false);
            // setChecked fires the checkbox listeners, so isAutoLogin and isRememberPass follow
            // the restored values.
            mChkAutoLogin.setChecked(isAutoLogin);
            mChkRememberPassword.setChecked(isRememberPassword);
            // The password is filled only when the remember flag is set, and cleared otherwise, so
            // switching users never leaves the previous user's password in the box.
            if (isRememberPassword) {
                mEditPassword.setText(sp2.getString(resId + "_" + bookId + "_" + shopId + "_" + userId + "LastPassWord", ""));
            } else {
                mEditPassword.setText("");
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetUserSettingFailure), ex);
        }
    }

    /**
     * 保存设置
     */
    private void saveSetting() {
        try {
            // Three files written with apply, so the writes finish in the background. They hold
            // the book id under ResId, the user key under ResId_bookId, and that user's flags and
            // password under ResId_bookId_shopId_userId.
            getSharedPreferences("ResId_BookId", MODE_PRIVATE).edit().putString(AppUtil.ResId, mZhangTao.getValue().toString()).apply();
            User user = (User) ((SelectItem) mUserId.getContent()).getContent();
            getSharedPreferences("ResId_BookId_UserId", MODE_PRIVATE).edit().putString(AppUtil.ResId + "_" + mZhangTao.getValue().toString(), user.getUserKey()).apply();
            getSharedPreferences("ResId_BookId_UserId_UserId", MODE_PRIVATE).edit()
                    .putBoolean(AppUtil.ResId + "_" + mZhangTao.getValue().toString() + "_" + user.getShopId() + "_" + user.getUserId() + "isAutoLogin", isAutoLogin)
                    .putBoolean(AppUtil.ResId + "_" + mZhangTao.getValue().toString() + "_" + user.getShopId() + "_" + user.getUserId() + "IsRememberPass", isRememberPass)
                    .putString(AppUtil.ResId + "_" + mZhangTao.getValue().toString() + "_" + user.getShopId() + "_" + user.getUserId() + "LastPassWord", mEditPassword.getText()).apply();
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.SaveSettingFailure), ex);
        }
    }

    private void getBooks() {
        // Books come from the local store by orgId; when the base path is "bmserver" (case
        // ignored), the current user's id is used instead. Both branches need
        // CacheUtil.getCurrentUser to be non-null.
        bookList = ServerManager.getInstance().readList("select * from Book where orgId = ?", new Object[]{!"bmserver".equalsIgnoreCase(ServerManager.getInstance().getBasePath()) ? CacheUtil.getCurrentUser().getOrgId() : CacheUtil.getCurrentUser().getId()}, Book.class);

        List<SelectItem> items = AppUtil.ConvertToItem(bookList, mZhangTao.getValueColumn(), mZhangTao.getTextColumn());
        // With no books nothing happens: both pickers stay empty and the login button keeps its
        // earlier look.
        if (items.size() > 0) {
            AppUtil.setUI(this, mContext -> {
                try {
                    mZhangTao.setDataSource(items);
                    int state = 0;
                    int index = 0;
                    // Finds lastBookId's position; for books with ids 3, 5 and 8 and lastBookId
                    // "5", state becomes 1. No match or no saved id leaves state at 0.
                    for (Book book : bookList) {
                        if (StringUtil.isNotEmpty(lastBookId)) {
                            if (lastBookId.equals(book.getId().toString())) {
                                state = index;
                                break;
                            }
                        }
                        index++;
                    }
                    SelectItem item = items.get(state);
                    mZhangTao.setContent(item);
                    mZhangTao.setValue(item.getName());
                    mZhangTao.setText(item.getText(), true);
                    // setCurrentBook throws when the book lacks an IP or port; the catch shows a
                    // toast, and the project and users are then not loaded.
                    setCurrentBook(bookList.get(state));

                    // The OLD_BM_VETSION flag skips the project step and loads users directly.
                    if (AppUtil.OLD_BM_VETSION) {
                        getUsers(true);
                    } else {
                        getAppProject(true);
                    }
                } catch (Exception ex) {
                    AppUtil.Toast(this, getTAG() + getString(R.string.SetCurrentBookFailure), ex);
                }

            });
        }
    }

    private void getAppProject(boolean auto) {
        // The cached project is read by the numeric ProjectId that setCurrentBook stored, before
        // the connection check, so it is ready if the server cannot be reached.
        AppProject application = ApiManager.getInstance().readObject("select * from AppProject where id=?", new Object[]{Integer.parseInt(AppUtil.ProjectId)}, AppProject.class, "AppProject");
        ApiManager.isConnect(this, mContext -> {
            try {
                // Any server state other than 1 uses the cached project; a missing one makes
                // setAppProject throw, which the catch turns into a toast, and users are not
                // loaded.
                if (NetUtil.getServerState() != 1) {
                    setAppProject(application);
                    getUsers(auto);
                } else {
                    ApiManager.sendMsg(this, getString(R.string.getAppProject), new Manager.NextListener() {
                        @Override
                        public void onComplete(Context context, Object jsonObject) {

                            try {
                                Log.i(TAG, jsonObject.toString());
                                // A reply of "[]" counts as failure. Otherwise the project
                                // replaces its local row, so the next offline start finds it, and
                                // the user load follows.
                                if (jsonObject.equals("[]"))
                                    throw new Exception("获取软件项目数据失败！");
                                AppProject project = JsonUtil.toObject(jsonObject.toString(), new TypeToken<AppProject>() {
                                });
                                setAppProject(project);
                                ApiManager.getInstance().execSQL("delete from AppProject where id=?", new Object[]{project.getId()});
                                ApiManager.getInstance().insertOrUpdate(project);
                                getUsers(auto);
                            } catch (Exception ex) {
                                AppUtil.Toast(LoginActivity.this, getTAG() + getString(R.string.GetAppProjectFailure), ex);
                            }
                        }

                        @Override
                        public void onError(Context context, Throwable throwable) {
                            AppUtil.Toast(LoginActivity.this, "获取软件项目数据失败！");
                            if (throwable != null)
                                Logger.e(getTAG() + getString(R.string.GetAppProjectFailure), throwable);
                        }
                    });
                }
            } catch (Exception ex) {
                AppUtil.Toast(this, getTAG() + getString(R.string.GetAppProjectFailure), ex);
            }
        });

    }

    final void getUsers(boolean autoSet) {
        // Local users for the current book are loaded first; they stay in use when the server
        // state is not 1.
        userList = ApiManager.getInstance().readList("select * from User where bookId=?", new Object[]{Integer.parseInt(AppUtil.BookId)}, User.class, "User");
        ApiManager.isConnect(this, new Manager.ConnectListener() {
            @Override
            public void over(Context mContext) {
                if (NetUtil.getServerState() != 1) {
                    setUser(autoSet);
                } else {
                    ApiManager.sendMsg(LoginActivity.this, getString(R.string.getRoleUsers), new Manager.NextListener() {
                        @Override
                        public void onComplete(Context conext, Object jsonObject) {
                            // A null reply is ignored, and "[]" is treated as an error. Each user
                            // is stamped with the current book id before the book's old rows are
                            // deleted and the new ones inserted, which keeps the local query by
                            // bookId working offline.
                            if (jsonObject != null) {
                                try {
                                    Log.i(TAG, jsonObject.toString());
                                    if (jsonObject.equals("[]"))
                                        throw new Exception("用户列表为空！");
                                    userList = JsonUtil.toObject(jsonObject.toString(), new TypeToken<List<User>>() {
                                    });
                                    for (User user : userList) {
                                        user.setBookId(Integer.parseInt(AppUtil.BookId));
                                    }
                                    ApiManager.getInstance().execSQL("delete from User where bookId =?", new Object[]{AppUtil.BookId});
                                    ApiManager.getInstance().insertOrUpdate(userList);
                                    setUser(autoSet);
                                } catch (Exception ex) {
                                    AppUtil.Toast(LoginActivity.this, getTAG() + getString(R.string.GetUsersFailure), ex);
                                }
                            }
                        }

                        @Override
                        public void onError(Context conext, Throwable throwable) {
                            if (throwable != null)
                                AppUtil.Toast(LoginActivity.this, getTAG() + getString(R.string.GetUsersFailure), throwable);
                        }
                    });
                }
            }
        });
    }

    private void setCurrentBook(Book book) {
        // A book needs a non-empty IP and a port that is neither null nor 0; otherwise a
        // RuntimeException goes to the caller's catch.
        if (StringUtil.isEmpty(book.getIp())) throw new RuntimeException("未设定应用IP");
        if (book.getPort() == null) throw new RuntimeException("未设定应用端口");
        if (book.getPort() == 0) throw new RuntimeException("应用端口异常");

        // Global ids, server code, ApiManager's address and the cached book change only when the
        // book differs from AppUtil.BookId; picking the same book again leaves them as they are.
        if (!book.getId().toString().equalsIgnoreCase(AppUtil.BookId)) {
            AppUtil.BookId = book.getId().toString();
            AppUtil.ProjectId = book.getProjectId().toString();
            AppUtil.AppName = book.getName();
            AppUtil.setServerCode(book.getServerCode());
            ApiManager.getInstance().setIp(book.getIp());
            ApiManager.getInstance().setPort(book.getPort().toString());
            ApiManager.getInstance().setBasePath(book.getAppName());
            CacheUtil.setCurrentBook(book);
        }
        // With version checking on, the login button stays off until versionCheck's callback;
        // otherwise it is enabled now.
        if (book.getVersionCheck()) {
            versionCheck();
        } else {
            mBtnLogin.setClickable(true);
            clickAble(true);
        }
    }

    final void setAppProject(AppProject application) {
        // A null project throws before any state changes. The offline button then follows the
        // project's canTurnOff, but stays hidden in LDPI style.
        if (application == null) throw new RuntimeException("未获取软件项目");
        CacheUtil.setCurrentAppProject(application);
        AppUtil.setUI(LoginActivity.this, mContext -> {
            if (AppStyleType.LDPI != AppUtil.APP_STYLE && application.canTurnOff()) {
                mBtnOffLine.setVisibility(View.VISIBLE);
            } else {
                mBtnOffLine.setVisibility(View.GONE);
            }
        });
    }

    private void setUser(boolean autoSet) {
        try {
            AppUtil.setUI(this, context -> {
                // Runs on the UI thread; an empty user list only clears the picker.
                if (userList.size() > 0) {
                    List<SelectItem> selectItems = AppUtil.ConvertToItem(userList, mUserId.getValueColumn(), mUserId.getTextColumn());
                    mUserId.setDataSource(selectItems);
                    if (autoSet) {
                        int index = 0;
                        int state = 0;
                        // Picks the last-used user by comparing keys without case; the loop does
                        // not break, so the last match wins, and no match keeps the first user.
                        for (User user : userList) {
                            if (StringUtil.isNotEmpty(lastUserId)) {
                                if (lastUserId.equalsIgnoreCase(user.getUserKey())) {
                                    state = index;
                                }
                            }
                            index++;
                        }
                        mUserId.set(selectItems.get(state), true);
                        User user = userList.get(state);
                        CacheUtil.setCurrentErpUser(user, false);
                        getUserSetting(AppUtil.ResId, mZhangTao.getValue().toString(), user.getShopId(), user.getUserId());
                        // isAutoLogin now holds the checkbox that getUserSetting just set. With
                        // Login == 0 it logs in at once through the three-argument login, which
                        // leaves showBtn and successLogin untouched.
                        if (Login == 0) {
                            if (isAutoLogin && mUserId.getValue() != null && StringUtil.isNotEmpty(mUserId.getValue().toString()))
                                login(user.getShopId(), user.getUserId(), mEditPassword.getText());
                        }
                    } else {
                        // After a manual book change the first user is chosen and its saved
                        // settings are restored.
                        User user = userList.get(0);
                        CacheUtil.setCurrentErpUser(user, false);
                        mUserId.set(selectItems.get(0), true);
                        getUserSetting(AppUtil.ResId, mZhangTao.getValue().toString(), user.getShopId(), user.getUserId());

                    }
                } else {
                    mUserId.clear();
                }
            });
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.SetUsersFailure), e);
        }

    }

    private void BindLoginControl(Control control) {
        try {
            // The mark comes from the BillItem's markName set in initControl; any other mark is
            // ignored.
            switch (control.getMark()) {
                case "zhangTao":
                    mZhangTao = control;
                    control.setOnSelectDataListener((control1, map, lists) -> {
                        try {
                            // Clears the project, user, checkboxes, user picker and password
                            // before loading the new book, so nothing from the old book remains.
                            resetCurrent();

                            // The selection arrives either as a Book or as a SelectItem wrapping
                            // one; both lead to setCurrentBook.
                            if (map instanceof Book) {
                                setCurrentBook((Book) map);
                            } else if (map instanceof SelectItem) {
                                setCurrentBook((Book) ((SelectItem) map).getContent());
                            }
                            // Passes false, so setUser picks the first user rather than the
                            // last-used one and never logs in automatically.
                            if (AppUtil.OLD_BM_VETSION) {
                                getUsers(false);
                            } else {
                                getAppProject(false);
                            }
                        } catch (Exception ex) {
                            AppUtil.Toast(this, getTAG() + " ZhangTao SetOnSelectData Failure:", ex);
                        }

                    });

                    break;
                case "user":
                    mUserId = control;
                    control.setOnSelectDataListener((control1, map, lists) -> {
                        // Picking a user makes it the current ERP user and restores its saved
                        // checkboxes and password.
                        User user = (User) map;
                        CacheUtil.setCurrentErpUser(user, false);
                        getUserSetting(AppUtil.ResId, mZhangTao.getValue().toString(), user.getShopId(), user.getUserId());
                    });
                    break;
                case "password":
                    mEditPassword = control;
                    // Masks the typed password.
                    control.getContentView().setTransformationMethod(PasswordTransformationMethod.getInstance());
                    // Any editor action, such as the keyboard's done key, starts an online login
                    // and hides the keyboard; returning true consumes the action.
                    mEditPassword.getContentView().setOnEditorActionListener((view, actionId, event) -> {
                        login(false);
                        InputMethodManager imm = (InputMethodManager) getSystemService
                                (INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        return true;
                    });
                    break;
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.BindLoginControlFailure), ex);
        }

    }

    private void versionCheck() {
        // The login button is enabled only when VersionUtil calls back, and the enabling runs on
        // the UI thread.
        VersionUtil.versionCheck(LoginActivity.this, () -> AppUtil.setUI(LoginActivity.this, context -> {
            mBtnLogin.setClickable(true);
            clickAble(true);
        }));
    }


    private void resetCurrent() {
        CacheUtil.setCurrentAppProject(null);
        CacheUtil.setCurrentErpUser(null, false);
        mChkAutoLogin.setChecked(false);
        mChkRememberPassword.setChecked(false);
        mUserId.clear();
        mEditPassword.clear();
    }

    /**
     * Visual only: true shows the grey in-progress look with its text, false the normal blue one;
     * clickability is not changed.
     */
    private void showBtn(boolean VISIBLE) {
        mBtnLogin.setBackgroundColor(getResources().getColor(VISIBLE ? R.color.gray : R.color.colorBlue));
        mBtnLogin.setTextColor(getResources().getColor(VISIBLE ? R.color.colorBan : R.color.white));
        mBtnLogin.setText(VISIBLE ? "登录中" : "登录");

    }

    /**
     * Visual only as well, and the text is always reset to the normal label; callers pair it with
     * setClickable.
     */
    private void clickAble(boolean clickAble) {
        mBtnLogin.setBackgroundColor(getResources().getColor(clickAble ? R.color.colorBlue : R.color.gray));
        mBtnLogin.setTextColor(getResources().getColor(clickAble ? R.color.white : R.color.colorBan));
        mBtnLogin.setText("登录");
    }

    /**
     * Offline banner, assigned in initView and shown or hidden by app state.
     */
    private TextView offLineTip;

    public String getTAG() {
        // Resolved on first use and reused after that.
        if (StringUtil.isEmpty(TAG)) {
            TAG = getString(R.string.LoginActivity);
        }
        return TAG;
    }
}
