/*
 * Login screen: fills the fields from stored credentials, then sends a regular or quick-trial
 * login to the server. A successful login stores the returned token, fetches the current user,
 * saves it and the account books, opens LoginActivity and, for regular logins only, starts the
 * remote-login socket watch in BMDLApplication. The successLogin flag stops enter key, keyboard
 * action and button presses from starting overlapping requests, and every success or failure path
 * sets it back to false. Launched with IsFinish set to true, the activity finishes right away,
 * which is how exitApp empties the task.
 */
package com.zalvodex.app.init;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvodex.app.R;
import com.zalvodex.app.core.form.AppUser;
import com.zalvodex.app.core.form.Book;
import com.zalvodex.app.core.network.http.Manager;
import com.zalvodex.app.core.network.http.ServerManager;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.TokenUser;
import com.zalvodex.app.enums.AppStyleType;
import com.zalvodex.app.login.LoginActivity;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

//登录启动页
public class BMLoginActivity extends AppCompatActivity {

    private EditText et_User;
    private EditText et_Password;
    private Button btn_Login;
    private Button btn_Show;
    /**
     * True while a login request is in progress; login and loginShow set it, and the server
     * callbacks clear it.
     */
    private boolean successLogin = false;
    /**
     * Set from the IsFinish extra that exitApp sends.
     */
    private boolean isFinish = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            isFinish = getIntent().getBooleanExtra("IsFinish",false);
            setContentView(R.layout.activity_bmlogin);
            initView();
            // Finishing after layout and initView still ends the screen immediately, leaving the
            // task cleared by exitApp with no visible activity.
            if  (isFinish){finish();}
        } catch (Exception e) {
            AppUtil.Toast(this, "BMLoginActivity-onCreate", e);
        }
    }

    //初始化
    private void initView() {
        successLogin = false;
        ImageView logo = findViewById(R.id.logo);//图标
        et_User = findViewById(R.id.bm_user_id);//用户
        et_Password = findViewById(R.id.bm_user_password);//密码

        TextView tv_version = findViewById(R.id.bm_app_version);
        tv_version.setText("版本号:" + AppUtil.getVersion());
        btn_Login = findViewById(R.id.bm_btn_login);//登录

        if (AppUtil.isDZ) {
            logo.setImageDrawable(getResources().getDrawable(R.drawable.logo));//logo
        } else {
            logo.setImageDrawable(getResources().getDrawable(R.drawable.ologo));//ologo
        }
        //输入监听器
        et_Password.setOnKeyListener((v, keyCode, event) -> {
            // Reacting only on ACTION_UP fires once per Enter press; returning false lets the
            // event reach the editor, whose action listener may call login again, which
            // successLogin then blocks.
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                login();
            }
            return false;
        });
        //软键盘的确定键监听
        et_Password.setOnEditorActionListener((v, actionId, event) -> {
            login();
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
            return true;
        });
        //登录按钮点击
        btn_Login.setOnClickListener(v -> login());
        // A stored token user fills both code and password; otherwise only the code of a stored
        // app user is filled in.
        TokenUser user = ServerManager.getInstance().readUser();
        if (user != null) {
            et_User.setText(user.getUserCode());
            et_Password.setText(user.getPassword());
        } else {
            AppUser appUser = ServerManager.getInstance().readAppUser();
            if (appUser != null) {
                et_User.setText(appUser.getCode());
            }
        }

        //快速体验登陆
        btn_Show = findViewById(R.id.bm_btn_show);
        // In the LDPI style the quick-trial button is hidden and never gets a click listener.
        if (AppUtil.APP_STYLE == AppStyleType.LDPI) {
            btn_Show.setVisibility(View.GONE);
        } else {
            btn_Show.setOnClickListener(v -> loginShow());
        }

    }

    private void login() {
        try {
            // The flag is set before the asynchronous request, so repeat taps are ignored until a
            // callback clears it.
            if (!successLogin) {
                successLogin = true;
                login(et_User.getText().toString(), et_Password.getText().toString(), false);
            }
        } catch (Exception e) {
            successLogin = false;
            AppUtil.Toast(this, "BMLoginActivity-btn_Login.setOnClickListener", e);
        }
    }

    //登录演示
    private void loginShow() {
        try {
            if (!successLogin) {
                successLogin = true;
                // Quick trial uses fixed credentials with isShow true: nothing is saved, the user
                // is not written to the database, and no socket watch is started.
                login("13000000000", "13000000000", true);
            }
        } catch (Exception e) {
            successLogin = false;
            AppUtil.Toast(this, "BMLoginActivity-btn_Login.setOnClickListener", e);
        }
    }

    private void login(String userName, String password, boolean isShow) {
        // The chosen button shows its busy look before the request and is restored only when login
        // itself fails.
        showBtn(isShow, true);
        ServerManager.login(this, userName, password, new Manager.NextListener() {

            @Override
            public void onError(Context context, Throwable e) {
                showBtn(isShow, false);
                successLogin = false;
                if (e != null) {
                    AppUtil.Toast(context, "BMLoginActivity-login", e.getMessage());
                }
            }

            @Override
            public void onComplete(Context context, Object content) {
                try {
                    // The response is stored as the token via String.valueOf, so a null content
                    // becomes the text "null".
                    ServerManager.Token = String.valueOf(content);
                    if (!isShow) {
                        saveData(userName, password);
                    }
                    // getLoginUser reads this flag later to decide whether to save the user and
                    // start the socket.
                    AppUtil.isShow = isShow;
                    getLoginUser();
                } catch (Exception ex) {
                    showBtn(isShow, false);
                    successLogin = false;
                    AppUtil.Toast(context, "BMLoginActivity-login", ex.getMessage());
                }
            }

        });
    }

    //脱机登录
    private void offLineLogin(String userName, String password) {
        //获取用户信息,对比密码
        List<AppUser> appUsers = ServerManager.getAppUser();
        // success means a user with this mobile exists; each entry that matches the mobile but has
        // a wrong password shows its own toast, and the loop stops at the first full match.
        boolean success = false;
        if (appUsers != null) {
            for (AppUser u : appUsers) {
                if (u.getMobile().equals(userName)) {
                    success = true;
                    if (u.getPassword().equals(password)) {
                        this.saveData(userName, password);
                        ServerManager.getInstance().insertOrUpdate(u);
                        CacheUtil.setCurrentUser(u);
                        OpenLogin(BMLoginActivity.this);
                        successLogin = false;
                        break;
                    } else {
                        successLogin = false;
                        AppUtil.Toast(this, "密码错误！！！");
                    }
                }
            }
        }
        if (!success) {
            successLogin = false;
            AppUtil.Toast(this, "无该用户！！！");
        }
    }

    // 保存用户信息
    private void saveData(String userName, String password) {
        ServerManager.getInstance().writeToken(userName, password);
    }

    //用户登录
    private void OpenLogin(Context context) {
        // LoginActivity is started and this screen finished inside the AppUtil.setUI callback.
        AppUtil.setUI(context, () -> {
            Intent intent = new Intent(context, LoginActivity.class);
            startActivity(intent);
            finish();
        });
    }

    //获取当前登录用户信息
    private void getLoginUser() {
        ServerManager.getLoginUser(BMLoginActivity.this, new Manager.NextListener() {
            @Override
            public void onComplete(Context context, Object content) {
                try {
                    //数据関連処理
                    AppUser appUser;
                    // The user may come back as an already parsed Map or as JSON text, and both
                    // become an AppUser; a null result throws, which leads to the toast and resets
                    // the flag.
                    if (content instanceof Map) {
                        appUser = JsonUtil.toObject((Map<String, Object>) content, AppUser.class);
                    } else {
                        appUser = JsonUtil.toObject(content.toString(), new TypeToken<AppUser>() {
                        });
                    }
                    if (appUser == null) {
                        throw new RuntimeException("获取当前登录用户信息失败！");
                    }
                    // The AppUser table is created before the insert below can use it.
                    ServerManager.getInstance().createTable(AppUser.class, false);
                    if (!AppUtil.isShow) {
                        ServerManager.getInstance().insertOrUpdate(appUser);
                    }
                    CacheUtil.setCurrentUser(appUser);
                    // getBooks only starts its request; the screen switch below goes ahead without
                    // waiting for the books.
                    getBooks();
                    OpenLogin(context);
                    successLogin = false;
                    if (!AppUtil.isShow) {
                        //开启webSocket异地登录监听
                        BMDLApplication.initWebSocket();
                    }

                } catch (Exception ex) {
                    successLogin = false;
                    AppUtil.Toast(context, "BMLoginActivity-getLoginUser", ex);
                }
            }

            @Override
            public void onError(Context context, Throwable e) {
                // A failed user fetch only clears the flag, with no toast.
                successLogin = false;
            }
        });
    }

    //获取账套
    private void getBooks() {
        // The Book table is created before the request and again before the insert.
        ServerManager.getInstance().createTable(Book.class);
        ServerManager.getBooks(BMLoginActivity.this, new Manager.NextListener() {
            @Override
            public void onComplete(Context context, Object content) {
                if (content != null) {
                    try {
                        List<Book> books = JsonUtil.toObject(content.toString(), new TypeToken<List<Book>>() {
                        });
                        // With base path "bmserver" (any case) every book gets the user's id as
                        // orgId; with any other path it gets the user's orgId.
                        Long orgId = "bmserver".equalsIgnoreCase(ServerManager.getInstance().getBasePath()) ?
                                CacheUtil.getCurrentUser().getId() : CacheUtil.getCurrentUser().getOrgId();
                        for (Book book : books) {
                            book.setOrgId(orgId);
                        }
                        ServerManager.getInstance().createTable(Book.class, false);
                        ServerManager.getInstance().insertOrUpdate(books);
                    } catch (Exception e) {
                        AppUtil.Toast(BMLoginActivity.this, getString(R.string.GetBooksFailure), e);
                    }
                }
            }

            @Override
            public void onError(Context context, Throwable e) {
                AppUtil.Toast(BMLoginActivity.this, getString(R.string.GetBooksFailure), e);
            }
        });
    }

    private void showBtn(boolean isShow, boolean isLogin) {
        // isShow picks the quick-trial button or the login button, and isLogin switches it between
        // the gray busy look and the blue idle look.
        AppUtil.setUI(this, context -> {
            if (isShow) {
                btn_Show.setBackgroundColor(getResources().getColor(isLogin ? R.color.gray : R.color.colorBlue));
                btn_Show.setTextColor(getResources().getColor(isLogin ? R.color.colorBan : R.color.colorWhite));
                btn_Show.setText(isLogin ? "登录中" : "快速体验");
            } else {
                btn_Login.setBackgroundColor(getResources().getColor(isLogin ? R.color.gray : R.color.colorBlue));
                btn_Login.setTextColor(getResources().getColor(isLogin ? R.color.colorBan : R.color.colorWhite));
                btn_Login.setText(isLogin ? "登录中" : "登录");
            }
        });
    }
}
