/*
 * Fills the report page's HomeView with report menus taken from the cache and opens the chosen
 * function on tap. onActivityCreated loads the menus through CacheUtil, converts them with
 * SoftUtil.ConvertMenu and installs the click listener. The success flag blocks further taps once
 * a function has opened, and onResume clears it when the user comes back. Any failure during setup
 * is shown as a toast with the page title.
 */
package com.zalvodex.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvodex.app.R;
import com.zalvodex.app.controls.home.HomeView;
import com.zalvodex.app.controls.home.HomeViewItem;
import com.zalvodex.app.core.form.Menu;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.app.core.util.FunUtil;
import com.zalvodex.app.core.util.SoftUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.zalvodex.app.enums.MenuType;

import java.util.List;

/**
 * 报表页：显示报表菜单（ReportMenu），点击打开对应功能
 */
public class ReportFragment extends Fragment {
    private String TAG;
    private HomeView homeView;
    // 打开功能后置位，onResume时复位，防止重复点击
    boolean success = false;

    public ReportFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_report, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            this.homeView = (HomeView) getActivity().findViewById(R.id.report_fragment);
            List<Menu> menuList = CacheUtil.getReportMenu(MenuType.Report.getValue());
            homeView.setList(SoftUtil.ConvertMenu(menuList));
            homeView.setItemClickedListener(itemHandler -> {
                // Ignores taps while a function opened from here is still in front.
                if (!success) {
                    HomeViewItem viewItem = itemHandler.getItem();
                    if (viewItem != null) {
                        // success takes OpenFun's result, so a failed open leaves taps enabled.
                        success = FunUtil.OpenFun(getContext(), viewItem);
                    }
                }
            });
        } catch (Exception ex) {
            // Re-enables taps so that a failed setup does not leave the list locked.
            success = false;
            AppUtil.Toast(getContext(), getTAG() + getString(R.string.OnActivityResultFailure), ex);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to this page re-enables taps.
        success = false;
    }

    /**
     * Loads the title from resources once and caches it in TAG.
     */
    private String getTAG() {
        if (StringUtil.isEmpty(TAG)) {
            TAG = getString(R.string.ReportFragment);
        }
        return TAG;
    }
}
