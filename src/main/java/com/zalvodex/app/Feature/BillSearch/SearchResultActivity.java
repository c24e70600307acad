/*
 * Hosts the search result screen. It shows SearchResultFragment in a single container and swaps
 * SearchResultGoodFragment in and out through switchFragment. Back steps from the goods fragment
 * to the result list, and from the result list it runs callBack and then closes the activity.
 * Touch events are forwarded to the result-list fragment, and the options menu is kept so the
 * multi-select item can be renamed. Finishing clears the app-wide offline-search flag.
 */
package com.zalvodex.app.Feature.BillSearch;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.TextView;

import com.zalvodex.app.Feature.Event.BillSearchEvent;
import com.zalvodex.app.R;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.oreooo.library.MvpBase.BaseActivity;
import com.oreooo.library.MvpBase.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class SearchResultActivity extends BaseActivity {
    /**
     * Fragments集合
     */
    private List<BaseFragment> frags = new ArrayList<>();

    private BillSearchEvent.SearchResultEvent SRevent;

    private Menu mMenu;

    /**
     * Filled lazily by getTAG from a string resource.
     */
    private String TAG;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        initBackToolBar(R.id.toolbar_search_result, 0);
        mToolbar.setNavigationIcon(R.drawable.icon_back);
        getSupportActionBar().setTitle("");

        switchFragment(SearchResultFragment.getInstance());
    }

    /**
     * 显示内容Fragment
     */
    public void switchFragment(BaseFragment baseFragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Each fragment is recorded at most once in frags. replace removes whatever the container
        // held, so only the passed fragment stays shown. commit() only schedules the change, so
        // findFragmentById can return the old fragment until the change runs.
        if (!frags.contains(baseFragment)) {
            frags.add(baseFragment);
        }
        transaction.replace(R.id.container_search_result, baseFragment);
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        BaseFragment resultFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.container_search_result);
        //返回时判断是否为SearchResultGoodFragment,若是则切换至SearchResultFragment
        if (resultFragment instanceof SearchResultGoodFragment) {
            // From the goods view, back returns to the result list and the activity stays open.
            switchFragment(SearchResultFragment.getInstance());
        } else if (resultFragment instanceof SearchResultFragment) {
            ((SearchResultFragment) resultFragment).callBack();

            // callBack runs before the default back handling closes the activity. If the container
            // holds neither fragment type, back does nothing here.
            super.onBackPressed();
        }
    }

    public void setTitle(boolean isOffLine, String FunName) {
        StringBuffer Reason = new StringBuffer(FunName);

        // In offline mode, a small red offline label is appended as HTML and rendered through
        // Html.fromHtml. Otherwise the name is set as plain text.
        if (isOffLine) {
            Reason.append(" <font color=\"#FF0000\"><small>离线</small></font>");
            ((TextView) findViewById(R.id.toolbar_title)).setText(Html.fromHtml(Reason.toString()));
        } else {
            ((TextView) findViewById(R.id.toolbar_title)).setText(Reason.toString());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is kept so that switchMenuName can reach the multi-select item. Calling
        // switchMenuName before this runs finds mMenu null.
        mMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * 菜单状态
     */
    public void setMenuId(int MenuId) {
        super.setMenu(MenuId);
    }

    public Menu getmMenu() {
        return mMenu;
    }

    public void switchMenuName(String MenuName) {
        // A null or empty name leaves the current title unchanged.
        if (StringUtil.isNotEmpty(MenuName)) {
            mMenu.findItem(R.id.menu_item_multi_select).setTitle(MenuName);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            BaseFragment resultFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.container_search_result);
            // Only a SearchResultFragment receives the event. A failure while forwarding shows a
            // toast, and the event still goes on to the default dispatch below.
            if (!(resultFragment instanceof SearchResultGoodFragment) && resultFragment instanceof SearchResultFragment) {
                ((SearchResultFragment) resultFragment).dispatchTouchEvent(ev);
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.DispatchTouchEventFailure), e);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void finish() {
        // Runs on every finish, including the one triggered by super.onBackPressed, so the shared
        // offline-search flag is always reset when the screen closes.
        AppUtil.setOffLineSearch(false);

        super.finish();
    }

    public String getTAG() {
        // Resolved on first use and cached, which needs a Context that can read resources.
        if (StringUtil.isEmpty(TAG)) {
            TAG = getString(R.string.SearchResultActivity);
        }
        return TAG;
    }
}
