/*
 * Fragment side of the report MVP contract. It plugs into BaseFragment's hooks for content view,
 * init, subscribe and unsubscribe, and receives report rows as Gson LinkedTreeMap objects through
 * refreshData.
 */
package com.zalvodex.app.Feature.BillReport;

import android.os.Bundle;
import android.view.View;

import com.google.gson.internal.LinkedTreeMap;
import com.oreooo.library.MvpBase.BaseFragment;

import java.util.List;

public class ReportChartFragment extends BaseFragment implements ReportContract.View {


    @Override
    public int setContentView() {
        return 0;
    }

    @Override
    public void init(View view, Bundle savedInstanceState) {

    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unsubscribe() {

    }

    @Override
    public void refreshData(List<LinkedTreeMap> data) {

    }
}
