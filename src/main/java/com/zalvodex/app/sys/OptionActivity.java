/*
 * Options menu with two entries, default settings and permission settings. Each entry opens its
 * screen only if the cached option role for that entry is granted, and otherwise shows a
 * no-permission toast. The back button and back key both close the screen directly, with no
 * confirmation.
 */
package com.zalvodex.app.sys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalvodex.app.Feature.Permission.PermissionActivity;
import com.zalvodex.app.R;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.app.core.util.ControlUtil;
import com.zalvodex.app.core.util.ResUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.zalvodex.app.enums.OptionRoleEnum;

/**
 * 选项
 */
public class OptionActivity extends AppCompatActivity {
    /**
     * Filled lazily by getTAG and used as the prefix of every error toast.
     */
    private String TAG; // 异常标记

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_option);
            initView();
        } catch (Exception e) {
            AppUtil.Toast(this,getTAG()+getString(R.string.OnCreateFailure),e);
        }
    }

    /**
     * 初始化画面
     */
    private void initView() {
        try {
            ImageView imgBack = (ImageView) findViewById(R.id.optiontitle_btnBack);
            imgBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

                }
            });
            // Each CreateItemView call adds one clickable row to this layout, with its label, a 0
            // argument and a click handler that checks the role before navigating.
            LinearLayout line_content = (LinearLayout) findViewById(R.id.option_content);
            //默认设置
            ControlUtil.CreateItemView(this,line_content, getString(R.string.默认设置),Integer.valueOf(0), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The MRSZ role guards DefaultActivity; the check runs on each tap, so a role
                    // change in the cache applies without rebuilding the rows.
                    if (hadRole(OptionRoleEnum.MRSZ)) {
                        startActivity(new Intent(OptionActivity.this, DefaultActivity.class));
                    } else {
                        AppUtil.Toast(OptionActivity.this, "", getString(R.string.无权限进行该操作));
                    }
                }
            });
            //权限设置
            ControlUtil.CreateItemView(this,line_content, ResUtil.getString(new String[]{"txt_permission","txt_setting"}),Integer.valueOf(0), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The QXSZ role guards PermissionActivity in the same way.
                    if (hadRole(OptionRoleEnum.QXSZ)) {
                        startActivity(new Intent(OptionActivity.this, PermissionActivity.class));
                    } else {
                        AppUtil.Toast(OptionActivity.this, "", getString(R.string.无权限进行该操作));
                    }
                }
            });

         } catch (Exception e) {
            AppUtil.Toast(this,getTAG()+getString(R.string.InitViewFailure),e);
        }
    }

    /**
     * 返回按钮执行效果，直接退出
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            // An ACTION_DOWN of the back key finishes the screen at once and is consumed. Other
            // keys, or an exception after its toast, fall through to the default handling.
            if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                finish();
                return true;
            }

        } catch (Exception e) {
            AppUtil.Toast(this,getTAG()+getString(R.string.OnKeyDownFailure),e);

        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * 指定选项是否有权限
     */
    private boolean hadRole(String code) {
        // Looks up the granted flag for a raw role code in the option role cache.
        return CacheUtil.getOptionRoleValue(code);
    }

    /**
     * 指定选项是否有权限
     */
    private boolean hadRole(OptionRoleEnum code) {
        // Uses the enum's code string for the same cache lookup as the String overload.
        return CacheUtil.getOptionRoleValue(code.getCode());
    }

    /**
     * 获取异常信息前缀
     */
    public String getTAG(){
        // Resolved on first use from the OptionActivity string resource.
        if (StringUtil.isEmpty(TAG))
            TAG=getString(R.string.OptionActivity);
        return TAG;
    }
}
