/*
 * Settings screen: a fixed list of five text entries whose click handler switches on the tapped
 * entry's label. Depending on the label, it opens the user option, Bluetooth print, login or about
 * screen, or starts a logout. The logout asks for confirmation and calls ApiManager.logout. On
 * either result it tears down the session, closes this screen, and closes the main screen through
 * LMainActivity.directFinish, so the main screen's own confirmation dialog does not appear.
 */
package com.zalvodex.app.LDPILayout;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvodex.app.Feature.AboutUs.AboutUsActivity;
import com.zalvodex.app.Feature.WebSocket.AppWebSocketClient;
import com.zalvodex.app.Feature.WebSocket.BMWebSocketClient;
import com.zalvodex.app.R;
import com.zalvodex.app.controls.Bluetooth.BluetoothActivity;
import com.zalvodex.app.controls.View.LoadingDialog;
import com.zalvodex.app.core.network.http.ApiManager;
import com.zalvodex.app.core.network.http.Manager;
import com.zalvodex.app.core.receiver.ReceiverUtil;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.app.core.util.HeartUtil;
import com.zalvodex.app.core.util.ResUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.zalvodex.app.login.LoginActivity;
import com.zalvodex.app.sys.OptionActivity;

import java.util.ArrayList;
import java.util.List;

public class LSetActivity extends AppCompatActivity {
    private String TAG;

    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_l_set);
            // Each of init and initView catches its own exceptions, so a failure in one still lets
            // the other run.
            init();
            initView();
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.OnCreateFailure), e);
        }
    }

    private void init() {
        try {
            // The labels serve both for display and as the switch keys below. Renaming an entry
            // means changing its case as well; otherwise taps on it fall to the default branch and
            // do nothing.
            List<String> stringList = new ArrayList<>();
            stringList.add("用户配置");
            stringList.add("打印配置");
            stringList.add("切换用户");
            stringList.add("关于我们");
            stringList.add("注销");

            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, stringList);
            listView = (ListView) findViewById(R.id.content_layout);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(((parent, view, position, id) -> {
                switch (stringList.get(position)) {
                    case "用户配置":
                        Intent intent = new Intent(LSetActivity.this, OptionActivity.class);
                        startActivity(intent);
                        break;
                    case "打印配置":
                        // Opens the Bluetooth print screen only when the cached option role dysz
                        // is set; otherwise it shows a no-permission toast.
                        if (CacheUtil.getOptionRoleValue("dysz")) {
                            Intent intent2 = new Intent(LSetActivity.this, BluetoothActivity.class);
                            startActivity(intent2);
                        } else {
                            AppUtil.Toast(LSetActivity.this, "", getString(R.string.无权限进行该操作));
                        }
                        break;
                    case "切换用户":
                        Intent intent3 = new Intent(LSetActivity.this, LoginActivity.class);
                        // LoginActivity receives the extra Login with the value 1.
                        intent3.putExtra("Login", 1);
                        startActivity(intent3);
                        break;
                    case "关于我们":
                        Intent intent5 = new Intent(LSetActivity.this, AboutUsActivity.class);
                        startActivity(intent5);
                        break;
                    case "注销":
                        logout();
                        break;
                    default:
                        break;
                }
            }));
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitFailure), e);
        }
    }

    private void initView() {
        try {
            TextView title_tv = (TextView) findViewById(R.id.title_Title);
            ImageView back_iv = (ImageView) findViewById(R.id.title_btnBack);

            title_tv.setText("设置");
            // The back arrow calls finish(), which this class does not override, so the screen
            // closes without a dialog.
            back_iv.setOnClickListener(view -> {
                finish();
            });
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitViewFailure), e);
        }
    }

    /**
     * Uses the same dialog pattern as LMainActivity.finish(): the positive button carries the
     * cancel label and only dismisses, and the negative button carries the yes label and runs the
     * logout. Nothing is torn down unless the yes button is chosen.
     */
    private void logout() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.txt_tips));
            builder.setMessage(ResUtil.getString(new String[]{"txt_whether", "txt_quit"}));
            builder.setIcon(R.mipmap.ic_launcher_round);
            builder.setCancelable(true);
            builder.setPositiveButton(getString(R.string.txt_cancel), (dialog, which) -> {
                dialog.dismiss();
            });
            builder.setNegativeButton(getString(R.string.txt_yes), (dialog, which) -> {
                dialog.dismiss();
                LoadingDialog dialog1 = new LoadingDialog(this, getString(R.string.logouting));
                dialog1.show();
                // Both callbacks end the same way whatever the server returns. This screen
                // finishes first. Then, if the main screen still exists, its Bluetooth receiver is
                // unregistered and it is closed with directFinish. Finally the static handle is
                // cleared, so later checks see no main screen.
                ApiManager.logout(this, new Manager.NextListener() {
                    @Override
                    public void onComplete(Context context, Object content) {
                        // Both paths stop the heart service, close both sockets and clear the
                        // token.
                        HeartUtil.getInstance().stopHeartService();
                        BMWebSocketClient.closeWebSocket();
                        AppWebSocketClient.closeWebSocket();
                        dialog1.dismiss();
                        AppUtil.Token = "";
                        // The success toast shows the response content, cast to String.
                        AppUtil.Toast(context, "", (String) content);
                        finish();
                        if (LMainActivity.mActivity != null) {
                            ReceiverUtil.unregisterBluetoothReceiver(LMainActivity.mActivity);
                            LMainActivity.mActivity.directFinish();
                            LMainActivity.mActivity = null;
                        }
                    }

                    @Override
                    public void onError(Context context, Throwable e) {
                        HeartUtil.getInstance().stopHeartService();
                        BMWebSocketClient.closeWebSocket();
                        AppWebSocketClient.closeWebSocket();
                        dialog1.dismiss();
                        AppUtil.Token = "";
                        // The failure toast is built from the txt_logout and txt_failure resource
                        // names rather than from the error.
                        AppUtil.Toast(context, "", ResUtil.getString(new String[]{"txt_logout", "txt_failure"}));
                        finish();
                        if (LMainActivity.mActivity != null) {
                            ReceiverUtil.unregisterBluetoothReceiver(LMainActivity.mActivity);
                            LMainActivity.mActivity.directFinish();
                            LMainActivity.mActivity = null;
                        }
                    }
                });
            });
            builder.create().show();
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.LogoutFailure), e);
        }
    }

    /**
     * Loads the tag from a string resource on the first call and caches it.
     */
    public String getTAG() {
        if (StringUtil.isEmpty(TAG)) {
            TAG = getString(R.string.LSetActivity);
        }
        return TAG;
    }
}
