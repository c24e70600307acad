/*
 * Runs the launch screen: it asks for permissions, then routes the user by login state. Once
 * PermissionUtil calls back, next() checks the stored token and the network, either checking the
 * token locally or handing over to getLoginUser for the server. A fetched user is saved to the
 * local table and the cache, the books for that user's organisation are refreshed, the web socket
 * is started and LoginActivity opens. A missing or rejected token leads to BMLoginActivity
 * instead, and every navigation finishes this activity.
 */
package com.zalvodex.app.init;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.auth0.jwt.JWT;
import com.auth0.jwt.JWTVerifier;
import com.auth0.jwt.algorithms.Algorithm;
import com.zalvodex.app.R;
import com.zalvodex.app.core.exception.OffLineException;
import com.zalvodex.app.core.form.AppUser;
import com.zalvodex.app.core.form.Book;
import com.zalvodex.app.core.network.http.Manager;
import com.zalvodex.app.core.network.http.ServerManager;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.NetUtil;
import com.zalvodex.app.core.util.PermissionUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.zalvodex.app.enums.NetState;
import com.zalvodex.app.login.LoginActivity;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

public class LaunchActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //显示启动界面
        try {
            setContentView(R.layout.activity_launch);

            if (AppUtil.isDZ) {
                ((ImageView) findViewById(R.id.launch_logo)).setImageDrawable(getResources().getDrawable(R.drawable.logo));
            }

            // next() is reached only through PermissionUtil callbacks, here and after the overlay
            // check, so no routing happens before the permission flow calls back.
            PermissionUtil.startPermission(this, () -> next());
        } catch (Exception ex) {
            AppUtil.Toast(this, "LaunchActivity-onCreate", ex);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Request 1010 is handled here; other codes get the default handling. On API 23 and up
            // the overlay permission is read 500 ms later, and the code either warns or restarts
            // the permission flow, which leads back to next(). Below API 23 only the SDK level is
            // logged.
            if (requestCode == 1010) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!Settings.canDrawOverlays(LaunchActivity.this)) {
                                Toast.makeText(LaunchActivity.this, "没有悬浮窗权限!", Toast.LENGTH_SHORT).show();
                            } else
                                PermissionUtil.startPermission(LaunchActivity.this, () -> next());
                        }
                    }, 500);
                }
                Log.d("SDK_INT", String.valueOf(android.os.Build.VERSION.SDK_INT));
            } else
                super.onActivityResult(requestCode, resultCode, data);
        } catch (Exception ex) {
            AppUtil.Toast(this, "LaunchActivity-onActivityResult", ex);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            // Only request code 1 goes to PermissionUtil.resultPermission; any other code falls
            // back to the base class.
            if (requestCode == 1)
                PermissionUtil.resultPermission(this, requestCode, permissions, grantResults);
            else
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } catch (Exception ex) {
            AppUtil.Toast(this, "LaunchActivity-onRequestPermissionsResult", ex);
        }
    }

    /**
     * No token always leads to BMLoginActivity. A token with a network connection goes to
     * getLoginUser. A token with no network is checked locally by verifyToken: only a valid one
     * continues to getLoginUser, and otherwise the user is told the login has expired and is sent
     * to BMLoginActivity.
     */
    private void next() {
        String token = ServerManager.getInstance().readToken();
        if (!StringUtil.isNotEmpty(token) || NetUtil.getNetWorkState(this) != NetState.NETWORK_NONE) {
            if (StringUtil.isNotEmpty(token)) //网络有连接
                getLoginUser();
            else
                OpenBMLogin(this);
        } else {
            if (verifyToken(token))
                getLoginUser();
            else {
                AppUtil.Toast(this, "登录状态已失效，请重新登录");
                OpenBMLogin(this);
            }
        }
    }

    /**
     * The signature must match HMAC-SHA256 with the key given to Algorithm.HMAC256, and the issuer
     * claim must be "user". verify throws on a bad signature, wrong issuer, expiry or unparsable
     * input, and any exception gives false.
     */
    private boolean verifyToken(String token) {
        try {
            Algorithm algorithm = Algorithm.HMAC256("YOUR_JWT_SECRET");
            JWTVerifier verifier = JWT.require(algorithm)
                    .withIssuer("user")
                    .build();

            // The claims are discarded; the call is made only for the exception it throws on a
            // failed check.
            verifier.verify(token).getClaims();
            return true;

        } catch (Exception exception) {
            return false;
        }
    }

    /**
     * The navigation step runs through AppUtil.setUI, and finish() removes this screen so that
     * Back does not return to the launch screen.
     */
    final void OpenBMLogin(Context context) {
        AppUtil.setUI(context, () -> {
            startActivity(new Intent(context, BMLoginActivity.class));
            finish();
        });
    }

    final void OpenLogin(Context context) {
        AppUtil.setUI(context, () -> {
            startActivity(new Intent(context, LoginActivity.class));
            finish();
        });
    }

    /**
     * 描述：初始化ws连接.
     */
    final void OpenWebSocket(Context context) {
        AppUtil.setUI(context, () -> BMDLApplication.initWebSocket());
    }

    /**
     * When getBMDLServerState() is 1, the user is fetched from the server. Otherwise the flow
     * falls back to the stored token and the locally stored AppUser.
     */
    private void getLoginUser() {
        ServerManager.getInstance().isConnectServer(this, (context) ->
                {
                    if (NetUtil.getBMDLServerState() == 1) {
                        ServerManager.getLoginUser(context, new Manager.NextListener() {
                            @Override
                            public void onComplete(Context context, Object content) {
                                try {
                                    AppUser user = null;
                                    // The response may be an already parsed Map or JSON text, so
                                    // both forms are converted. A null user is thrown as an
                                    // exception and shown by the catch below.
                                    if (content instanceof Map) {
                                        user = JsonUtil.toObject((Map) content, AppUser.class);
                                    } else {
                                        user = JsonUtil.toObject(content.toString(), new TypeToken<AppUser>() {
                                        });
                                    }
                                    if (user == null)
                                        throw new RuntimeException("获取当前登录用户信息失败！");

                                    // The cache must be set before getBooks, because getBooks
                                    // reads CacheUtil.getCurrentUser() to choose the orgId.
                                    ServerManager.getInstance().createTable(AppUser.class, false);
                                    ServerManager.getInstance().insertOrUpdate(user);

                                    CacheUtil.setCurrentUser(user);
                                    getBooks();

                                    OpenWebSocket(LaunchActivity.this);
                                    OpenLogin(LaunchActivity.this);
                                } catch (Exception ex) {
                                    AppUtil.Toast(LaunchActivity.this, "LaunchActivity-getLoginUser", ex);
                                }
                            }

                            @Override
                            public void onError(Context context, Throwable e) {
                                // An OffLineException keeps the session by loading the last stored
                                // AppUser and continuing. Any other error deletes the stored
                                // token, shows its message and sends the user to BMLoginActivity.
                                if (e instanceof OffLineException) {//离线模式下
                                    try {
                                        CacheUtil.setCurrentUser(ServerManager.getInstance().readAppUser());
                                        OpenLogin(LaunchActivity.this);
                                    } catch (Exception ex) {
                                        AppUtil.Toast(LaunchActivity.this, "LaunchActivity-getLoginUser", ex);
                                    }
                                } else {
                                    ServerManager.getInstance().deleteToken();
                                    AppUtil.Toast(LaunchActivity.this, e.getMessage());
                                    OpenBMLogin(LaunchActivity.this);
                                }
                            }
                        });
                    } else {
                        // In any other server state, a stored token is enough to continue with the
                        // stored user, without verifying it. No token leads to BMLoginActivity.
                        if (StringUtil.isNotEmpty(ServerManager.getInstance().readToken())) {
                            CacheUtil.setCurrentUser(ServerManager.getInstance().readAppUser());
                            OpenLogin(this);
                        } else
                            OpenBMLogin(this);
                    }
                }
        );
    }

    /**
     * Replaces the locally stored books for the current organisation with the server list. Null
     * content leaves storage untouched.
     */
    final void getBooks() {
        ServerManager.getBooks(this, new Manager.NextListener() {
            @Override
            public void onComplete(Context context, Object content) {
                if (content != null) {
                    try {
                        List<Book> books = JsonUtil.toObject(content.toString(), new TypeToken<List<Book>>() {
                        });
                        // The owner key depends on the base path. For "bmserver", compared
                        // case-insensitively, the user's id is used, and otherwise the user's
                        // orgId; a user with id 7 and orgId 3 stores books under 7 on bmserver and
                        // under 3 elsewhere.
                        Long orgId = null;
                        if ("bmserver".equalsIgnoreCase(ServerManager.getInstance().getBasePath()))
                            orgId = CacheUtil.getCurrentUser().getId();
                        else
                            orgId = CacheUtil.getCurrentUser().getOrgId();

                        for (Book book : books) {
                            book.setOrgId(orgId);
                        }

                        ServerManager.getInstance().createTable(Book.class);
                        // Deleting this orgId's rows before inserting drops books the server no
                        // longer returns and leaves other organisations' rows alone. A parse or
                        // storage failure is shown as a GetBooksFailure toast.
                        ServerManager.getInstance().delete("Book", "orgId=?", new Object[]{orgId});
                        ServerManager.getInstance().insertOrUpdate(books);
                    } catch (Exception ex) {
                        AppUtil.Toast(LaunchActivity.this, LaunchActivity.this.getString(R.string.GetBooksFailure), ex);
                    }
                }
            }

            @Override
            public void onError(Context context, Throwable e) {

            }
        });
    }
}
