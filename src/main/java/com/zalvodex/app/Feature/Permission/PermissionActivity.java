/*
 * Hosts the permission screens in one container, showing the user fragment on start and swapping
 * fragments through switchFragment, which also records the current column. The title view and the
 * column are static fields, so the static setTitle, getColumn and setColumn work without an
 * activity reference, but setTitle only works after onCreate has assigned mTitle. Both the
 * title-bar back button and the system back key are handed to PermissionFragment's backSpace.
 */
package com.zalvodex.app.Feature.Permission;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.zalvodex.app.R;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.oreooo.library.MvpBase.BaseActivity;
import com.oreooo.library.MvpBase.BaseFragment;

public class PermissionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try
        {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_permission);
            mTitle = findViewById(R.id.optiontitle_Title);
            mColumn = PermissionColumn.USER;
            switchFragment(PermissionFragment.getInstance(), PermissionColumn.USER);
            findViewById(R.id.optiontitle_btnBack).setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PermissionFragment.getInstance().backSpace();
                }
            });
        }
        catch (Exception ex)
        {
            AppUtil.Toast(this,this.getString(R.string.OnCreateFailure), ex);
        }
    }

    /**
     * 切换Fragment
     */
    public void switchFragment(BaseFragment fragment, PermissionActivity.PermissionColumn column) {
        try
        {
            FragmentManager fragmentManager = getSupportFragmentManager();

            FragmentTransaction transaction = fragmentManager.beginTransaction();

            // USER, UNIT, INFO and ITEM are recorded. ATOM and O fall to default and leave the
            // previous column unchanged, so switching to ATOM after USER still reports USER.
            switch (column){
                case USER:
                    mColumn = PermissionColumn.USER;
                    break;
                case UNIT:
                    mColumn = PermissionColumn.UNIT;
                    break;
                case INFO:
                    mColumn = PermissionColumn.INFO;
                    break;
                case ITEM:
                    mColumn = PermissionColumn.ITEM;
                    break;
                default:
                    break;
            }

            // replace removes the fragment already in the container, so only one permission page
            // is shown at a time.
            transaction.replace(R.id.container_activity_permission, fragment);
            transaction.commit();
        }
        catch (Exception ex)
        {
            AppUtil.Toast(this,this.getString(R.string.SwitchFragmentFailure), ex);
        }
    }

    /**
     * 设置导航的标题
     */
    public static void setTitle(String strTitle){
        if(StringUtil.isNotEmpty(strTitle)){
            mTitle.setText(strTitle);
        }
    }

    private static TextView mTitle;

    public static PermissionColumn getColumn() {
        return mColumn;
    }

    public static void setColumn(PermissionColumn mColumn) {
        PermissionActivity.mColumn = mColumn;
    }

    private static PermissionColumn mColumn;

    @Override
    public void onBackPressed() {

        PermissionFragment.getInstance().backSpace();

    }

    public enum  PermissionColumn {
        USER,// 用户
        UNIT,// 业务单元
        INFO,// 信息权限
        ITEM,// 单据权限
        ATOM,   // 原子权限
        O
    }
}
