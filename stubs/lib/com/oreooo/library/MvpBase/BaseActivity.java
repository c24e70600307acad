// Stand-in for com.oreooo.library (an MVP base library no registry serves): only what the app calls.
package com.oreooo.library.MvpBase;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

/** 带工具栏的 Activity：把布局里的 Toolbar 设为 ActionBar，可带返回键与菜单 */
public class BaseActivity extends AppCompatActivity {
    protected Toolbar mToolbar;
    private int menuId;

    /** 设工具栏，title 为 0 时不设标题 */
    protected void initToolBar(int toolbarId, int title) {
        mToolbar = findViewById(toolbarId);
        if (title != 0) mToolbar.setTitle(title);
        setSupportActionBar(mToolbar);
    }

    /** 设工具栏并显示返回键，点返回键等于按返回 */
    protected void initBackToolBar(int toolbarId, int title) {
        initToolBar(toolbarId, title);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    /** 换工具栏菜单，0 为不要菜单 */
    protected void setMenu(int menuId) {
        this.menuId = menuId;
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (menuId != 0) getMenuInflater().inflate(menuId, menu);
        return super.onCreateOptionsMenu(menu);
    }
}
